/*
 * Raises the visit count of one row, chosen by id, in the table named by the caller.
 */
package com.cyvedex.base.persistence;

import com.simple.mybatis.MyBatisJpaMapper;

import org.apache.ibatis.annotations.Param;

@MyBatisJpaMapper
public interface VisitMapper {

    int increaseVisitQuantity(@Param("table") String table, @Param("id") String id);
}
