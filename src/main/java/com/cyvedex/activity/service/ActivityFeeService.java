/*
 * Handles activity fee records with BaseService CRUD over ActivityFeeMapper, plus lookups by one
 * activity id or by a list of them.
 */
package com.cyvedex.activity.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.domain.ActivityFee;
import com.cyvedex.activity.persistence.ActivityFeeMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityFeeService extends BaseService<ActivityFee>{

    @Autowired
    private ActivityFeeMapper activityFeeMapper;

    @Override
    public CrudMapper<ActivityFee> getMapper() {
        return activityFeeMapper;
    }

    /**
     * A null or empty idList gives null, not an empty list. Otherwise the ids are copied into an
     * array for a single IN query on activityId.
     */
    public List<ActivityFee> selectByActivityIds(List<String> idList) {
        if (idList != null && idList.size() > 0) {
            String[] activityIdArray = new String[idList.size()];
            idList.toArray(activityIdArray);
            return activityFeeMapper.selectList(JpaCriteria.builder().in("activityId", activityIdArray));
        } else {
            return null;
        }
    }

    /**
     * Fetches one fee row for the activity through the mapper's single-result select on
     * activityId.
     */
    public ActivityFee selectByActivityId(String id){
        return activityFeeMapper.select(JpaCriteria.builder().eq("activityId", id));
    }
}
