/*
 * Spring MVC configuration that registers itself as an interceptor on every path and, once a
 * request has finished without an exception, raises the visit count of the entity a handler placed
 * in the VISITABLE_TARGET request attribute. The table to update comes from the @Table annotation
 * on the entity's class and the row from its id, both passed to VisitMapper.
 */
package com.cyvedex.base.web;

import com.cyvedex.base.domain.Visitable;
import com.cyvedex.base.domain.VisitableBean;
import com.cyvedex.base.persistence.VisitMapper;
import com.simple.mybatis.annotation.Table;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 请求结束后，对请求属性 VISITABLE_TARGET 中的对象浏览量加一
 */
@Configuration
public class VisitInterceptor implements HandlerInterceptor, WebMvcConfigurer {

    /**
     * Only a VisitableBean stored under this attribute name is counted; any other value is
     * ignored.
     */
    public static final String VISITABLE_TARGET = "VISITABLE_TARGET";

    @Autowired
    private VisitMapper visitMapper;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(this);
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        Object attribute = request.getAttribute(VISITABLE_TARGET);
        // Requests that ended with an exception, or that carry no VisitableBean, leave counts
        // unchanged.
        if (ex != null || !(attribute instanceof VisitableBean)) {
            return;
        }
        Visitable target = ((VisitableBean) attribute).getTarget();
        // The annotation is read from the target's runtime class, so a null target, a class
        // without @Table, or a null id skips the update.
        Table table = target == null ? null : target.getClass().getAnnotation(Table.class);
        if (table != null && target.getId() != null) {
            visitMapper.increaseVisitQuantity(table.name(), target.getId());
        }
    }
}
