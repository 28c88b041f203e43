/*
 * Channel entity in the channel table, adding only a name to the id, app, time and deletion fields
 * inherited from BaseDomain.
 */
package com.cyvedex.channel.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 渠道
 */
@Getter
@Setter
@Table(name = "channel")
public class Channel extends BaseDomain {
	private static final long serialVersionUID = -5560786003457112931L;

	private String channelName; // 渠道名称
}
