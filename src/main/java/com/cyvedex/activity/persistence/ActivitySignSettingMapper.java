/*
 * Adds one query on top of CrudMapper that selects sign settings for a date string passed in.
 */
package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.activity.domain.ActivitySignSetting;
import com.cyvedex.persistence.CrudMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动报名 - 配置
 *
 */
@MyBatisJpaMapper
public interface ActivitySignSettingMapper extends CrudMapper<ActivitySignSetting> {

    /**
     * The mapped SQL must refer to the parameter as nowDate, because that is how the date is
     * bound.
     */
    List<ActivitySignSetting> selectNowRemaind(@Param("nowDate") String nowDate);

}
