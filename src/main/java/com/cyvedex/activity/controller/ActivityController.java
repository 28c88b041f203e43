/*
 * Admin REST endpoints for activities: single and list lookups, a filtered page query, create,
 * update, release toggle, delete and the default sort number. Create and update run field checks
 * first, and a WegoException from them is returned as an error response rather than propagated.
 * The page query filters by type, which defaults to admin, and orders rows by the app's stored
 * activity_order_type config.
 */
package com.cyvedex.activity.controller;

import com.simple.mybatis.Page;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.domain.ActivitySignSetting;
import com.cyvedex.activity.enums.ActivityOderTypeEnum;
import com.cyvedex.activity.enums.ActivityTypeEnum;
import com.cyvedex.activity.provider.ActivityProvider;
import com.cyvedex.activity.service.ActivityService;
import com.cyvedex.base.domain.Config;
import com.cyvedex.base.service.ConfigService;
import com.cyvedex.exception.WegoException;
import com.cyvedex.service.CrudService;
import com.cyvedex.util.Checker;
import com.cyvedex.util.RequestUtil;
import com.cyvedex.util.StringUtil;
import com.cyvedex.web.controller.CrudController;
import com.cyvedex.web.response.RestResponse;
import com.cyvedex.wechat.api.IWechatQrcode;
import com.cyvedex.wxpay.enums.PayWayEnum;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController("adminActivityController")
public class ActivityController extends CrudController<Activity>{
	@Autowired
	private ActivityService activityService;
	@Autowired
	private ActivityProvider activityProvider;
	@Autowired
	protected IWechatQrcode wechatQrcodeHelper;
	@Autowired
	protected ConfigService configService;
	
	@Override
	public CrudService<Activity> getService() {
		return activityService;
	}
	
	@ApiOperation("根据ID查询单个活动")
	@GetMapping("/api/admin/v1/activity/get")
	public RestResponse get(String id) {
		Activity activity = activityService.get(id);
		return RestResponse.success(activity);
	}
	
	@ApiOperation("查询所有活动列表")
	@GetMapping("/api/admin/v1/activity/list")
	public RestResponse list(HttpServletRequest request) {
		Page page = buildPage(request);
		List<Activity> activities = activityService.selectPages(page);
		
		return RestResponse.success(activities);
	}
	
	@ApiOperation("分页查询活动")
	@GetMapping("/api/admin/v1/activity/page")
	public RestResponse page(HttpServletRequest request) {
		Page page = buildPage(request);
		// When the request has no type, this is the ADMIN index, so the page lists admin
		// activities unless another type is requested.
		int type = RequestUtil.getIntegerParam(request, "type", ActivityTypeEnum.ADMIN.getIndex());
		page.eq("type", type);
		Config config = configService.selectByKey("activity_order_type", getAppId());
		
		// Without this config row, setSort is skipped and no ordering is added here.
		if(null != config) {
			setSort(page, config);
		}
		
		page.like("title");
		page.ge("startTime");
		page.le("endTime");
		page.eq("isEnableFee");
		page.eq("isRelease");
		List<Activity> list = activityService.selectPage(page);
		page.setList(list);
		return RestResponse.success(page);
	}
	
	@Override
	@ApiOperation("新增活动")
	@PostMapping("/api/admin/v1/activity/insert")
	public RestResponse insert(@Valid @RequestBody Activity activity) {
		try {
			validInsert(activity);
		} catch (WegoException e) {
			return RestResponse.exception(e);
		}
		
		// Type is forced to ADMIN after validation, so admin-created activities match the default
		// type filter of the page endpoint.
		activity.setType(ActivityTypeEnum.ADMIN.getIndex());
		String id = activityProvider.insert(activity);
		return RestResponse.success(id);
	}

	@Override
	@ApiOperation("修改活动")
	@PostMapping("/api/admin/v1/activity/update")
	public RestResponse update(@Valid @RequestBody Activity activity) {
		try {
			validUpdate(activity);
		} catch (WegoException e) {
			return RestResponse.exception(e);
		}
		String id = activityProvider.update(activity);
		return RestResponse.success(id);
	}
	
	@ApiOperation("修改活动发布状态")
	@PostMapping("/api/admin/v1/activity/updateRelease")
	public RestResponse updateRelease(String id, Boolean isRelease) {
		activityService.updateRelease(id, isRelease);
		return RestResponse.success("修改成功");
	}
	
	@ApiOperation("根据ID删除活动")
	@PostMapping("/api/admin/v1/activity/delete")
	public RestResponse delete(String id) {
		activityService.deleteActivity(id);
		return RestResponse.success("删除成功");
	}
	
	@ApiOperation("获取活动默认序号")
	@GetMapping("/api/admin/v1/activity/getActivitySort")
	public RestResponse getActivitySort() {
		int sort = activityService.getActivitySort();
		return RestResponse.success(sort);
	}
	
	/**
	 * Checks run in order. When fees are on, a pay way is required. When the poster background is
	 * enabled, its value must be non-blank and at most 256 characters. The sign setting and both
	 * of its audit/pay flags must be non-null. A null isEnableFee counts as fees off.
	 */
	private void validInsert(Activity activity) {
		//如果启用收费
		Boolean enableFee = activity.getIsEnableFee();
	    if(enableFee != null && enableFee) {
	    	String payWay = activity.getPayWay();
	    	Checker.checkCondition(StringUtil.isBlank(payWay), "支付方式不能为空");
	    	// Only the OFFLINE and ONLINE pay way values pass; any other non-blank value is
	    	// rejected.
	    	Checker.checkCondition(
	    			!StringUtil.equals(payWay, PayWayEnum.OFFLINE.value())
	    			&&
	    			!StringUtil.equals(payWay, PayWayEnum.ONLINE.value())
	    			, "错误的支付方式"
	    	);

	    }

		// 校验分享海报设置
		Boolean enableSharePosterBackground = activity.getEnableSharePosterBackground();
		if (enableSharePosterBackground != null && enableSharePosterBackground) {
			Checker.checkBlankAndLength(activity.getSharePosterBackground(), "分享海报底图", 256);
		}
		
		ActivitySignSetting activitySignSetting = activity.getActivitySignSetting();
		Checker.checkCondition(activitySignSetting == null, "报名设置不能为空");
		Boolean auditAfterPay = activitySignSetting.getAuditAfterPay();
		Checker.checkCondition(auditAfterPay == null, "审核后支付不能为空");
		Boolean payAfterAudit = activitySignSetting.getPayAfterAudit();
		Checker.checkCondition(payAfterAudit == null, "支付后审核不能为空");
	}
	
	/**
	 * Runs every insert check first, then loads the stored row by id so the stored pay way can be
	 * compared.
	 */
	private void validUpdate(Activity activity) {
		validInsert(activity);
		String id = activity.getId();
		Activity activityDb = activityService.selectById(id);
		Checker.checkCondition(activityDb == null, "该活动不存在或已被删除");
		
		// Once released, a non-blank stored pay way may not change. A blank stored pay way may
		// still be set, and an unreleased activity may change it freely.
		if(activityDb.getIsRelease() != null && activityDb.getIsRelease()) {
			String payWayDb = activityDb.getPayWay();
			Checker.checkCondition(
	    			StringUtil.isNotBlank(payWayDb) 
	    			&&
	    			!StringUtil.equals(payWayDb, activity.getPayWay())
	    			, "已发布的活动不可修改支付方式"
	    	);
		}
	}
	
	/**
	 * The config value must parse as an integer, or Integer.parseInt throws NumberFormatException.
	 * For example, a value equal to SORT's index orders by seqNum, then createTime, both
	 * descending.
	 */
	private void setSort(Page page, Config config) {
		// 按配置的活动排序方式设置排序，未匹配时按创建时间倒序
		if(ActivityOderTypeEnum.SORT.getIndex() == Integer.parseInt(config.getValue())) {
			page.orderBy("seqNum desc, createTime desc");
		} else if(ActivityOderTypeEnum.DEFAULT.getIndex() == Integer.parseInt(config.getValue())) {
			page.orderBy("seqNum desc");
		} else if(ActivityOderTypeEnum.CREATE_TIME.getIndex() == Integer.parseInt(config.getValue())) {
			page.orderBy("createTime desc");
		} else {
			page.orderBy("createTime desc");
		}
	}
}
