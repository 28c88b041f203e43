/*
 * Sub-channel entity in the channel_code table; channelId links it to its Channel, and code
 * together with appId is what ChannelCodeService looks it up by.
 */
package com.cyvedex.channel.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 渠道码（子渠道）
 */
@Getter
@Setter
@Table(name = "channel_code")
public class ChannelCode extends BaseDomain {
	private static final long serialVersionUID = 1690453527851296072L;

	private String channelId; // 所属渠道
	private String code; // 渠道码
	private String name; // 子渠道名称
}
