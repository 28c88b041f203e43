/*
 * Spring service for Distributer rows that supplies its mapper to BaseService and looks up a
 * member's distributor record.
 */
package com.cyvedex.distribute.service.impl;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.distribute.domain.Distributer;
import com.cyvedex.distribute.persistence.DistributerMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DistributerService extends BaseService<Distributer> {
	@Autowired
	private DistributerMapper distributerMapper;

	@Override
	public CrudMapper<Distributer> getMapper() {
		return distributerMapper;
	}

	/**
	 * 会员的分销员身份，无则返回 null
	 */
	public Distributer selectByMemberId(String memberId) {
		// A blank memberId returns null without a query, the same result as for a member who is
		// not a distributor.
		if (StringUtil.isBlank(memberId)) {
			return null;
		}
		// Only memberId is filtered on; appId and status are not checked here.
		return distributerMapper.select(JpaCriteria.builder().eq("memberId", memberId));
	}
}
