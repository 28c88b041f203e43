/*
 * Turns business and validation exceptions thrown by controllers into RestResponse bodies, all
 * with code 400.
 */
package com.cyvedex.web;

import com.cyvedex.exception.WegoException;
import com.cyvedex.web.response.RestResponse;

import javax.validation.ConstraintViolationException;

import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 业务异常与参数校验失败转为错误响应体
 */
@RestControllerAdvice
public class RestExceptionAdvice {

    @ExceptionHandler(WegoException.class)
    public RestResponse handle(WegoException e) {
        return RestResponse.exception(e);
    }

    @ExceptionHandler(ConstraintViolationException.class)
    public RestResponse handle(ConstraintViolationException e) {
        // Only the first violation is reported. The set has no fixed order, so with several
        // failures the returned message can vary.
        return RestResponse.error(e.getConstraintViolations().iterator().next().getMessage());
    }

    /** 含 @Valid @RequestBody 的 MethodArgumentNotValidException */
    @ExceptionHandler(BindException.class)
    public RestResponse handle(BindException e) {
        // Only the default message of the first error is returned.
        return RestResponse.error(e.getAllErrors().get(0).getDefaultMessage());
    }
}
