/*
 * Spring service for Checkin rows that only hands CheckinMapper to BaseService so the inherited
 * CRUD methods can use it.
 */
package com.cyvedex.base.service;

import com.cyvedex.base.domain.Checkin;
import com.cyvedex.base.persistence.CheckinMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CheckinService extends BaseService<Checkin> {
    @Autowired
    private CheckinMapper checkinMapper;

    @Override
    public CrudMapper<Checkin> getMapper() {
        return checkinMapper;
    }
}
