/*
 * Builds the SQL for each CrudMapper method from the entity class behind the calling mapper.
 * entity() resolves that class once per mapper and caches an Entity holding the quoted table name,
 * an ordered property-to-column map, field handles, the id, and whether an is_deleted column
 * exists. Values are bound with MyBatis #{} placeholders named after properties; only table and
 * column names are concatenated. Selects and counts add is_deleted = 0 when the entity has that
 * column; deletes do not.
 */
package com.cyvedex.persistence;

import com.simple.mybatis.JpaCriteria;
import com.simple.mybatis.annotation.Id;
import com.simple.mybatis.annotation.Table;
import com.simple.mybatis.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.builder.annotation.ProviderContext;

/**
 * 按实体类生成 CrudMapper 的 SQL：表名取 @Table，列为类及父类的字段（驼峰转下划线），
 * 去掉 static 与 @Transient 字段；主键取 @Id 字段，否则 id
 */
public class CrudSqlProvider {

    /**
     * Matches a word that starts lowercase and contains an uppercase letter, such as createTime.
     * toColumns therefore rewrites only camelCase names and leaves create_time or ASC as written.
     */
    private static final Pattern CAMEL_WORD = Pattern.compile("\\b[a-z][a-z0-9]*[A-Z][A-Za-z0-9]*\\b");
    /**
     * A bare identifier; a select expression that matches it is treated as a property name and
     * mapped to its column.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    /**
     * Keyed by mapper interface; each Entity is built on first use and kept for the life of the
     * class.
     */
    private static final Map<Class<?>, Entity> ENTITIES = new ConcurrentHashMap<>();

    public String insert(ProviderContext context, Object entity) {
        Entity e = entity(context);
        // Null properties become DEFAULT so the column default applies; for example, a null
        // refundAmount inserts DEFAULT.
        return "INSERT INTO " + e.table + " (" + e.columnList() + ") VALUES " + e.values(entity, "");
    }

    public String insertBatch(ProviderContext context, Map<String, Object> params) {
        Entity e = entity(context);
        List<?> list = (List<?>) params.get("list");
        StringJoiner rows = new StringJoiner(", ");
        for (int i = 0; i < list.size(); i++) {
            // The prefix list[i]. points each placeholder at the i-th list element, as in
            // #{list[2].userId}. Each row chooses DEFAULT from its own null fields. CrudService
            // returns early on an empty list before this runs.
            rows.add(e.values(list.get(i), "list[" + i + "]."));
        }
        return "INSERT INTO " + e.table + " (" + e.columnList() + ") VALUES " + rows;
    }

    public String update(ProviderContext context, Object entity) {
        Entity e = entity(context);
        StringJoiner sets = new StringJoiner(", ");
        e.columns.forEach((property, column) -> {
            // Skips the id and INSERT_ONLY columns; every other column is written, so null
            // properties are stored as NULL.
            if (!property.equals(e.idProperty) && !Entity.INSERT_ONLY.contains(column)) {
                sets.add(quote(column) + " = #{" + property + "}");
            }
        });
        return "UPDATE " + e.table + " SET " + sets + e.whereId();
    }

    public String updateSelective(ProviderContext context, Object entity) {
        Entity e = entity(context);
        StringJoiner sets = new StringJoiner(", ");
        e.columns.forEach((property, column) -> {
            // Field values are read when the SQL is built, so the SET list depends on which
            // properties of this entity are null.
            if (!property.equals(e.idProperty) && e.value(entity, property) != null) {
                sets.add(quote(column) + " = #{" + property + "}");
            }
        });
        if (sets.length() == 0) {
            // With nothing to set, a self-assignment of the id keeps the statement valid while
            // changing nothing.
            sets.add(quote(e.idColumn) + " = " + quote(e.idColumn));
        }
        return "UPDATE " + e.table + " SET " + sets + e.whereId();
    }

    public String updateDelete(ProviderContext context) {
        Entity e = entity(context);
        return "UPDATE " + e.table + " SET `is_deleted` = 1" + e.whereId();
    }

    public String deleteById(ProviderContext context) {
        Entity e = entity(context);
        return "DELETE FROM " + e.table + e.whereId();
    }

    public String delete(ProviderContext context, JpaCriteria criteria) {
        Entity e = entity(context);
        return "DELETE FROM " + e.table + e.where(criteria, false);
    }

    public String selectById(ProviderContext context) {
        Entity e = entity(context);
        return "SELECT * FROM " + e.table + e.whereId();
    }

    public String selectList(ProviderContext context, JpaCriteria criteria) {
        Entity e = entity(context);
        String select = criteria.getSelectExpression();
        // A bare identifier becomes a quoted column; any other expression, such as SUM(amount), is
        // passed through as written.
        String sql = "SELECT " + (select == null ? "*" : e.expression(select)) + " FROM " + e.table + e.where(criteria, true);
        String order = criteria.getOrderClause();
        // Property names in the order clause are converted, so createTime desc becomes create_time
        // desc.
        return order == null ? sql : sql + " ORDER BY " + toColumns(order);
    }

    public String selectCount(ProviderContext context, JpaCriteria criteria) {
        Entity e = entity(context);
        return "SELECT COUNT(*) FROM " + e.table + e.where(criteria, true);
    }

    /** 属性名转列名：isEnableSMSVerify -> is_enable_sms_verify */
    static String toColumn(String property) {
        // The first pass splits a lowercase letter or digit from a following capital
        // (is_Enable_SMSVerify). The second pass splits an acronym from the next word
        // (SMS_Verify). Lowercasing then finishes the name.
        return property.replaceAll("([a-z0-9])([A-Z])", "$1_$2").replaceAll("([A-Z])([A-Z][a-z])", "$1_$2").toLowerCase();
    }

    /** 把子句中的驼峰属性名换成列名，已是列名的部分不变 */
    static String toColumns(String clause) {
        Matcher matcher = CAMEL_WORD.matcher(clause);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // appendReplacement treats $ and backslash specially; CAMEL_WORD matches only letters
            // and digits, so toColumn's output contains neither.
            matcher.appendReplacement(sb, toColumn(matcher.group()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static String quote(String column) {
        return "`" + column + "`";
    }

    private static Entity entity(ProviderContext context) {
        Class<?> mapperType = context.getMapperType();
        // computeIfAbsent on the ConcurrentHashMap builds each Entity once, even when first calls
        // arrive concurrently.
        return ENTITIES.computeIfAbsent(mapperType, type -> new Entity(entityClass(type)));
    }

    private static Class<?> entityClass(Class<?> mapperType) {
        // Checks the mapper's directly declared interfaces. A mapper that extends another
        // interface, which in turn extends CrudMapper<T>, is resolved by recursion.
        for (Type type : mapperType.getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == CrudMapper.class) {
                return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
            if (type instanceof Class && CrudMapper.class.isAssignableFrom((Class<?>) type)) {
                return entityClass((Class<?>) type);
            }
        }
        throw new IllegalStateException(mapperType + " 未声明 CrudMapper 的实体类型");
    }

    private static class Entity {
        /** 只由新增写入、全量更新不改的列 */
        static final Set<String> INSERT_ONLY = Set.of("app_id", "create_time", "is_deleted");

        final String table;
        final Map<String, String> columns = new LinkedHashMap<>();
        final Map<String, Field> fields = new LinkedHashMap<>();
        final String idProperty;
        final String idColumn;
        /**
         * True when some field maps to is_deleted; it turns on the filter in where for selects and
         * counts.
         */
        final boolean softDelete;

        Entity(Class<?> type) {
            Table tableAnnotation = type.getAnnotation(Table.class);
            if (tableAnnotation == null) {
                throw new IllegalStateException(type + " 未标注 @Table");
            }
            this.table = quote(tableAnnotation.name());
            Set<String> seen = new HashSet<>();
            String id = "id";
            // Subclass fields come first in column order; a name already seen in a subclass hides
            // the same name further up.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    String name = field.getName();
                    // Static fields such as serialVersionUID and @Transient fields are not treated
                    // as columns.
                    if (Modifier.isStatic(field.getModifiers()) || !seen.add(name) || field.isAnnotationPresent(Transient.class)) {
                        continue;
                    }
                    if (field.isAnnotationPresent(Id.class)) {
                        // The last @Id field found wins; without one, the property named id is
                        // assumed.
                        id = name;
                    }
                    // Lets value() read private fields reflectively.
                    field.setAccessible(true);
                    fields.put(name, field);
                    columns.put(name, toColumn(name));
                }
            }
            this.idProperty = id;
            this.idColumn = toColumn(id);
            this.softDelete = columns.containsValue("is_deleted");
        }

        String columnList() {
            StringJoiner joiner = new StringJoiner(", ");
            columns.values().forEach(column -> joiner.add(quote(column)));
            return joiner.toString();
        }

        String values(Object entity, String prefix) {
            StringJoiner joiner = new StringJoiner(", ", "(", ")");
            columns.keySet().forEach(property ->
                    joiner.add(value(entity, property) == null ? "DEFAULT" : "#{" + prefix + property + "}"));
            return joiner.toString();
        }

        Object value(Object entity, String property) {
            try {
                return fields.get(property).get(entity);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }

        String whereId() {
            return " WHERE " + quote(idColumn) + " = #{" + idProperty + "}";
        }

        String column(String property) {
            // Names not in the map are still converted and quoted, so a condition may name a
            // column the entity lacks.
            return quote(columns.getOrDefault(property, toColumn(property)));
        }

        String expression(String select) {
            return IDENTIFIER.matcher(select).matches() ? column(select) : select;
        }

        String where(JpaCriteria criteria, boolean skipDeleted) {
            // setEmptyValue makes a criteria with no conditions produce an empty string instead of
            // a bare WHERE.
            StringJoiner joiner = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
            for (JpaCriteria.Condition condition : criteria.getConditions()) {
                List<String> placeholders = new ArrayList<>();
                // Each key binds from the criteria's parameter map under JpaCriteria.PARAM_KEY, so
                // values go through placeholders rather than into the SQL text.
                condition.getKeys().forEach(key -> placeholders.add("#{" + JpaCriteria.PARAM_KEY + "." + key + "}"));
                String column = column(condition.getProperty());
                switch (condition.getOperator()) {
                    case "IN":
                        // An empty IN list becomes 1 = 0, which matches nothing instead of
                        // producing invalid SQL.
                        joiner.add(placeholders.isEmpty() ? "1 = 0" : column + " IN (" + String.join(", ", placeholders) + ")");
                        break;
                    case "BETWEEN":
                        // BETWEEN uses the first two keys as the lower and upper bounds.
                        joiner.add(column + " BETWEEN " + placeholders.get(0) + " AND " + placeholders.get(1));
                        break;
                    default:
                        // Any other operator string is written as given, followed by the first
                        // key's placeholder.
                        joiner.add(column + " " + condition.getOperator() + " " + placeholders.get(0));
                }
            }
            if (skipDeleted && softDelete) {
                // Appended after the caller's conditions, and only for selects and counts.
                joiner.add("`is_deleted` = 0");
            }
            return joiner.toString();
        }
    }
}
