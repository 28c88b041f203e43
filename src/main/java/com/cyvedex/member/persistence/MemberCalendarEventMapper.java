/*
 * MyBatis mapper for MemberCalendarEvent rows, using CrudMapper's generated CRUD SQL and declaring
 * no queries of its own.
 */
package com.cyvedex.member.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.member.domain.MemberCalendarEvent;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface MemberCalendarEventMapper extends CrudMapper<MemberCalendarEvent> {

}
