/*
 * MyBatis mapper for Member rows, using CrudMapper's generated CRUD SQL without extra queries.
 */
package com.cyvedex.member.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.member.domain.Member;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface MemberMapper extends CrudMapper<Member> {

}
