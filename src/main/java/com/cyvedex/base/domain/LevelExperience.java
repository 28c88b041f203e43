/*
 * Maps one experience entry: a member, the experience type, and the source and fromId that
 * identify what earned it.
 */
package com.cyvedex.base.domain;

import com.cyvedex.domain.BaseDomain;
import com.simple.mybatis.annotation.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 经验值流水
 */
@Getter
@Setter
@Table(name = "level_experience")
public class LevelExperience extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String memberId;
	private Integer type; // LevelTypeEnum
	private String source;
	private String fromId;
}
