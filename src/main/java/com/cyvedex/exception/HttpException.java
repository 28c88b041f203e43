/*
 * Network-failure exception with a private constructor, so it is only made through its two
 * factories, each of which fixes the message.
 */
package com.cyvedex.exception;

public class HttpException extends WegoException {
    private static final long serialVersionUID = 1L;

    private HttpException(String message) {
        super(message);
    }

    public static HttpException connectError() {
        return new HttpException("网络连接失败");
    }

    public static HttpException disconnectError() {
        return new HttpException("网络连接关闭失败");
    }
}
