/*
 * Entity in the app_manager table holding the openId that an app's notices are sent to.
 */
package com.cyvedex.member.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 应用管理员（接收模板消息通知）
 */
@Getter
@Setter
@Table(name = "app_manager")
public class AppManager extends BaseDomain {
	private static final long serialVersionUID = 7370128410583093544L;

	private String openId; // 接收通知的公众号 openId
}
