/*
 * Persistence-layer error type with no fields beyond its serial version id; each constructor
 * passes its arguments as given to BaseException, which owns message, cause, code and type
 * handling.
 */
package com.valsatra.framework.exception;

import java.util.Map;

/**
 * <p>
 * Function: 持久处理异常
 * </p>
 * @type com.valsatra.framework.exception.PersistenceException
 */
public class PersistenceException extends BaseException {

    /**
     * serialVersionUID: long
     */
    private static final long serialVersionUID = -4072254612536084377L;

    /**
     * Constructor<br/>
     *
     */
    public PersistenceException() {
    }

    /**
     * Constructor<br/>
     *
     * @param message
     */
    public PersistenceException(String message) {
        super(message);
    }

    /**
     * Constructor<br/>
     *
     * @param message
     * @param cause
     */
    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor<br/>
     *
     * @param cause
     */
    public PersistenceException(Throwable cause) {
        super(cause);
    }
    
    public PersistenceException(String expMsg, Throwable ex, int expType) {
        super(expMsg, ex, expType);
    }

    /**
     * Takes a code plus a map of messages; how the map is keyed and read is decided in
     * BaseException, not here.
     */
    public PersistenceException(String expCode, Map<String,String> expMsgs, Throwable ex, int expType) {
        super(expCode, expMsgs, ex, expType);
    }

}
