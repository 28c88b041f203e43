/*
 * Maps a category row that holds only a name beyond the inherited base fields.
 */
package com.cyvedex.base.domain;

import com.cyvedex.domain.BaseDomain;
import com.simple.mybatis.annotation.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 分类
 */
@Getter
@Setter
@Table(name = "category")
public class Category extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String name;
}
