/*
 * Member CRUD service that adds a lookup by mobile number, scoped to the caller's application when
 * one is known.
 */
package com.cyvedex.member.service.impl;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.member.domain.Member;
import com.cyvedex.member.persistence.MemberMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemberService extends BaseService<Member> {
	@Autowired
	private MemberMapper memberMapper;

	@Override
	public CrudMapper<Member> getMapper() {
		return memberMapper;
	}

	/**
	 * 按手机号查询会员（有登录应用时限定在该应用内），无则返回 null
	 */
	public Member selectByMobile(String mobile) {
		if (StringUtil.isBlank(mobile)) {
			return null;
		}
		JpaCriteria criteria = JpaCriteria.builder().eq("mobilePhoneNumber", mobile);
		String appId = getAppId();
		// Outside a request getAppId is null, so the lookup spans every application and returns
		// the first match.
		if (StringUtil.isNotBlank(appId)) {
			criteria.eq("appId", appId);
		}
		return memberMapper.select(criteria);
	}
}
