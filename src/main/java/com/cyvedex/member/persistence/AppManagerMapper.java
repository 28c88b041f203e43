/*
 * MyBatis mapper for AppManager rows, using CrudMapper's generated CRUD SQL with no extra queries.
 */
package com.cyvedex.member.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.member.domain.AppManager;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface AppManagerMapper extends CrudMapper<AppManager> {

}
