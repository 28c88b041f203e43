/*
 * Generic MyBatis mapper whose SQL comes from CrudSqlProvider, which finds the entity type in the
 * concrete mapper's CrudMapper<T> declaration. Services reach it through CrudService.getMapper.
 * selectList and selectMaps share one provider method and differ only in how rows are mapped;
 * select builds on selectList.
 */
package com.cyvedex.persistence;

import com.simple.mybatis.JpaCriteria;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;

/**
 * 通用增删改查，SQL 由 CrudSqlProvider 按实体类（@Table）在运行时生成
 */
public interface CrudMapper<T> {

    /** 为 null 的属性取列的默认值 */
    @InsertProvider(type = CrudSqlProvider.class, method = "insert")
    int insert(T entity);

    /**
     * The parameter name list is what the provider reads and uses to prefix each row's
     * placeholders.
     */
    @InsertProvider(type = CrudSqlProvider.class, method = "insertBatch")
    int insertBatch(@Param("list") List<T> entities);

    /** 更新主键外的所有列（app_id、create_time、is_deleted 只由新增与逻辑删除写入） */
    @UpdateProvider(type = CrudSqlProvider.class, method = "update")
    int update(T entity);

    /** 只更新不为 null 的属性 */
    @UpdateProvider(type = CrudSqlProvider.class, method = "updateSelective")
    int updateSelective(T entity);

    /**
     * Soft delete: sets is_deleted to 1 on the row with this id.
     */
    @UpdateProvider(type = CrudSqlProvider.class, method = "updateDelete")
    int updateDelete(String id);

    @DeleteProvider(type = CrudSqlProvider.class, method = "deleteById")
    int deleteById(String id);

    /**
     * Hard delete; no is_deleted filter is added, so soft-deleted rows match as well.
     */
    @DeleteProvider(type = CrudSqlProvider.class, method = "delete")
    int delete(JpaCriteria criteria);

    @SelectProvider(type = CrudSqlProvider.class, method = "selectById")
    T selectById(String id);

    @SelectProvider(type = CrudSqlProvider.class, method = "selectList")
    List<T> selectList(JpaCriteria criteria);

    @SelectProvider(type = CrudSqlProvider.class, method = "selectCount")
    int selectCount(JpaCriteria criteria);

    /** 按 criteria.select 查询的列，每行一个 map */
    @SelectProvider(type = CrudSqlProvider.class, method = "selectList")
    List<Map<String, Object>> selectMaps(JpaCriteria criteria);

    /** 第一行，没有时为 null */
    default T select(JpaCriteria criteria) {
        // Loads all matching rows and keeps the first, so which row wins follows the criteria's
        // order clause, if any.
        List<T> list = selectList(criteria);
        return list.isEmpty() ? null : list.get(0);
    }
}
