/*
 * Serves zip archives of activity sign-up files to admins. The download endpoint returns a named
 * archive directly when given an id. Otherwise it reuses the archive found by findZipByNow, or
 * refuses while a Redis flag says a packing job has started, or hands the activity to the
 * component to build one. The page endpoint lists an activity's archives newest first and prepends
 * an unsaved placeholder row when the newest archive is not from today.
 */
package com.cyvedex.activity.controller;

import com.simple.mybatis.Page;
import com.cyvedex.activity.component.ActivitySignFileComponent;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.domain.ActivitySignFile;
import com.cyvedex.activity.service.ActivityService;
import com.cyvedex.activity.service.ActivitySignFileService;
import com.cyvedex.base.advice.DateTimeUtil;
import com.cyvedex.redis.SimpleRedisTemplate;
import com.cyvedex.service.CrudService;
import com.cyvedex.util.BaseDomainUtil;
import com.cyvedex.util.Shift;
import com.cyvedex.util.StringUtil;
import com.cyvedex.web.controller.CrudController;
import com.cyvedex.web.response.RestResponse;
import com.cyvedex.web.util.ParamUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ActivitySignFileController extends CrudController<ActivitySignFile> {
	@Autowired
	private ActivitySignFileService activitySignFileService;
    @Autowired
    private ActivityService activityService;
    @Autowired
    private SimpleRedisTemplate simpleRedisTemplate;
    @Autowired
    private ActivitySignFileComponent activitySignFileComponent;


	@Override
    public CrudService<ActivitySignFile> getService() {
        return activitySignFileService;
    }

    @GetMapping("/api/admin/v1/activitySignFile/batchDownloadSignFile")
    public RestResponse batchDownloadSignFile2(String activityId, String id) {
        // 下载折叠文件
        if(StringUtil.isNotBlank(id)){
            return RestResponse.success(activitySignFileService.selectById(id));
        }
        Activity activity = activityService.selectById(activityId);
        Shift.throwsIfNull(activity, "找不到活动");

        ActivitySignFile activitySignFile = activitySignFileService.findZipByNow(activityId);
        if (null != activitySignFile) {
            return RestResponse.success(activitySignFile);
        }

        // The key zip_<activityId> holding "start" blocks a new job; any other value, or no key,
        // lets packing begin. This method only reads the flag.
        String status = simpleRedisTemplate.getString("zip_" + activityId);
        if (StringUtil.isNotBlank(status) && StringUtil.equals("start", status)) {
            return RestResponse.error("当前活动已有打包任务");
        }
        activitySignFileComponent.zip2(activityId);

        // Packing is reported through an error response even though it was started, so callers get
        // a non-success reply until a later call finds a finished archive.
        return RestResponse.error("开始打包...");
    }

    /**
     * Follows the same steps as batchDownloadSignFile2 but starts the job with zip instead of
     * zip2.
     */
    public RestResponse batchDownloadSignFile(String activityId, String id) {
	    // 下载折叠文件
        if(StringUtil.isNotBlank(id)){
            return RestResponse.success(activitySignFileService.selectById(id));
        }
    	Activity activity = activityService.selectById(activityId);
        Shift.throwsIfNull(activity, "找不到活动");

        ActivitySignFile activitySignFile = activitySignFileService.findZipByNow(activityId);
        if (null != activitySignFile) {
            return RestResponse.success(activitySignFile);
        }

        String status = simpleRedisTemplate.getString("zip_" + activityId);
        if (StringUtil.isNotBlank(status) && StringUtil.equals("start", status)) {
            return RestResponse.error("当前活动已有打包任务");
        }
        activitySignFileComponent.zip(activityId);

        return RestResponse.error("开始打包...");
    }

    @GetMapping("/api/admin/v1/activitySignFile/page")
    public RestResponse get(HttpServletRequest request) {
        Page page = buildPage(request);
        page.eq("activityId");
        page.orderBy("createTime desc");
        List<ActivitySignFile> list = activitySignFileService.selectPage(page);
        // With no archives, a placeholder with a null id and the requested activity id becomes the
        // only row, so the page list is never empty.
        if (null == list || list.size() == 0) {
            List<ActivitySignFile> newList = new LinkedList<>(list);
            ActivitySignFile empty = new ActivitySignFile();
            BaseDomainUtil.initBaseDomain(empty, getAppId());
            empty.setActivityId(ParamUtils.getString(request, "activityId"));
            empty.setId(null);
            newList.add(0, empty);
            page.setList(newList);
            return RestResponse.success(page);
        }
        page.setList(list);

        List<ActivitySignFile> newList = new LinkedList<>(list);

        // 取第一条记录的创建时间
        Date first = newList.get(0).getCreateTime();
        Date now = new Date();
        // Dates are compared as yyyy-MM-dd strings, so only the calendar day matters. For example,
        // a newest archive made at 23:59 yesterday differs from today's string and gets the
        // placeholder.
        String from = DateTimeUtil.format(first, "yyyy-MM-dd");
        String to = DateTimeUtil.format(now, "yyyy-MM-dd");
        if (StringUtil.equals(from, to)) {
            return RestResponse.success(page);
        }

        ActivitySignFile empty = new ActivitySignFile();
        BaseDomainUtil.initBaseDomain(empty, getAppId());
        empty.setActivityId(ParamUtils.getString(request, "activityId"));
        empty.setId(null);
        // The placeholder goes at index 0, ahead of the newest record, and replaces the list set
        // earlier; the page totals are left unchanged.
        newList.add(0, empty);
        page.setList(newList);

        return RestResponse.success(page);
    }
}
