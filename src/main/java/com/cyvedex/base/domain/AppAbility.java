/*
 * Maps a row of app_ability: a capability identified by its code and whether it is open for the
 * app.
 */
package com.cyvedex.base.domain;

import com.cyvedex.domain.BaseDomain;
import com.simple.mybatis.annotation.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 应用开通的能力
 */
@Getter
@Setter
@Table(name = "app_ability")
public class AppAbility extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String code;
	private Boolean isOpen;
}
