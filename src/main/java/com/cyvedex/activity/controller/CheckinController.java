/*
 * Streams mini program codes as PNG images for the admin check-in pages. Each of the three
 * endpoints looks up the check-in setting by id and checks it exists. It then requests a code
 * whose scene is that id and whose path picks the code, mobile or airborne check-in page. The
 * image is written straight to the HTTP response.
 */
package com.cyvedex.activity.controller;

import com.cyvedex.base.domain.Checkin;
import com.cyvedex.base.domain.CheckinSetting;
import com.cyvedex.base.service.CheckinService;
import com.cyvedex.base.service.CheckinSettingService;
import com.cyvedex.exception.WegoException;
import com.cyvedex.service.CrudService;
import com.cyvedex.util.Checker;
import com.cyvedex.web.controller.CrudController;
import com.cyvedex.wx.token.SmallProgramUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("ActivityCheckinController")
@RequestMapping("/api/admin/v1/checkin")
public class CheckinController extends CrudController<Checkin> {
    @Autowired
    private CheckinService checkinService;
	@Autowired
	private CheckinSettingService checkinSettingService;

    private static final Logger logger = LoggerFactory.getLogger(CheckinController.class);

    @Override
    public CrudService<Checkin> getService() {
        return checkinService;
    }

    @GetMapping("/getCodeCheckinQRcode")
    public void getCodeCheckinQRCode(String checkinSettingId, HttpServletResponse response) {
        CheckinSetting checkinSetting = checkinSettingService.selectById(checkinSettingId);
        // Guards against an unknown setting id before any code is requested.
        Checker.checkNull(checkinSetting,"签到设置");
        createQRCodeAndResponse(checkinSettingId,"pagesCommon/activity/check/code/index",response);
    }

    @GetMapping("/getMobileCheckQRCode")
    public void getMobileCheckQRCode(String checkinSettingId, HttpServletResponse response) {
        CheckinSetting checkinSetting = checkinSettingService.selectById(checkinSettingId);
        Checker.checkNull(checkinSetting,"签到设置");
        createQRCodeAndResponse(checkinSettingId,"pagesCommon/activity/check/mobile/index",response);
    }

    @GetMapping("/getAirborneQRCode")
    public void getAirborneQRCode(String checkinSettingId, HttpServletResponse response) {
        CheckinSetting checkinSetting = checkinSettingService.selectById(checkinSettingId);
        Checker.checkNull(checkinSetting,"签到设置");
        createQRCodeAndResponse(checkinSettingId,"pagesCommon/activity/check/airborne/index",response);
    }

    /**
     * The scene carries the check-in setting id to the opened page, and the code is built for the
     * current app id. An IOException from generating or writing the image is logged and rethrown
     * as WegoException. Bytes already written to the response stream stay sent.
     */
    private void createQRCodeAndResponse(String scene, String path, HttpServletResponse response) {
        try {
            BufferedImage wxMiniCodeBuffer = SmallProgramUtil.getSmallProgramCode(getAppId(), path, scene);
            ImageIO.write(wxMiniCodeBuffer,"png",response.getOutputStream());
        } catch (IOException e) {
            logger.error("生成小程序码失败",e);
            throw new WegoException("生成小程序码失败");
        }
    }
}
