/*
 * Unchecked framework exception that can carry, besides a message and a cause, an error code, a
 * map of messages and an integer type. Only the last two constructors set any of these; the others
 * leave the code and the map null and the type 0.
 */
package com.valsatra.framework.exception;

import java.util.Map;

/**
 * <p>
 * Function: 框架异常基类(非受检异常)
 * </p>
 * @type com.valsatra.framework.exception.BaseException
 */
public class BaseException extends RuntimeException {
    private static final long serialVersionUID = 2339435469385464578L;

    private String expCode;

    private Map<String, String> expMsgs;

    private int expType;

    public BaseException() {
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }

    /**
     * Sets only the type; expCode and expMsgs stay null.
     */
    public BaseException(String expMsg, Throwable ex, int expType) {
        super(expMsg, ex);
        this.expType = expType;
    }

    public BaseException(String expCode, Map<String, String> expMsgs, Throwable ex, int expType) {
        // The code is also used as the exception message, so getMessage returns expCode.
        super(expCode, ex);
        this.expCode = expCode;
        this.expMsgs = expMsgs;
        this.expType = expType;
    }

    public String getExpCode() {
        return expCode;
    }

    public Map<String, String> getExpMsgs() {
        return expMsgs;
    }

    public int getExpType() {
        return expType;
    }
}
