package com.cyvedex.base.domain;

/**
 * 可被浏览的对象：其 @Table 表有 visit_quantity 列，按 id 计数
 */
public interface Visitable {

	/**
	 * The id of the row whose visit_quantity VisitMapper.increaseVisitQuantity raises.
	 */
	String getId();
}
