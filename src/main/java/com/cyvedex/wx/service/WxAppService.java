/*
 * Service for WxApp rows that hands WxAppMapper to BaseService and finds an app's official-account
 * or mini-program binding.
 */
package com.cyvedex.wx.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.wx.domain.WxApp;
import com.cyvedex.wx.persistence.WxAppMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WxAppService extends BaseService<WxApp> {
	@Autowired
	private WxAppMapper wxAppMapper;

	@Override
	public CrudMapper<WxApp> getMapper() {
		return wxAppMapper;
	}

	/**
	 * 应用的公众号或小程序，未配置时返回 null
	 */
	public WxApp selectByAppId(String appId, int serviceType) {
		// Matches appId and serviceType as two bound equality conditions, v0 and v1, in one
		// criteria.
		return wxAppMapper.select(JpaCriteria.builder().eq("appId", appId).eq("serviceType", serviceType));
	}
}
