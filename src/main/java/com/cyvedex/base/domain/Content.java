/*
 * Maps a content row that stores one rich-text body under its base id.
 */
package com.cyvedex.base.domain;

import com.cyvedex.domain.BaseDomain;
import com.simple.mybatis.annotation.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 富文本内容
 */
@Getter
@Setter
@Table(name = "content")
public class Content extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String content;
}
