/*
 * Spring service for CalendarEvent rows that supplies its mapper to BaseService for the inherited
 * CRUD calls and adds a lookup by sourceId.
 */
package com.cyvedex.base.service;

import com.cyvedex.base.domain.CalendarEvent;
import com.cyvedex.base.persistence.CalendarEventMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.simple.mybatis.JpaCriteria;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CalendarEventService extends BaseService<CalendarEvent> {
    @Autowired
    private CalendarEventMapper calendarEventMapper;

    @Override
    public CrudMapper<CalendarEvent> getMapper() {
        return calendarEventMapper;
    }

    /**
     * Uses the inherited select with a single equality filter on sourceId.
     */
    public CalendarEvent selectBySourceId(String sourceId) {
        return select(JpaCriteria.builder().eq("sourceId", sourceId));
    }
}
