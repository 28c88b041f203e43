/*
 * Plain CRUD service for member calendar events. All behaviour comes from BaseService and
 * CrudService; getMapper only supplies the generated-SQL mapper they delegate to.
 */
package com.cyvedex.member.service.impl;

import com.cyvedex.member.domain.MemberCalendarEvent;
import com.cyvedex.member.persistence.MemberCalendarEventMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemberCalendarEventService extends BaseService<MemberCalendarEvent> {
	@Autowired
	private MemberCalendarEventMapper memberCalendarEventMapper;

	@Override
	public CrudMapper<MemberCalendarEvent> getMapper() {
		return memberCalendarEventMapper;
	}
}
