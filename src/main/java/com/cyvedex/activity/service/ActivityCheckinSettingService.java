/*
 * Gives check-in settings the shared BaseService CRUD operations by supplying CheckinSettingMapper
 * as the mapper, with no queries of its own.
 */
package com.cyvedex.activity.service;

import com.cyvedex.base.domain.CheckinSetting;
import com.cyvedex.base.persistence.CheckinSettingMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityCheckinSettingService extends BaseService<CheckinSetting>{
    @Autowired
    private CheckinSettingMapper activityCheckinSettingMapper;

    @Override
    public CrudMapper<CheckinSetting> getMapper() {
        return activityCheckinSettingMapper;
    }
}
