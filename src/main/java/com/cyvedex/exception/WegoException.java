/*
 * Unchecked base for the exceptions here, so they can be thrown without throws clauses.
 */
package com.cyvedex.exception;

/**
 * 业务异常，由 RestExceptionAdvice 转为错误响应
 */
public class WegoException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WegoException(String message) {
        super(message);
    }
}
