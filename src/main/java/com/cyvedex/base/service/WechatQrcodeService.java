/*
 * Spring service for WechatQrcode rows that supplies its mapper to BaseService and reports the
 * highest scene id used so far.
 */
package com.cyvedex.base.service;

import com.cyvedex.base.domain.WechatQrcode;
import com.cyvedex.base.persistence.WechatQrcodeMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.simple.mybatis.JpaCriteria;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WechatQrcodeService extends BaseService<WechatQrcode> {
    @Autowired
    private WechatQrcodeMapper wechatQrcodeMapper;

    @Override
    public CrudMapper<WechatQrcode> getMapper() {
        return wechatQrcodeMapper;
    }

    /**
     * 已用的最大场景值，没有则为 0
     */
    public int maxScenceId() {
        // Takes MAX(scene_id) over the whole table with no app filter; e.g. rows with 5 and 12
        // give 12, and an empty table gives null, returned as 0.
        Integer max = select(JpaCriteria.builder().select("MAX(scene_id)"), Integer.class);
        return max == null ? 0 : max;
    }
}
