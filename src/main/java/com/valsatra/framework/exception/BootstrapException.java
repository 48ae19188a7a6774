/*
 * Startup error type that adds no state or behaviour of its own: each constructor passes its
 * arguments unchanged to BaseException, so message, cause, code and type handling all come from
 * there.
 */
package com.valsatra.framework.exception;

import java.util.Map;

/**
 * <p>
 * Function: 应用启动异常
 * </p>
 * @type com.valsatra.framework.exception.BootstrapException
 */
public class BootstrapException extends BaseException {
    /**
     * serialVersionUID: long
     */
    private static final long serialVersionUID = 7594968490577562820L;


    /**
     * Constructor<br/>
     */
    public BootstrapException() {
    }

    /**
     * Constructor<br/>
     *
     * @param message
     */
    public BootstrapException(String message) {
        super(message);
    }

    /**
     * Constructor<br/>
     *
     * @param message
     * @param cause
     */
    public BootstrapException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor<br/>
     *
     * @param cause
     */
    public BootstrapException(Throwable cause) {
        super(cause);
    }

    
    /**
     * Keeps a numeric exception type alongside the message and cause; what each type value means
     * is defined in BaseException.
     */
    public BootstrapException(String expMsg, Throwable ex, int expType) {
        super(expMsg, ex, expType);
    }
    
    public BootstrapException(String expCode, Map<String,String> expMsgs, Throwable ex, int expType) {
        super(expCode, expMsgs, ex, expType);
    }

}
