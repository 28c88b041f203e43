/*
 * Immutable response envelope built only through static factories: success gives code 200, and
 * error defaults to 400 with null data.
 */
package com.cyvedex.web.response;

import com.cyvedex.exception.WegoException;

import lombok.Getter;

/**
 * 接口响应体 {code, message, data}
 */
@Getter
public class RestResponse {
    private final int code;
    private final String message;
    private final Object data;

    /**
     * Private, so every response goes through the factories.
     */
    private RestResponse(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static RestResponse success(Object data) {
        return success(data, "success");
    }

    public static RestResponse success(Object data, String message) {
        return new RestResponse(200, message, data);
    }

    public static RestResponse error(String message) {
        return error(400, message, null);
    }

    public static RestResponse error(int code, String message, Object data) {
        return new RestResponse(code, message, data);
    }

    public static RestResponse exception(WegoException e) {
        // A WegoException becomes a 400 carrying its message and no data.
        return error(e.getMessage());
    }
}
