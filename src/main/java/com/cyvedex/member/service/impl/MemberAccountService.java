/*
 * Looks up member accounts in two ways: by the username column, which callers fill with an openId,
 * and by member id plus service type. The service type tells the official-account login apart from
 * the mini-program login. Each lookup returns the first matching row through CrudMapper.select, or
 * null when the input is blank.
 */
package com.cyvedex.member.service.impl;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.member.domain.MemberAccount;
import com.cyvedex.member.persistence.MemberAccountMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.StringUtil;
import com.cyvedex.wx.enums.ServiceTypeEnum;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemberAccountService extends BaseService<MemberAccount> {
	@Autowired
	private MemberAccountMapper memberAccountMapper;

	@Override
	public CrudMapper<MemberAccount> getMapper() {
		return memberAccountMapper;
	}

	/**
	 * 按 openId 查询账号，无则返回 null
	 */
	public MemberAccount selectByUsername(String openId) {
		if (StringUtil.isBlank(openId)) {
			return null;
		}
		// Matches the username column; if several rows share it, the first returned row is used.
		return memberAccountMapper.select(JpaCriteria.builder().eq("username", openId));
	}

	/**
	 * 会员的公众号账号，无则返回 null
	 */
	public MemberAccount selectWechatAccount(String memberId) {
		return selectAccount(memberId, ServiceTypeEnum.SERVICE.id());
	}

	/**
	 * 会员的小程序账号，无则返回 null
	 */
	public MemberAccount selectMiniProgramAccount(String memberId) {
		return selectAccount(memberId, ServiceTypeEnum.PROGRAM.id());
	}

	/**
	 * serviceType is an id from ServiceTypeEnum. A blank memberId returns null without querying.
	 */
	private MemberAccount selectAccount(String memberId, int serviceType) {
		if (StringUtil.isBlank(memberId)) {
			return null;
		}
		return memberAccountMapper.select(JpaCriteria.builder().eq("memberId", memberId).eq("serviceType", serviceType));
	}
}
