/*
 * Spring service for ChannelCode rows that supplies its mapper to BaseService and resolves a
 * sub-channel from its code within one app.
 */
package com.cyvedex.channel.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.channel.domain.ChannelCode;
import com.cyvedex.channel.persistence.ChannelCodeMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChannelCodeService extends BaseService<ChannelCode> {
	@Autowired
	private ChannelCodeMapper channelCodeMapper;

	@Override
	public CrudMapper<ChannelCode> getMapper() {
		return channelCodeMapper;
	}

	/**
	 * 按渠道码查询应用的子渠道，无则返回 null
	 */
	public ChannelCode selectByCode(String code, String appId) {
		// A blank code returns null before any query, so it is never matched against stored rows.
		if (StringUtil.isBlank(code)) {
			return null;
		}
		// The mapper is called directly, with code and appId both required to match.
		return channelCodeMapper.select(JpaCriteria.builder().eq("code", code).eq("appId", appId));
	}
}
