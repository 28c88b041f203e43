/*
 * Base for REST controllers over one entity type. Subclasses supply the service, and the shared
 * methods build query pages from request parameters and wrap insert and update results.
 */
package com.cyvedex.web.controller;

import com.simple.mybatis.Page;
import com.cyvedex.service.CrudService;
import com.cyvedex.web.AuthenticationUser;
import com.cyvedex.web.response.RestResponse;

import javax.servlet.http.HttpServletRequest;

public abstract class CrudController<T> {

    public abstract CrudService<T> getService();

    /**
     * 请求参数放入 Page（"true"/"false" 转为 Boolean），pageNum 默认 1，pageSize 默认 10
     */
    protected Page buildPage(HttpServletRequest request) {
        Page page = new Page();
        page.put("pageNum", 1);
        page.put("pageSize", 10);
        request.getParameterMap().forEach((name, values) -> {
            // Only the first value of a repeated parameter is used.
            String value = values[0];
            // Request values override the defaults but stay strings. For example,
            // ?pageNum=2&active=true gives pageNum "2", active Boolean.TRUE and pageSize 10.
            page.put(name, "true".equals(value) || "false".equals(value) ? Boolean.valueOf(value) : value);
        });
        return page;
    }

    protected String getAppId() {
        // Null when the request has no logged-in session.
        return AuthenticationUser.current("appId");
    }

    public RestResponse insert(T entity) {
        getService().insert(entity);
        // Returns the same entity object that was passed to the service.
        return RestResponse.success(entity);
    }

    public RestResponse update(T entity) {
        getService().update(entity);
        return RestResponse.success(entity);
    }
}
