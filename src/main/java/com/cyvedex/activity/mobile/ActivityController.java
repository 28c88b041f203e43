/*
 * Serves the mobile activity API: paged lists for distributers, sharers, recent, all and signed-up
 * activities, a detail view, a share action that awards points, and a lookup by a list of ids.
 * Each list endpoint builds a Page from the request. It picks a sort from a request parameter or
 * from the app's activity_order_type config through determineOrderBy, then queries
 * ActivityService. It batch-loads tags and fees for the returned ids and attaches them to each
 * Activity before returning the Page. The share endpoint reads the activity's point settings and
 * today's total so the awarded points stay within the daily cap.
 */
package com.cyvedex.activity.mobile;

import com.simple.mybatis.JpaCriteria;
import com.simple.mybatis.Page;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.domain.ActivityFee;
import com.cyvedex.activity.domain.ActivityPointSetting;
import com.cyvedex.activity.domain.ActivityTag;
import com.cyvedex.activity.enums.ActivityOderTypeEnum;
import com.cyvedex.activity.enums.ActivityStatusEnum;
import com.cyvedex.activity.enums.ActivityTypeEnum;
import com.cyvedex.activity.model.response.DistributerActivityWebPageResponse;
import com.cyvedex.activity.service.ActivityFeeService;
import com.cyvedex.activity.service.ActivityPointService;
import com.cyvedex.activity.service.ActivityPointSettingService;
import com.cyvedex.activity.service.ActivityService;
import com.cyvedex.activity.service.ActivityTagService;
import com.cyvedex.base.advice.DateTimeUtil;
import com.cyvedex.base.domain.Config;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.domain.VisitableBean;
import com.cyvedex.base.enums.LevelTypeEnum;
import com.cyvedex.base.enums.SignStatusEnum;
import com.cyvedex.base.enums.VisitSourceTypeEnum;
import com.cyvedex.base.scheduler.ExperienceAsync;
import com.cyvedex.base.service.CategoryService;
import com.cyvedex.base.service.ConfigService;
import com.cyvedex.base.service.SignService;
import com.cyvedex.member.util.SessionUtil;
import com.cyvedex.service.CrudService;
import com.cyvedex.util.IntegerUtil;
import com.cyvedex.util.RequestUtil;
import com.cyvedex.util.StringUtil;
import com.cyvedex.validation.constraints.NotBlankAndLength;
import com.cyvedex.web.controller.CrudController;
import com.cyvedex.web.response.RestResponse;

import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ActivityController extends CrudController<Activity>{

	private final Logger logger = LoggerFactory.getLogger(ActivityController.class);
	
	@Autowired
	private ActivityService activityService;
	
	@Autowired
	private ActivityTagService activityTagService;
	
	@Autowired
	private ActivityFeeService activityFeeService;
	
	@Autowired
	private SignService signService;
	
	@Autowired
	private ExperienceAsync experienceAsync;
	
	@Autowired
	private CategoryService categoryService;
	
	@Autowired
	private ActivityPointSettingService activityPointSettingService;
	
	@Autowired
	private ActivityPointService activityPointService;

	@Autowired
	private ConfigService configService;
	
	/**
	 * Supplies ActivityService as the service the CrudController base works against.
	 */
	@Override
	public CrudService<Activity> getService() {
		return activityService;
	}
	

	@GetMapping("/api/v1/activity/distributer-page")
	public RestResponse distributerActivityPage(String title, String orderByType, HttpServletRequest request) {
		String appId = getAppId();
		// Commission-first is the fallback, and it stays in effect when orderByType is some
		// unrecognised value.
		String orderBy = "af.distributer_commission DESC";
		
		Page page = buildPage(request);
		if(StringUtil.isNotBlank(orderByType)) {
			if(StringUtil.equals(orderByType, "highCommissionFirst")) orderBy = "af.distributer_commission DESC";
			else if(StringUtil.equals(orderByType, "newFirst")) orderBy = "a.create_time DESC";
			else if(StringUtil.equals(orderByType, "default")) orderBy = "a.seq_num DESC, a.create_time DESC";
		} else {
			// The app config is consulted only when no orderByType is given, and when present it
			// replaces the commission default. The "a." alias qualifies columns for the query's
			// activity table, as the af-prefixed commission column shows that query joins fees.
			Config config = configService.selectByKey("activity_order_type", appId);
			if(config != null) {
				String alias = "a.";
				orderBy = determineOrderBy(config, alias);
			}
		}
		
		List<DistributerActivityWebPageResponse> list = activityService.selectDistributerActivityPage(title, orderBy, appId, page);
		page.setList(list);
		return RestResponse.success(page);
	}
	
	@GetMapping("/api/v1/activity/sharer-page")
	public RestResponse sharerActivityPage(String title, String orderByType, HttpServletRequest request) {
		String appId = getAppId();
		String orderBy = "af.sharer_commission DESC";
		
		Page page = buildPage(request);
		if(StringUtil.isNotBlank(orderByType)) {
			if(StringUtil.equals(orderByType, "highCommissionFirst")) orderBy = "af.sharer_commission DESC";
			else if(StringUtil.equals(orderByType, "newFirst")) orderBy = "a.create_time DESC";
			else if(StringUtil.equals(orderByType, "default")) orderBy = "a.seq_num DESC, a.create_time DESC";
		}else {
			Config config = configService.selectByKey("activity_order_type", appId);
			if(config != null) {
				String alias = "a.";
				orderBy = determineOrderBy(config, alias);
			}
		}

		List<DistributerActivityWebPageResponse> list = activityService.selectSharerActivityPage(title, orderBy, appId, page);
		page.setList(list);
		return RestResponse.success(page);
	}
	
	@ApiOperation("近期活动列表")
	@GetMapping("/api/v1/activity/recentPage")
	public RestResponse recentPage(HttpServletRequest request) {
		Page page = buildPage(request);
		// Returns the page of activities enriched with status name, tags and fee; an empty or null
		// result is returned as is.
		List<Activity> list = activityService.getList(page);
		if(list != null && list.size()>0) {
			List<String> idList = new LinkedList<String>();
			for (Activity activity : list) {
				activity.setActivitStatus(ActivityStatusEnum.getNameByIndex(activity.getStatus()));
				idList.add(activity.getId());
			}
			
			// Tags and fees are fetched in one query each for all ids on the page, rather than
			// once per activity.
			List<ActivityTag> tags = activityTagService.selectByActivityIds(idList);
			Map<String,List<ActivityTag>> tagMap = new HashMap<String,List<ActivityTag>>();
			for (ActivityTag at : tags) {
				String activityId = at.getActivityId();
				// Groups tags by activity id, keeping query order within each group.
				if(!tagMap.containsKey(activityId)) {
					tagMap.put(activityId, new LinkedList<ActivityTag>());
				}
				List<ActivityTag> tempList = tagMap.get(activityId);
				tempList.add(at);
			}
			
			List<ActivityFee> fees = activityFeeService.selectByActivityIds(idList);
			Map<String,ActivityFee> feeMap = new HashMap<String,ActivityFee>();
			for (ActivityFee af : fees) {
				// If several fees share an activity id, the later one in the list overwrites the
				// earlier.
				feeMap.put(af.getActivityId(), af);
			}
			
			for (Activity activity : list) {
				activity.setActivitStatus(ActivityStatusEnum.getNameByIndex(activity.getStatus()));
				// An activity with no tags gets null here, not an empty list.
				activity.setActivityTagList(tagMap.get(activity.getId()));
				activity.setActivityFee(feeMap.get(activity.getId()));
			}
		}
		page.setList(list);
		return RestResponse.success(page);
	}
	
	@ApiOperation("所有活动列表")
	@GetMapping("/api/v1/activity/page")
	public RestResponse page(HttpServletRequest request) {
		Page page = buildPage(request);
		// The type filter defaults to the ADMIN activity type when the request has no type
		// parameter.
		int type = RequestUtil.getIntegerParam(request, "type", ActivityTypeEnum.ADMIN.getIndex());
		page.eq("appId").eq("categoryId").eq("type", type).eq("isRelease", true).like("title");
		String startTime = (String) page.get("startTime");
		if(StringUtils.isNotBlank(startTime)) {
			String min = "";
			String max = "";
			// A seven-character value is treated as YYYY-MM and spans day 01 to day 31 of that
			// month. A ten-character value is treated as YYYY-MM-DD and spans that whole day. Any
			// other length adds no time filter.
			if(startTime.length() == 7){
				min = startTime + "-01 00:00:00.000";
				max = startTime + "-31 23:59:59.999";
				page.between("startTime", min, max);
			}else if(startTime.length() == 10){
				min = startTime + " 00:00:00.000";
				max = startTime + " 23:59:59.999";
				page.between("startTime", min, max);
			}
		}	
		// The configured order is applied only if the app has an activity_order_type entry;
		// otherwise the Page keeps whatever ordering it already had.
		Config config = configService.selectByKey("activity_order_type", getAppId());
		if(null != config){
			setSort(page, config);
		}
		List<Activity> list = activityService.selectPage(page);
		if(list != null && list.size()>0) {
			List<String> idList = new LinkedList<String>();
			for (Activity activity : list) {
				idList.add(activity.getId());
			}
			
			List<ActivityTag> tags = activityTagService.selectByActivityIds(idList);
			Map<String,List<ActivityTag>> tagMap = new HashMap<String,List<ActivityTag>>();
			for (ActivityTag at : tags) {
				String activityId = at.getActivityId();
				if(!tagMap.containsKey(activityId)) {
					tagMap.put(activityId, new LinkedList<ActivityTag>());
				}
				List<ActivityTag> tempList = tagMap.get(activityId);
				tempList.add(at);
			}
			
			List<ActivityFee> fees = activityFeeService.selectByActivityIds(idList);
			Map<String,ActivityFee> feeMap = new HashMap<String,ActivityFee>();
			for (ActivityFee af : fees) {
				feeMap.put(af.getActivityId(), af);
			}
			
			for (Activity activity : list) {
				activity.setActivitStatus(ActivityStatusEnum.getNameByIndex(activity.getStatus()));
				activity.setActivityTagList(tagMap.get(activity.getId()));
				activity.setActivityFee(feeMap.get(activity.getId()));
				activity.setStartTimeStr(DateTimeUtil.convertFormat(activity.getStartTime()));
				
				// A configured sign-up count from the service replaces the activity's own signNum
				// only when it is non-null.
				Integer signNum = activityService.getSettingSignNum(activity.getId());
				if(signNum != null){
					activity.setSignNum(signNum);
				}
				
				if(StringUtil.isNotBlank(activity.getCategoryId())){
					// Looks up the category name with one query per activity that has a category
					// id.
					activity.setCategoryStr(categoryService.selectById(activity.getCategoryId()).getName());
				}
			}
		}
		page.setList(list);
		return RestResponse.success(page);
	}
	
	@ApiOperation("分页获取我报名的活动")
	@GetMapping("/api/v1/activity/signActivityPage")
	public RestResponse signActivityPage(Boolean doNotShowPreview, HttpServletRequest request) {
		Page page = buildPage(request);
		// Restricts to the current member's sign-ups of the given type, ADMIN by default.
		int type = RequestUtil.getIntegerParam(request, "type", ActivityTypeEnum.ADMIN.getIndex());
		page.put("type", type);
		String memberId = SessionUtil.getMemberId(request);
		page.put("memberId", memberId);
		
		// A missing doNotShowPreview is treated as false before it is handed to the query.
		if(doNotShowPreview == null) doNotShowPreview = false;
		page.put("doNotShowPreview", doNotShowPreview);
		List<Activity> list = activityService.signActivityPage(page);
		if(list != null && list.size()>0) {
			List<String> idList = new LinkedList<String>();
			for (Activity activity : list) {
				idList.add(activity.getId());
			}
			
			List<ActivityTag> tags = activityTagService.selectByActivityIds(idList);
			Map<String,List<ActivityTag>> tagMap = new HashMap<String,List<ActivityTag>>();
			for (ActivityTag at : tags) {
				String activityId = at.getActivityId();
				if(!tagMap.containsKey(activityId)) {
					tagMap.put(activityId, new LinkedList<ActivityTag>());
				}
				List<ActivityTag> tempList = tagMap.get(activityId);
				tempList.add(at);
			}
			
			List<ActivityFee> fees = activityFeeService.selectByActivityIds(idList);
			Map<String,ActivityFee> feeMap = new HashMap<String,ActivityFee>();
			for (ActivityFee af : fees) {
				feeMap.put(af.getActivityId(), af);
			}
			
			for (Activity activity : list) {
				activity.setActivitStatus(ActivityStatusEnum.getNameByIndex(activity.getStatus()));
				activity.setActivityTagList(tagMap.get(activity.getId()));
				activity.setActivityFee(feeMap.get(activity.getId()));
				activity.setStartTimeStr(DateTimeUtil.convertFormat(activity.getStartTime()));
				
				Integer signNum = activityService.getSettingSignNum(activity.getId());
				if(signNum != null){
					activity.setSignNum(signNum);
				}
			}
		}
		page.setList(list);
		return RestResponse.success(page);
	}
	
	@ApiOperation("活动详情")
	@GetMapping("/api/v1/activity/get")
	public RestResponse get(HttpServletRequest request, String id, @RequestParam(name = "shareMemberId", required = false) String shareMemberId) {
		// Returns one activity with formatted start and end times, and the current member's
		// non-cancelled sign-up if any.
		Activity activity = activityService.getMobile(id);	
		activity.setStartTimeStr(DateTimeUtil.convertFormat(activity.getStartTime()));
		activity.setEndTimeStr(DateTimeUtil.convertFormat(activity.getEndTime()));
		String memberId = SessionUtil.getMemberId(request);
		// Cancelled sign-ups are excluded, so a member who cancelled sees no sign record and sign
		// is null.
		Sign sign = signService.select(JpaCriteria.builder()
				.eq("sourceId", activity.getId())
				.eq("memberId",memberId)
				.ne("status", SignStatusEnum.CANCEL.getIndex())
				);
		activity.setSign(sign);
		
		//记录分享人带来的活动详情浏览影响力
		if(StringUtils.isNotBlank(shareMemberId)) {
			// Credits influence experience to the sharer, not the viewer. The source key combines
			// viewer member id and activity id, for example "m1_a9", so each viewer-activity pair
			// is identified.
			experienceAsync.addExperience(LevelTypeEnum.INFLUENCE.getIndex(), "activity_share_read", shareMemberId, memberId+"_"+id, activity.getAppId());
		}
		
		// Exposes the activity, visit source type and viewer as a request attribute under
		// VISITABLE_TARGET.
		request.setAttribute("VISITABLE_TARGET", new VisitableBean(activity,VisitSourceTypeEnum.ACTIVITY.value(),memberId));
		return RestResponse.success(activity);
	}
	
	@PostMapping("/api/v1/activity/share")
	public RestResponse share(@NotBlankAndLength(message="活动id长度必须在1~32字符之间") String id, HttpServletRequest request) {
		String memberId = SessionUtil.getMemberId(request);
		// Every refusal below still returns success with 0 points and an explanatory message
		// rather than an error response.
		if(StringUtil.isBlank(memberId)) {
			return RestResponse.success(0, "未分享成功，会员未登录");
		}
		
		Activity activity = activityService.selectById(id);
		if(activity == null) {
			return RestResponse.success(0, "未分享成功，该活动不存在");
		}
		ActivityPointSetting activityPoint = activityPointSettingService.selectByActivityId(id);
		// A missing setting or a share point of 0 both mean sharing earns nothing for this
		// activity.
		if(activityPoint == null || IntegerUtil.equals(activityPoint.getSharePoint(), 0)) {
			return RestResponse.success(0, "未分享成功，该活动未开启分享配置");
		}else {
			int maxSharePointPerDay = activityPoint.getMaxSharePointPerDay();
			int sharePoint = activityPoint.getSharePoint();
			int todaySharePoint = activityPointService.sumTodayActivitySharePoint(id, memberId);
			
			// A negative daily cap skips this check. A cap of 0 always refuses, since today's
			// total is at least 0. For example, cap 10 with 10 already earned today is refused.
			if(maxSharePointPerDay >= 0 &&  todaySharePoint >= maxSharePointPerDay) {
				return RestResponse.success(0, "今天已不能继续再获得分享积分");
			}
			// Awards the remaining daily allowance, capped at sharePoint. For example, cap 10,
			// earned 7, sharePoint 5 gives min(3, 5) = 3. With a cap of -1 the full sharePoint is
			// given.
			int point = (maxSharePointPerDay - todaySharePoint);
			// 负数的每日上限表示不限制
			point = (maxSharePointPerDay < 0 || point > sharePoint) ? sharePoint : point;
			
			// 给予用户积分
			int givePoints = activityPointService.giveShareActivityPoint(point, memberId, activity);
			return RestResponse.success(givePoints, "分享成功");
		}
	}
	
	@GetMapping("/api/v1/activity/getIds")
	public RestResponse getIds(String ids) {
		// Expects a comma-separated id list; a null ids parameter makes split throw a
		// NullPointerException.
		String[] activityIds = ids.split(",");
		Page page = new Page();
		page.in("id", activityIds);
		String startTime = (String) page.get("startTime");
		if(StringUtils.isNotBlank(startTime)) {
			String min = "";
			String max = "";
			if(startTime.length() == 7){
				min = startTime + "-01 00:00:00.000";
				max = startTime + "-31 23:59:59.999";
				page.between("startTime", min, max);
			}else if(startTime.length() == 10){
				min = startTime + " 00:00:00.000";
				max = startTime + " 23:59:59.999";
				page.between("startTime", min, max);
			}
		}	
		// The remaining steps mirror page(): apply the configured sort, then enrich each activity
		// with status, tags, fee, start time, sign count and category name.
		Config config = configService.selectByKey("activity_order_type", getAppId());
		if(null != config){
			setSort(page, config);
		}
		
		List<Activity> list = activityService.selectPage(page);
		if(list != null && list.size()>0) {
			List<String> idList = new LinkedList<String>();
			for (Activity activity : list) {
				idList.add(activity.getId());
			}
			
			List<ActivityTag> tags = activityTagService.selectByActivityIds(idList);
			Map<String,List<ActivityTag>> tagMap = new HashMap<String,List<ActivityTag>>();
			for (ActivityTag at : tags) {
				String activityId = at.getActivityId();
				if(!tagMap.containsKey(activityId)) {
					tagMap.put(activityId, new LinkedList<ActivityTag>());
				}
				List<ActivityTag> tempList = tagMap.get(activityId);
				tempList.add(at);
			}
			
			List<ActivityFee> fees = activityFeeService.selectByActivityIds(idList);
			Map<String,ActivityFee> feeMap = new HashMap<String,ActivityFee>();
			for (ActivityFee af : fees) {
				feeMap.put(af.getActivityId(), af);
			}
			
			for (Activity activity : list) {
				activity.setActivitStatus(ActivityStatusEnum.getNameByIndex(activity.getStatus()));
				activity.setActivityTagList(tagMap.get(activity.getId()));
				activity.setActivityFee(feeMap.get(activity.getId()));
				activity.setStartTimeStr(DateTimeUtil.convertFormat(activity.getStartTime()));

				Integer signNum = activityService.getSettingSignNum(activity.getId());
				if(signNum != null){
					activity.setSignNum(signNum);
				}
				
				if(StringUtil.isNotBlank(activity.getCategoryId())){
					activity.setCategoryStr(categoryService.selectById(activity.getCategoryId()).getName());
				}
			}
		}
		page.setList(list);
		return RestResponse.success(page);
	}
	
	/**
	 * Uses an empty alias because the Page's own query orders by unqualified column names.
	 */
	private void setSort(Page page, Config config) {
		String alias = "";
		page.orderBy(determineOrderBy(config, alias));
	}
	
	/**
	 * Builds an ORDER BY fragment from the numeric config value. For example, value SORT with
	 * alias "a." gives "a.seq_num DESC, a.create_time DESC".
	 */
	private String determineOrderBy(Config config, String alias) {
		// Normalises a null alias to "" so "null" is never prefixed onto column names.
		if(StringUtil.isBlank(alias)) alias = "";
		StringBuffer sqlBuffer = new StringBuffer();
		// A non-numeric config value makes parseInt throw NumberFormatException, failing the
		// request.
		int value = Integer.parseInt(config.getValue());
		//按权重排序（手动排序）
		if(IntegerUtil.equals(value, ActivityOderTypeEnum.SORT.getIndex()))
			sqlBuffer.append(alias).append("seq_num DESC, ").append(alias).append("create_time DESC");
		//按活动状态排序（默认排序）
		else if(IntegerUtil.equals(value, ActivityOderTypeEnum.DEFAULT.getIndex()))
			sqlBuffer.append(alias).append("status DESC, ").append(alias).append("create_time DESC");
		//按活动最新发布排序
		else if(IntegerUtil.equals(value, ActivityOderTypeEnum.CREATE_TIME.getIndex()))
			sqlBuffer.append(alias).append("create_time DESC");
		else  //默认,按最新发布排序
			sqlBuffer.append(alias).append("create_time DESC");
		return sqlBuffer.toString();
	}
}
