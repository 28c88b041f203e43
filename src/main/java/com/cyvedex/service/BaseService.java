/*
 * Adds to CrudService a typed first-row select, a page query and soft delete. select returns null
 * when there are no rows or when the first converted row is null.
 */
package com.cyvedex.service;

import com.simple.mybatis.JpaCriteria;
import com.simple.mybatis.Page;

import java.util.List;

public abstract class BaseService<T> extends CrudService<T> {

    public <R> R select(JpaCriteria criteria, Class<R> resultType) {
        List<R> list = selectList(criteria, resultType);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> selectPage(Page page) {
        return selectList(page);
    }

    /** 逻辑删除 */
    public void updateDelete(String id) {
        getMapper().updateDelete(id);
    }
}
