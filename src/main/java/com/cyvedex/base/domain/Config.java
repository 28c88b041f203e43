/*
 * Maps a key-value row of the config table; the create, update and deleted fields are @Transient
 * here, so they are not mapped to columns.
 */
package com.cyvedex.base.domain;

import com.cyvedex.domain.BaseDomain;
import com.simple.mybatis.annotation.Table;
import com.simple.mybatis.annotation.Transient;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 应用配置项
 */
@Getter
@Setter
@Table(name = "config")
public class Config extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

	@Transient
	private Date createTime;
	@Transient
	private Date updateTime;
	@Transient
	private Boolean isDeleted;
}
