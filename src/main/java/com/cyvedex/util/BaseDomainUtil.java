/*
 * Fills the shared audit fields of a BaseDomain before it is saved, keeping id, createTime and
 * isDeleted when they are already set.
 */
package com.cyvedex.util;

import com.cyvedex.domain.BaseDomain;
import com.cyvedex.web.util.GuidGenerator;

import java.util.Date;

public class BaseDomainUtil {

    /** 填充基础字段：没有 id 时生成，应用 id，创建与更新时间，未删除 */
    public static void initBaseDomain(BaseDomain domain, String appId) {
        // One timestamp serves both times, so a new record gets equal createTime and updateTime.
        Date now = new Date();
        if (domain.getId() == null) {
            domain.setId(GuidGenerator.generate());
        }
        // appId and updateTime are overwritten on every call, unlike the fields guarded by null
        // checks.
        domain.setAppId(appId);
        if (domain.getCreateTime() == null) {
            domain.setCreateTime(now);
        }
        domain.setUpdateTime(now);
        if (domain.getIsDeleted() == null) {
            domain.setIsDeleted(false);
        }
    }
}
