/*
 * Service for WxpayConfig rows that hands WxpayConfigMapper to BaseService and finds an app's
 * merchant settings.
 */
package com.cyvedex.wxpay.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.wxpay.domain.WxpayConfig;
import com.cyvedex.wxpay.persistence.WxpayConfigMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WxpayConfigService extends BaseService<WxpayConfig> {
	@Autowired
	private WxpayConfigMapper wxpayConfigMapper;

	@Override
	public CrudMapper<WxpayConfig> getMapper() {
		return wxpayConfigMapper;
	}

	/**
	 * 应用在该商户号、商户类型下的配置，未配置时返回 null
	 */
	public WxpayConfig selectByAppIdAndMerchant(String appId, String merchantId, int merchantType) {
		// Matches appId, merchantId and merchantType together as equality conditions bound to v0,
		// v1 and v2.
		return wxpayConfigMapper.select(JpaCriteria.builder()
				.eq("appId", appId).eq("merchantId", merchantId).eq("merchantType", merchantType));
	}
}
