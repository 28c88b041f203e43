/*
 * Lets code outside Spring beans find every bean of a given type. It does this through a context
 * stored statically when Spring sets up the component.
 */
package com.cyvedex.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 收集实现某接口的全部 Spring Bean，供调用方逐个通知
 */
@Component
public class InterfaceDispatcher implements ApplicationContextAware {
    private static ApplicationContext context;

    /**
     * Returns an unmanaged instance; collect still works because the context is static.
     */
    public static InterfaceDispatcher builder() {
        return new InterfaceDispatcher();
    }

    public <T> List<T> collect(Class<T> interfaceType) {
        // Needs Spring to have called setApplicationContext first. The beans are copied into a new
        // list that the caller may change.
        return new ArrayList<>(context.getBeansOfType(interfaceType).values());
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }
}
