package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.activity.domain.ActivityPointSetting;
import com.cyvedex.persistence.CrudMapper;

/**
 * 活动积分设置
 **/
@MyBatisJpaMapper
public interface ActivityPointSettingMapper extends CrudMapper<ActivityPointSetting> {

}
