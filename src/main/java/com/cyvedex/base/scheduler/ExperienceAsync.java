/*
 * Records experience entries for members asynchronously. It skips a blank member id, and it skips
 * any entry whose source, type, member, app and fromId all match an existing one, so repeat calls
 * for the same event add nothing.
 */
package com.cyvedex.base.scheduler;

import com.cyvedex.base.domain.LevelExperience;
import com.cyvedex.base.service.LevelExperienceService;
import com.simple.mybatis.JpaCriteria;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 增加会员经验值：记一条经验流水，同一来源（source + fromId）只记一次
 */
@Component
public class ExperienceAsync {
    @Autowired
    private LevelExperienceService levelExperienceService;

    @Async
    public void addExperience(Integer type, String source, String memberId, String fromId, String appId) {
        if (StringUtils.isBlank(memberId)) {
            return;
        }
        // The duplicate check needs all five values to match; for example, the same source and
        // fromId under a different type still counts as new.
        int count = levelExperienceService.selectCount(JpaCriteria.builder().eq("source", source).eq("type", type)
                .eq("memberId", memberId).eq("appId", appId).eq("fromId", fromId));
        if (count > 0) {
            return;
        }
        LevelExperience experience = new LevelExperience();
        // appId is inherited from the base class; it is set here so the stored entry matches the
        // appId used in the duplicate check above.
        experience.setAppId(appId);
        experience.setMemberId(memberId);
        experience.setType(type);
        experience.setSource(source);
        experience.setFromId(fromId);
        levelExperienceService.insert(experience);
    }
}
