/*
 * Base service that wraps a CrudMapper supplied by the subclass. Inserts fill BaseDomain fields
 * through BaseDomainUtil, updates stamp updateTime, and reads pass straight through. selectList
 * with a result type runs selectMaps and converts each row map to a simple value or a bean. It
 * copies PageHelper paging data so callers still see totals.
 */
package com.cyvedex.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.domain.BaseDomain;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.util.BaseDomainUtil;
import com.cyvedex.web.AuthenticationUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.jdbc.support.JdbcUtils;

public abstract class CrudService<T> {

    public abstract CrudMapper<T> getMapper();

    /** 当前登录方所属应用，请求之外为 null */
    public String getAppId() {
        return AuthenticationUser.current("appId");
    }

    public void insert(T entity) {
        initBase(entity);
        getMapper().insert(entity);
    }

    public void insertBatch(List<T> entities) {
        // A null or empty list returns early, because the provider would otherwise build an INSERT
        // with no value rows.
        if (entities == null || entities.isEmpty()) {
            return;
        }
        entities.forEach(this::initBase);
        getMapper().insertBatch(entities);
    }

    public void update(T entity) {
        touch(entity);
        getMapper().update(entity);
    }

    public void updateSelective(T entity) {
        touch(entity);
        getMapper().updateSelective(entity);
    }

    public void deleteById(String id) {
        getMapper().deleteById(id);
    }

    public int delete(JpaCriteria criteria) {
        return getMapper().delete(criteria);
    }

    public T selectById(String id) {
        return getMapper().selectById(id);
    }

    public T select(JpaCriteria criteria) {
        return getMapper().select(criteria);
    }

    public List<T> selectList(JpaCriteria criteria) {
        return getMapper().selectList(criteria);
    }

    public int selectCount(JpaCriteria criteria) {
        return getMapper().selectCount(criteria);
    }

    /**
     * 返回 criteria.select 所选的单列（String、Integer 等），或映射到 resultType 的行；分页信息随 PageHelper 的列表保留
     */
    public <R> List<R> selectList(JpaCriteria criteria, Class<R> resultType) {
        List<Map<String, Object>> rows = getMapper().selectMaps(criteria);
        List<R> result = new ArrayList<>();
        // When paging is active, PageHelper returns its Page list. The result is rebuilt as a Page
        // with the same number, size and total so paging data survives the conversion.
        if (rows instanceof com.github.pagehelper.Page) {
            com.github.pagehelper.Page<?> source = (com.github.pagehelper.Page<?>) rows;
            com.github.pagehelper.Page<R> page = new com.github.pagehelper.Page<>(source.getPageNum(), source.getPageSize());
            page.setTotal(source.getTotal());
            result = page;
        }
        for (Map<String, Object> row : rows) {
            // Null or empty rows map to null instead of reaching convert.
            result.add(row == null || row.isEmpty() ? null : convert(row, resultType));
        }
        return result;
    }

    private static <R> R convert(Map<String, Object> row, Class<R> resultType) {
        if (BeanUtils.isSimpleValueType(resultType)) {
            // A simple type takes the first column's value, converted by Spring's shared
            // conversion service; for example, a numeric sum becomes an Integer.
            return DefaultConversionService.getSharedInstance().convert(row.values().iterator().next(), resultType);
        }
        R bean = BeanUtils.instantiateClass(resultType);
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        row.forEach((column, value) -> {
            // Column create_time maps to property createTime; columns without a writable property
            // are skipped.
            String property = JdbcUtils.convertUnderscoreNameToPropertyName(column);
            if (wrapper.isWritableProperty(property)) {
                wrapper.setPropertyValue(property, value);
            }
        });
        return bean;
    }

    private void initBase(T entity) {
        if (entity instanceof BaseDomain) {
            BaseDomain domain = (BaseDomain) entity;
            // An appId already set on the entity is kept; otherwise the caller's app id is used,
            // which is null outside a request.
            BaseDomainUtil.initBaseDomain(domain, domain.getAppId() == null ? getAppId() : domain.getAppId());
        }
    }

    private void touch(T entity) {
        // Only updateTime is stamped here; the mapper's full update never writes create_time or
        // app_id.
        if (entity instanceof BaseDomain) {
            ((BaseDomain) entity).setUpdateTime(new Date());
        }
    }
}
