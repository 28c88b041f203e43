/*
 * Entity mapped to the sharer table. It holds a sharer's display name, and the common fields come
 * from BaseDomain.
 */
package com.cyvedex.share.domain;

import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 推广者，id 与会员 id 相同
 */
@Getter
@Setter
@Table(name = "sharer")
public class Sharer extends BaseDomain {
	private static final long serialVersionUID = -2508733170470941379L;

	private String name; // 推广者名称
}
