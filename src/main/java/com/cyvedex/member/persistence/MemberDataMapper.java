/*
 * MyBatis mapper for MemberData rows, using CrudMapper's generated CRUD SQL with no extra queries.
 */
package com.cyvedex.member.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.member.domain.MemberData;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface MemberDataMapper extends CrudMapper<MemberData> {

}
