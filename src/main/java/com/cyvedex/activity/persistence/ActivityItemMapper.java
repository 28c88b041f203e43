package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.activity.domain.ActivityItem;
import com.cyvedex.persistence.CrudMapper;

/**
 * 活动报名字段
 *
 */
@MyBatisJpaMapper
public interface ActivityItemMapper extends CrudMapper<ActivityItem> {

}
