/*
 * Extends JpaCriteria so that one map serves as the request parameters, the conditions and the
 * page result. The one-argument filters read their value from this map's request entries, and
 * setList writes the rows and total back for the response.
 */
package com.simple.mybatis;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * 分页查询：请求参数、pageNum/pageSize、list/total 都在 map 中（即返回的 JSON）；
 * 作为 mapper 方法的唯一参数时由 PageHelper 按 pageNum/pageSize 分页，count 为 false 时不查总数
 */
public class Page extends JpaCriteria {
    private static final long serialVersionUID = 1L;

    /** 以请求参数中同名的值为条件，值为空时不加条件 */
    public Page eq(String property) {
        // Binds the request object itself, not its string form, so a number stays a number.
        return whereParam(property, "=", null);
    }

    @Override
    public Page eq(String property, Object value) {
        super.eq(property, value);
        return this;
    }

    public Page like(String property) {
        // Wraps the text in % on both sides: a request value abc is bound as %abc%.
        return whereParam(property, "LIKE", "%");
    }

    public Page ge(String property) {
        return whereParam(property, ">=", null);
    }

    public Page le(String property) {
        return whereParam(property, "<=", null);
    }

    /**
     * Always adds the condition, with min and max bound under two consecutive keys, even when
     * either is null.
     */
    public Page between(String property, String min, String max) {
        where(property, "BETWEEN", min, max);
        return this;
    }

    @Override
    public Page in(String property, String[] values) {
        super.in(property, values);
        return this;
    }

    @Override
    public Page orderBy(String orderClause) {
        super.orderBy(orderClause);
        return this;
    }

    private Page whereParam(String property, String operator, String wildcard) {
        String value = getString(property);
        if (StringUtils.isNotBlank(value)) {
            where(property, operator, wildcard == null ? get(property) : wildcard + value + wildcard);
        }
        return this;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public void setList(List<?> list) {
        put("list", list);
        // A PageHelper Page gives the full count from its own query; any other list counts its own
        // size, and null counts as 0.
        put("total", list instanceof com.github.pagehelper.Page ? ((com.github.pagehelper.Page<?>) list).getTotal()
                : list == null ? 0 : list.size());
    }

    @SuppressWarnings("rawtypes")
    public List getList() {
        return (List) get("list");
    }

    /**
     * Throws NumberFormatException when pageNum is missing or not an integer; getPageSize behaves
     * the same way.
     */
    public int getPageNum() {
        return Integer.parseInt(getString("pageNum"));
    }

    public int getPageSize() {
        return Integer.parseInt(getString("pageSize"));
    }

    public long getTotal() {
        return ((Number) getOrDefault("total", 0)).longValue();
    }

    public void setPageSize(int pageSize) {
        put("pageSize", pageSize);
    }

    public void setCount(boolean count) {
        put("count", count);
    }
}
