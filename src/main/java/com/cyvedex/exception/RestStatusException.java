/*
 * WegoException subtype that carries only a message.
 */
package com.cyvedex.exception;

public class RestStatusException extends WegoException {
    private static final long serialVersionUID = 1L;

    public RestStatusException(String message) {
        super(message);
    }
}
