package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.activity.domain.ActivityFee;
import com.cyvedex.persistence.CrudMapper;

/**
 * 活动费用
 *
 */
@MyBatisJpaMapper
public interface ActivityFeeMapper extends CrudMapper<ActivityFee> {
    
}
