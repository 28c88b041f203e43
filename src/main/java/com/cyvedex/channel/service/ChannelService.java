/*
 * Spring service for Channel rows that supplies ChannelMapper to BaseService and counts the
 * channels belonging to one app.
 */
package com.cyvedex.channel.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.channel.domain.Channel;
import com.cyvedex.channel.persistence.ChannelMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChannelService extends BaseService<Channel> {
	@Autowired
	private ChannelMapper channelMapper;

	@Override
	public CrudMapper<Channel> getMapper() {
		return channelMapper;
	}

	public int countByAppId(String appId) {
		// Goes to the mapper's selectCount with appId as the only filter.
		return channelMapper.selectCount(JpaCriteria.builder().eq("appId", appId));
	}
}
