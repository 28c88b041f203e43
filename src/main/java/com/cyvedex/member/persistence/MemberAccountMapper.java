/*
 * MyBatis mapper for MemberAccount rows, using CrudMapper's generated CRUD SQL with no extra
 * queries.
 */
package com.cyvedex.member.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.member.domain.MemberAccount;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface MemberAccountMapper extends CrudMapper<MemberAccount> {

}
