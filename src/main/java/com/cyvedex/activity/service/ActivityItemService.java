/*
 * Supplies ActivityItemMapper to BaseService so activity items get the shared CRUD operations,
 * with no other methods here.
 */
package com.cyvedex.activity.service;

import com.cyvedex.activity.domain.ActivityItem;
import com.cyvedex.activity.persistence.ActivityItemMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityItemService extends BaseService<ActivityItem>{

    @Autowired
    private ActivityItemMapper activityItemMapper;

    @Override
    public CrudMapper<ActivityItem> getMapper() {
        return activityItemMapper;
    }

}
