/*
 * Collects query conditions, each a property, an operator and parameter keys. The bound values sit
 * in a nested map under _param inside this same map. The select expression and order clause are
 * kept as given text and are not bound. Each builder method returns this, so calls chain.
 */
package com.simple.mybatis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询条件：属性名（驼峰）上的条件，值以参数绑定，SQL 由 CrudMapper 按实体生成
 */
@JsonIgnoreProperties(JpaCriteria.PARAM_KEY)
public class JpaCriteria extends Bootmap {
    private static final long serialVersionUID = 1L;

    /** 绑定值所在的键，生成的 SQL 以 #{_param.vN} 取值 */
    public static final String PARAM_KEY = "_param";

    /**
     * Conditions keep the order in which they were added.
     */
    private final List<Condition> conditions = new ArrayList<>();
    private String selectExpression;
    private String orderClause;

    public static JpaCriteria builder() {
        return new JpaCriteria();
    }

    public JpaCriteria eq(String property, Object value) {
        return where(property, "=", value);
    }

    public JpaCriteria ne(String property, Object value) {
        return where(property, "<>", value);
    }

    public JpaCriteria ge(String property, Object value) {
        return where(property, ">=", value);
    }

    public JpaCriteria lt(String property, Object value) {
        return where(property, "<", value);
    }

    /**
     * The cast makes each element a bound value of its own: in("id", {"a","b"}) on a fresh
     * criteria binds v0 and v1 under one IN condition. An empty array adds a condition with no
     * keys.
     */
    public JpaCriteria in(String property, String[] values) {
        return where(property, "IN", (Object[]) values);
    }

    /** 查询的列或表达式，如 "dataId"、"SUM(amount)" */
    public JpaCriteria select(String selectExpression) {
        this.selectExpression = selectExpression;
        return this;
    }

    /** 排序，属性名或列名皆可，如 "createTime desc"、"seq_num DESC" */
    public JpaCriteria orderBy(String orderClause) {
        this.orderClause = orderClause;
        return this;
    }

    protected JpaCriteria where(String property, String operator, Object... values) {
        @SuppressWarnings("unchecked")
        Map<String, Object> params = (Map<String, Object>) computeIfAbsent(PARAM_KEY, k -> new HashMap<String, Object>());
        List<String> keys = new ArrayList<>();
        for (Object value : values) {
            // Keys come from the current parameter count, so they run v0, v1, v2 across calls;
            // eq("type"), eq("serviceType") and eq("appId") bind v0, v1 and v2.
            String key = "v" + params.size();
            params.put(key, value);
            keys.add(key);
        }
        conditions.add(new Condition(property, operator, keys));
        return this;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public String getSelectExpression() {
        return selectExpression;
    }

    public String getOrderClause() {
        return orderClause;
    }

    /**
     * One condition: a camel-case property, an SQL operator, and the _param keys of its values,
     * one key for most operators and two for BETWEEN.
     */
    public static class Condition {
        private final String property;
        private final String operator;
        private final List<String> keys;

        Condition(String property, String operator, List<String> keys) {
            this.property = property;
            this.operator = operator;
            this.keys = keys;
        }

        public String getProperty() {
            return property;
        }

        public String getOperator() {
            return operator;
        }

        public List<String> getKeys() {
            return keys;
        }
    }
}
