package com.cyvedex.activity.domain;

import com.cyvedex.domain.BaseDomain;

/**
 * 活动报名推荐票
 */
public class ActivitySignTicket extends BaseDomain{
}
