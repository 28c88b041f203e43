/*
 * Spring service for LevelExperience rows with no logic of its own; it hands LevelExperienceMapper
 * to BaseService, whose inherited methods do the CRUD work.
 */
package com.cyvedex.base.service;

import com.cyvedex.base.domain.LevelExperience;
import com.cyvedex.base.persistence.LevelExperienceMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LevelExperienceService extends BaseService<LevelExperience> {
    @Autowired
    private LevelExperienceMapper levelExperienceMapper;

    @Override
    public CrudMapper<LevelExperience> getMapper() {
        return levelExperienceMapper;
    }
}
