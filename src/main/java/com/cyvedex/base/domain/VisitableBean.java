/*
 * Pairs a visited object with its source type and the visiting member; it has no setters, so the
 * values are fixed at construction.
 */
package com.cyvedex.base.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 请求属性 VISITABLE_TARGET 的值：本次请求浏览的对象
 */
@Getter
@AllArgsConstructor
public class VisitableBean {
	private Visitable target;
	private String sourceType; // VisitSourceTypeEnum
	private String memberId;
}
