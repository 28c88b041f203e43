/*
 * WegoException subtype that carries only a message.
 */
package com.cyvedex.exception;

public class NullObjectException extends WegoException {
    private static final long serialVersionUID = 1L;

    public NullObjectException(String message) {
        super(message);
    }
}
