/*
 * Plain CRUD service for member data. BaseService and CrudService supply all behaviour, delegating
 * to the mapper returned by getMapper.
 */
package com.cyvedex.member.service.impl;

import com.cyvedex.member.domain.MemberData;
import com.cyvedex.member.persistence.MemberDataMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemberDataService extends BaseService<MemberData> {
	@Autowired
	private MemberDataMapper memberDataMapper;

	@Override
	public CrudMapper<MemberData> getMapper() {
		return memberDataMapper;
	}
}
