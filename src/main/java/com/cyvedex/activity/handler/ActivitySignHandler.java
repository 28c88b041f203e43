package com.cyvedex.activity.handler;

import com.simple.mybatis.Bootmap;
import com.cyvedex.base.domain.Sign;

/**
 * 活动报名处理器
 */
public interface ActivitySignHandler {

    /**
     * 处理报名
     */
    void sign(Sign sign, Bootmap params);

    /**
     * 处理问卷答案
     */
    void setSurveyAnswer(Sign sign, Bootmap params);
}
