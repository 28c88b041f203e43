/*
 * Creates, edits, reads and deletes activities together with the rows tied to them: sign-up
 * setting, fee, point setting, sign-up form fields, tags, body content, check-in times, QR codes
 * and a calendar event. insertActivity and updateActivity each write the activity and its
 * dependents inside one transaction, and get and getMobile put those rows back together into a
 * single Activity for the admin and mobile views. An activity's status comes from comparing the
 * current time with its own start and end and with its sign-up window, in changeActivityStatus.
 * updateActivity, updateRelease and the batch updateActivityStatus all call it. The remaining
 * methods hand paged queries to ActivityMapper or change single fields.
 */
package com.cyvedex.activity.service;

import com.simple.mybatis.JpaCriteria;
import com.simple.mybatis.Page;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.domain.ActivityFee;
import com.cyvedex.activity.domain.ActivityPointSetting;
import com.cyvedex.activity.domain.ActivitySignSetting;
import com.cyvedex.activity.domain.ActivityTag;
import com.cyvedex.activity.enums.ActivityComboPayPolicyEnum;
import com.cyvedex.activity.enums.ActivityStatusEnum;
import com.cyvedex.activity.model.response.DistributerActivityWebPageResponse;
import com.cyvedex.activity.persistence.ActivityMapper;
import com.cyvedex.activity.persistence.ActivitySignMapper;
import com.cyvedex.activity.persistence.ActivitySignSettingMapper;
import com.cyvedex.activity.persistence.ActivityTagMapper;
import com.cyvedex.base.domain.CalendarEvent;
import com.cyvedex.base.domain.CheckinSetting;
import com.cyvedex.base.domain.CheckinTime;
import com.cyvedex.base.domain.Content;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.domain.SignDataSetting;
import com.cyvedex.base.domain.WechatQrcode;
import com.cyvedex.base.enums.SignStatusEnum;
import com.cyvedex.base.enums.SourceTypeEnum;
import com.cyvedex.base.service.CalendarEventService;
import com.cyvedex.base.service.CheckinSettingService;
import com.cyvedex.base.service.ConfigService;
import com.cyvedex.base.service.ContentService;
import com.cyvedex.base.service.SignDataSettingService;
import com.cyvedex.base.service.SignService;
import com.cyvedex.base.service.WechatQrcodeService;
import com.cyvedex.member.domain.MemberCalendarEvent;
import com.cyvedex.member.service.impl.MemberCalendarEventService;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.Checker;
import com.cyvedex.util.Shift;
import com.cyvedex.util.StringUtil;
import com.cyvedex.web.AuthenticationUser;
import com.cyvedex.web.util.GuidGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service built on BaseService. The inherited insert, update, selectById and updateDelete
 * calls used below all run against the mapper that getMapper returns.
 */
@Service
public class ActivityService extends BaseService<Activity>{
    @Autowired
    private CalendarEventService calendarEventService;
    @Autowired
    private MemberCalendarEventService memberCalendarEventService;
    @Autowired 
    private ActivityMapper activityMapper;
    @Autowired
    private ActivitySignSettingService activitySignSettingService;
    @Autowired
    private ActivityFeeService activityFeeService;
    @Autowired
    private ActivityPointSettingService activityPointSettingService;
    /**
     * The generic check-in setting service; its rows are linked to an activity through their
     * sourceId column.
     */
    @Autowired
    private CheckinSettingService activityCheckinSettingService;
    @Autowired
    private SignDataSettingService signDataSettingService;
    @Autowired
    private ActivityTagService activityTagService;
    @Autowired
    private ActivityTagMapper activityTagMapper;
    @Autowired
    private ContentService contentService;
    /**
     * Supplies the id of the current user, which insertActivity records as the creator.
     */
    @Autowired
    protected AuthenticationUser authenticationUser;
    @Autowired
    protected ActivitySignSettingMapper activitySignSettingMapper;
    @Autowired
    protected WechatQrcodeService wechatQrcodeService;
    @Autowired
    protected ConfigService configService;
    @Autowired
    protected ActivitySignMapper activitySignMapper;
    @Autowired
    private SignService signService;
	/**
	 * Points BaseService's generic CRUD operations (the super.* calls in this class) at the
	 * activity table.
	 */
	@Override
	public CrudMapper<Activity> getMapper() {
		return activityMapper;
	}
    
    private static final Logger logger = LoggerFactory.getLogger(ActivityService.class);
    /**
     * The caller must already have set the activity id, because this method reuses it and never
     * generates one. Each dependent row gets a fresh GUID and is stamped with that id. Everything
     * is written in one transaction, so a failure in any insert rolls the whole activity back.
     * Returns the activity id.
     */
    @Transactional
    public String insertActivity(Activity activity,
            List<WechatQrcode> wechatQrcodeList,
            List<CheckinSetting> checkinSettingList) {
        String activityId = activity.getId();
        activity.setId(activityId);
        // The creator is whoever is logged in when the activity is created.
        activity.setCreateBy(authenticationUser.getUserId());
        // A new activity starts unreleased in PREVIEW; changeActivityStatus recomputes the status
        // only after it is released.
        activity.setIsRelease(false);
        activity.setStatus(ActivityStatusEnum.PREVIEW.getIndex());
        ActivitySignSetting activitySignSetting = activity.getActivitySignSetting();
        if(activitySignSetting != null) {
            // The sign-up setting points both activityId and activityItemId at the activity, and
            // both sign-up counters start at zero.
            activitySignSetting.setId(GuidGenerator.generate());
            activitySignSetting.setActivityId(activityId);
            activitySignSetting.setActivityItemId(activityId);
            activitySignSetting.setPreSignNum(0);
            activitySignSetting.setSignNum(0);
        }
        // A fee row is always inserted. When fees are disabled it is a placeholder holding only an
        // id and the activity id, so later lookups by activityId still find one.
        ActivityFee activityFee = new ActivityFee();
        activityFee.setId(GuidGenerator.generate());
        activityFee.setActivityId(activityId);
        if(activity.getIsEnableFee()) {
            // When fees are enabled, the caller's fee object replaces the placeholder and is given
            // a new id, whatever id it carried before.
            activityFee = activity.getActivityFee();
            activityFee.setId(GuidGenerator.generate());
            activityFee.setActivityId(activityId);

            Integer point = activityFee.getPoint();
            // A missing point value becomes 0, and the combo pay policy is left as sent. The
            // policy is defaulted and checked only when a point value is given.
            if(point == null){
                activityFee.setPoint(0);
            } else {
                String comboPayPolicy = activityFee.getComboPayPolicy();
                if(StringUtil.isBlank(comboPayPolicy)){
                    comboPayPolicy = ActivityComboPayPolicyEnum.ALL.value();
                }

				// Turns the policy string into an enum constant and has Checker.checkInRange test
				// it against all the enum's values, with an error message for the failing case.
				Checker.checkInRange(ActivityComboPayPolicyEnum.get(comboPayPolicy), ActivityComboPayPolicyEnum.values(),
						"错误的组合支付策略");

                activityFee.setComboPayPolicy(comboPayPolicy);
            }

            // Optional commission, sharer point and audit settings default to 0, 0 and false, so
            // the stored fee has no nulls in them.
            Integer distributerCommission = activityFee.getDistributerCommission();
            if(distributerCommission == null){
				activityFee.setDistributerCommission(0);
			}

			Integer sharerPoint = activityFee.getSharerPoint();
			if (sharerPoint == null) {
				activityFee.setSharerPoint(0);
			}

			Boolean distributerCommissionNeedAudit = activityFee.getDistributerCommissionNeedAudit();
			if (distributerCommissionNeedAudit == null) {
				activityFee.setDistributerCommissionNeedAudit(false);
			}

        }
        // The fee goes in before the activity row, but within the same transaction.
        activityFeeService.insert(activityFee);
        
        ActivityPointSetting activityPointSetting = activity.getActivityPointSetting();
        if(activityPointSetting != null) {
            activityPointSettingService.insertByActivity(activityPointSetting, activityId); 
		}
			
        // Sign-up form fields and tags only receive ids and owner links here; they are
        // batch-inserted after the activity row.
        List<SignDataSetting> signDataList = activity.getSignDataSettingList();
        if(signDataList != null && signDataList.size() > 0) {
            for(SignDataSetting signDataSetting : signDataList) {
                signDataSetting.setId(GuidGenerator.generate());
                signDataSetting.setSourceId(activityId);
                signDataSetting.setSourceType(SourceTypeEnum.ACTIVITY.getIndex());
            }
        }
        
        List<ActivityTag> activityTagList = activity.getActivityTagList();
        if(activityTagList != null && activityTagList.size() > 0) {
            for(ActivityTag activityTag : activityTagList) {
                activityTag.setId(GuidGenerator.generate());
                activityTag.setActivityId(activityId);
            }
        }
        
        // The body text lives in its own Content row. Its id is copied into the activity's
        // contentId before the activity row is inserted.
        Content content = new Content();
        content.setId(GuidGenerator.generate());
        content.setContent(activity.getContent());
        contentService.insert(content);
        activity.setContentId(content.getId());
        // The calendar event copies the activity's title, description, place and times. Its
        // reminder title and text come from the sign-up setting.
        CalendarEvent calendarEvent = new CalendarEvent();
        calendarEvent.setSourceId(activity.getId());
        calendarEvent.setSourceType(SourceTypeEnum.ACTIVITY.getIndex());
        calendarEvent.setTitle(activity.getTitle());
        calendarEvent.setInfo(activity.getInfo());
        calendarEvent.setPlace(activity.getPlace());
        calendarEvent.setAddress(activity.getAddress());
        calendarEvent.setStartTime(activity.getStartTime());
        calendarEvent.setEndTime(activity.getEndTime());
        calendarEvent.setRemaindTitle(activitySignSetting.getRemaindTitle());
        calendarEvent.setRemaindInfo(activitySignSetting.getRemaindInfo());
        // The activity row is inserted first, then the rows that point to it.
        super.insert(activity);
        activitySignSettingService.insert(activitySignSetting);
        wechatQrcodeService.insertBatch(wechatQrcodeList);
        activityTagService.insertBatch(activityTagList);
        activityCheckinSettingService.insertBatch(checkinSettingList);
        signDataSettingService.insertBatch(signDataList);
        
        calendarEventService.insert(calendarEvent);
        return activityId;
    }

    /**
     * Updates content and sign-up setting in place, then recomputes the status when the activity
     * is released, and then writes the activity row. After that it reconciles check-in settings
     * and form fields with the stored rows, replaces the tags, fills in defaults and updates the
     * fee, and inserts or updates the point setting. Last, it copies the changes into the calendar
     * event and the member reminders built from it. Runs in one transaction and returns the
     * activity id.
     */
    @Transactional
    public String updateActivity(Activity activity, Map<String, WechatQrcode> qrcodeMap,
            List<CheckinSetting> checkinSettingList) {
        String activityId = activity.getId();
        Content content = new Content();
        // The existing content row is found through the activity's contentId; no new Content row
        // is created.
        content.setId(activity.getContentId());
        content.setContent(activity.getContent());
        contentService.updateSelective(content);
        ActivitySignSetting activitySignSetting = activity.getActivitySignSetting();
        activitySignSettingService.updateSelective(activitySignSetting);

        // When the caller sends no status, PREVIEW is used. For a released activity,
        // changeActivityStatus then replaces it with a value based on the current time.
        if(activity.getStatus() == null) {
            activity.setStatus(ActivityStatusEnum.PREVIEW.getIndex());
        }
        if(activity.getIsRelease()) {
            changeActivityStatus(activity, activitySignSetting);
        }
        super.update(activity);
        // Stored check-in rows are keyed by id. An incoming row whose id is in qrcodeMap counts as
        // new and is inserted with its QR code. Any other incoming row is updated and removed from
        // the map, and rows still left in the map are deleted. Example: stored {a, b}, incoming a
        // (no QR) and c (in qrcodeMap) gives c inserted, a updated, b deleted.
        if(activity.getIsEnableCheckin()) {
            List<CheckinSetting> localLists = activityCheckinSettingService
                    .selectList(JpaCriteria.builder().eq("sourceId", activityId));
            Map<String, CheckinSetting> localMaps = new HashMap<>();
            for (CheckinSetting checkinSetting : localLists) {
                localMaps.put(checkinSetting.getId(), checkinSetting);
            }
            CheckinSetting activityCheckinSetting = activity.getActivityCheckinSetting();
            // When the activity carries no check-in setting the loop is skipped, so every stored
            // check-in row for it ends up in the delete pass.
            if(activityCheckinSetting != null) {
                for (CheckinSetting checkinSetting : checkinSettingList) {
                    String id = checkinSetting.getId();
                    WechatQrcode wechatQrcode = qrcodeMap.get(id);
                    if(wechatQrcode != null) {
                        activityCheckinSettingService.insert(checkinSetting);
                        wechatQrcodeService.insert(wechatQrcode);
                    }else {
                        activityCheckinSettingService.updateSelective(checkinSetting);
                        localMaps.remove(id);
                    }
                }
            }
            for (String id : localMaps.keySet()) {
                activityCheckinSettingService.deleteById(id);
            }
        }
        // Form-field reconciliation: a blank id means a new field, which is inserted. An id that
        // is already stored is updated and removed from the map. An id that is not stored is
        // ignored. Stored ids that were not resubmitted are removed through updateDelete. Example:
        // stored {x, y}, incoming x and one blank-id field gives x updated, new field inserted, y
        // deleted.
        List<SignDataSetting> signDataList = activity.getSignDataSettingList();
        List<SignDataSetting> localList = signDataSettingService
                .selectList(JpaCriteria.builder().eq("sourceId", activityId));
        Map<String, SignDataSetting> localMap = new HashMap<>();
        for (SignDataSetting signDataSetting : localList) {
            localMap.put(signDataSetting.getId(), signDataSetting);
        }
        for (SignDataSetting signDataSetting : signDataList) {
            String id = signDataSetting.getId();
            if(StringUtils.isBlank(id)) {
                signDataSetting.setId(GuidGenerator.generate());
                signDataSetting.setSourceId(activityId);
                signDataSetting.setSourceType(SourceTypeEnum.ACTIVITY.getIndex());
                signDataSettingService.insert(signDataSetting);
            }else{
                if(localMap.containsKey(id)) {
                    signDataSettingService.updateSelective(signDataSetting);
                    localMap.remove(id);
                }
            }
        }
        for (String id : localMap.keySet()) {
            signDataSettingService.updateDelete(id);
        }
        List<ActivityTag> activityTagList = activity.getActivityTagList();
        // Tags are replaced as a whole: every tag row for the activity is deleted, and the
        // incoming list is inserted again under new ids.
        activityTagService.delete(JpaCriteria.builder().eq("activityId", activityId));
        for (ActivityTag activityTag : activityTagList) {
            activityTag.setId(GuidGenerator.generate());
            activityTag.setActivityId(activityId);
        }
        activityTagService.insertBatch(activityTagList);

        // Fee defaults: point 0, and when a point is set but the policy is blank, the policy
        // becomes ALL. The other commission, point and audit fields default to 0 or false before
        // the update.
        ActivityFee activityFee = activity.getActivityFee();
        Integer point = activityFee.getPoint();
        if(point == null){
            activityFee.setPoint(0);
        } else {
            String comboPayPolicy = activityFee.getComboPayPolicy();
            if(StringUtil.isBlank(comboPayPolicy)){
                activityFee.setComboPayPolicy(ActivityComboPayPolicyEnum.ALL.value());
            }
        }

		Integer distributerCommission = activityFee.getDistributerCommission();
		if (distributerCommission == null) {
			activityFee.setDistributerCommission(0);
		}

		Boolean distributerCommissionNeedAudit = activityFee.getDistributerCommissionNeedAudit();
		if (distributerCommissionNeedAudit == null) {
			activityFee.setDistributerCommissionNeedAudit(false);
		}

		Integer sharerPoint = activityFee.getSharerPoint();
		if (sharerPoint == null) {
			activityFee.setSharerPoint(0);
		}

		Integer sharerCommission = activityFee.getSharerCommission();
		if (sharerCommission == null) {
			activityFee.setSharerCommission(0);
		}

		Boolean sharerCommissionNeedAudit = activityFee.getSharerCommissionNeedAudit();
		if (sharerCommissionNeedAudit == null) {
			activityFee.setSharerCommissionNeedAudit(false);
		}

        activityFeeService.updateSelective(activityFee);
        ActivityPointSetting activityPointSetting = activity.getActivityPointSetting();
        // A point setting with no id is inserted for this activity; one with an id updates the
        // existing row.
        if(activityPointSetting != null) {
            if(StringUtil.isBlank(activityPointSetting.getId())) {
                activityPointSettingService.insertByActivity(activityPointSetting, activityId);
            }else {
                activityPointSettingService.updateByActivity(activityPointSetting);
            }
        }
        
        // Only an existing calendar event is updated. Every member subscription to it then gets
        // the new reminder time and the SMS, WeChat and WeChat template reminder flags from the
        // sign-up setting.
        CalendarEvent calendarEvent = calendarEventService.selectBySourceId(activity.getId());
        if(calendarEvent != null) {
            calendarEvent.setTitle(activity.getTitle());
            calendarEvent.setInfo(activity.getInfo());
            calendarEvent.setPlace(activity.getPlace());
            calendarEvent.setAddress(activity.getAddress());
            calendarEvent.setStartTime(activity.getStartTime());
            calendarEvent.setEndTime(activity.getEndTime());
            calendarEvent.setRemaindTitle(activitySignSetting.getRemaindTitle());
            calendarEvent.setRemaindInfo(activitySignSetting.getRemaindInfo());
            calendarEventService.updateSelective(calendarEvent);
            
           List<MemberCalendarEvent> list =  memberCalendarEventService.selectList(JpaCriteria.builder().eq("calendarEventId", calendarEvent.getId()));
           for(MemberCalendarEvent memberCalendarEvent : list) {
               memberCalendarEvent.setRemaindTime(activitySignSetting.getRemaindTime());
               memberCalendarEvent.setIsEnableSmsRemind(activitySignSetting.getIsEnableSmsRemind());
               memberCalendarEvent.setIsEnableWxRemind(activitySignSetting.getIsEnableWxRemind());
               memberCalendarEvent.setIsEnableWxTemplateRemind(activitySignSetting.getIsEnableWxTemplateRemind());
               memberCalendarEventService.updateSelective(memberCalendarEvent);
           }
        }
        return activityId;
    }
    
    /**
     * Builds the admin view of an activity from its row plus each dependent table, looking each
     * one up by the activity id. Tags come from the tag mapper's selectTagList.
     */
    public Activity get(String id) {
        Activity activity = super.selectById(id);
        Content content = contentService.selectById(activity.getContentId());
        if(content != null) {
            activity.setContent(content.getContent());
        }
        List<SignDataSetting> signDataList = signDataSettingService
                .selectList(JpaCriteria.builder().eq("sourceId", id).orderBy("sort"));
        activity.setSignDataSettingList(signDataList);
        List<ActivityTag> activityTagList = activityTagMapper.selectTagList(id);
        activity.setActivityTagList(activityTagList);
        ActivityFee activityFee = activityFeeService.select(JpaCriteria.builder().eq("activityId", id));
        activity.setActivityFee(activityFee);
        List<CheckinSetting> activityCheckinSettingLists = activityCheckinSettingService
                .selectList(JpaCriteria.builder().eq("sourceId", id));
        // Check-in is stored as one row per time slot. The first row is copied as the shared
        // setting, and every row adds its times and QR url to checkinTimeList. Example: three
        // stored rows give one CheckinSetting with three CheckinTime entries. With no rows, no
        // check-in setting is attached.
        if(activityCheckinSettingLists != null && activityCheckinSettingLists.size() > 0) {
            CheckinSetting activityCheckinSetting = new CheckinSetting();
            BeanUtils.copyProperties(activityCheckinSettingLists.get(0), activityCheckinSetting);
        
            List<CheckinTime> checkinTimeList = new ArrayList<>();
            for (CheckinSetting checkinSetting : activityCheckinSettingLists) {
                CheckinTime checkinTime = new CheckinTime();
                checkinTime.setCheckinSettingId(checkinSetting.getId());
                checkinTime.setCheckinStartTime(checkinSetting.getCheckinStartTime());
                checkinTime.setCheckinLateTime(checkinSetting.getCheckinLateTime());
                checkinTime.setCheckinEndTime(checkinSetting.getCheckinEndTime());
                checkinTime.setCheckinQrcodeUrl(checkinSetting.getCheckinQrcodeUrl());
                checkinTimeList.add(checkinTime);
            }
            activityCheckinSetting.setCheckinTimeList(checkinTimeList);
            activity.setActivityCheckinSetting(activityCheckinSetting);
        }
        ActivitySignSetting activitySignSetting = activitySignSettingService.select(JpaCriteria.builder().eq("activityId", id));
        
        activity.setActivitySignSetting(activitySignSetting);
        ActivityPointSetting pointSetting = activityPointSettingService.selectByActivityId(id);
        activity.setActivityPointSetting(pointSetting);
        
        return activity;
    }
    
    /**
     * Mobile view, limited to the current app. A missing or soft-deleted activity is rejected
     * through Shift.throwsIfInvalid. It adds a readable status name, only the form fields marked
     * for sign-up display, the fee only when fees are enabled, and the sign-up display data.
     */
    public Activity getMobile(String id) {
        Activity activity = activityMapper.selectActivityById(id, getAppId());
		Shift.throwsIfInvalid(activity == null || activity.getIsDeleted(), "活动不存在");
        activity.setActivitStatus(ActivityStatusEnum.getNameByIndex(activity.getStatus()));
        Content content = contentService.selectById(activity.getContentId());
        if(content != null) {
            activity.setContent(content.getContent());
        }
        List<ActivityTag> activityTagList = activityTagMapper.selectTagList(id);
        activity.setActivityTagList(activityTagList);
        
        List<SignDataSetting> signDataList = signDataSettingService
                .selectList(JpaCriteria.builder().eq("sourceId", id).eq("isSignShow", true)
                        .eq("appId", activity.getAppId()).orderBy("sort"));
        activity.setSignDataSettingList(signDataList);
        if(activity.getIsEnableFee()) {
            ActivityFee activityFee = activityFeeService.select(JpaCriteria.builder().eq("activityId", id).eq("appId", activity.getAppId()));
            activity.setActivityFee(activityFee);
        }
        ActivitySignSetting activitySignSetting = activitySignSettingService
                .select(JpaCriteria.builder().eq("activityId", id).eq("appId", activity.getAppId()));
        if(null != activitySignSetting) {
            // The sign statuses to list publicly are gathered from three display flags, each
            // stored as its index string. When none is enabled, a single "0" entry is used so the
            // list passed to the mapper is never empty.
            List<String> showSignStatus = new ArrayList<>();
            if(BooleanUtils.isTrue(activitySignSetting.getIsEnableToAuditShow())) {
                showSignStatus.add(SignStatusEnum.NOT_AUDIT.getIndex().toString());
            }
            if(BooleanUtils.isTrue(activitySignSetting.getIsEnableUnpaidShow())) {
                showSignStatus.add(SignStatusEnum.NOT_PAY.getIndex().toString());
            }
            if(BooleanUtils.isTrue(activitySignSetting.getIsEnableSignShow())) {
                showSignStatus.add(SignStatusEnum.SIGN.getIndex().toString());
            }
            if(showSignStatus.size() == 0) {
                showSignStatus.add("0");
            }
           List<Sign> list = activitySignMapper.getMemberSigns(id, showSignStatus);
           // signNum is replaced with the number of signs matching the shown statuses, and the
           // same statuses select the member images. The changed setting is returned without being
           // saved here.
           activitySignSetting.setSignNum(list.size());
           List<String> imageList = activitySignMapper.getMemberImage(id, showSignStatus);
           activitySignSetting.setImageList(imageList);
           activity.setActivitySignSetting(activitySignSetting);
        
           // realSignNum counts only SIGN-status signs for this activity in the current app,
           // whatever the display flags are.
           int count = activitySignMapper.selectCount(
                   JpaCriteria.builder()
                       .eq("appId", getAppId())
                       .eq("sourceId", id)
                       .eq("status", SignStatusEnum.SIGN.getIndex())
           );
           activity.setRealSignNum(count);
           // A blank sign-up tip is filled with the default tip from signService.
           if(StringUtil.isBlank(activitySignSetting.getSignTips())) {
            activitySignSetting.setSignTips(signService.getSignTips().getValue());
           }
        }
        
        
        return activity;
    }

    /**
     * Repeats getMobile's shown-status logic and returns the number of signs it matches. Returns
     * null when the activity has no sign-up setting in the current app.
     */
    public Integer getSettingSignNum(String activityId) {
        ActivitySignSetting activitySignSetting = activitySignSettingService
                .select(JpaCriteria.builder().eq("activityId", activityId).eq("appId", getAppId()));
        if(activitySignSetting == null) {
            return null;
        }
        List<String> showSignStatus = new ArrayList<>();
        if(BooleanUtils.isTrue(activitySignSetting.getIsEnableToAuditShow())) {
            showSignStatus.add(SignStatusEnum.NOT_AUDIT.getIndex().toString());
        }
        if(BooleanUtils.isTrue(activitySignSetting.getIsEnableUnpaidShow())) {
            showSignStatus.add(SignStatusEnum.NOT_PAY.getIndex().toString());
        }
        if(BooleanUtils.isTrue(activitySignSetting.getIsEnableSignShow())) {
            showSignStatus.add(SignStatusEnum.SIGN.getIndex().toString());
        }
        if(showSignStatus.size() == 0) {
            showSignStatus.add("0");
        }
       List<Sign> list = activitySignMapper.getMemberSigns(activityId, showSignStatus);
       return list.size();
    }
    
    /**
     * Page carries the query parameters and paging and is passed straight to the mapper;
     * signActivityPage and selectPages below do the same.
     */
    public List<Activity> getList(Page page){
        return activityMapper.getList(page);
    }
    

    public List<Activity>  signActivityPage(Page page){
        return activityMapper.signActivityPage(page);
    }
    /**
     * A non-blank title is wrapped in % wildcards for a substring match; a blank title leaves the
     * title key unset. appId and orderBy are always put into the page's parameter map.
     */
    public List<DistributerActivityWebPageResponse> selectDistributerActivityPage(String title,String orderBy,String appId,Page page){
        if(StringUtil.isNotBlank(title)){
            page.put("title","%"+title+"%");
        }
        page.put("appId",appId);
        page.put("orderBy",orderBy);
        return activityMapper.selectDistributerActivityPage(page);
    }

	/**
	 * Fills the page parameters the same way as the distributer query above, but runs the sharer
	 * query.
	 */
	public List<DistributerActivityWebPageResponse> selectSharerActivityPage(String title, String orderBy, String appId,
			Page page) {
		if (StringUtil.isNotBlank(title)) {
			page.put("title", "%" + title + "%");
		}
		page.put("appId", appId);
		page.put("orderBy", orderBy);
		return activityMapper.selectSharerActivityPage(page);
	}

    /**
     * Acts only on released activities and tests the time boundaries from latest to earliest, so
     * the first one already passed decides the status. Example: sign-up 1st–5th, activity
     * 10th–12th, now the 7th gives not past the end, not past the start, past sign-up end, so
     * SIGN_END. When now equals the sign-up start exactly, no branch matches and the status stays
     * unchanged. Needs a non-null sign-up setting and non-null times.
     */
    public void changeActivityStatus(Activity activity, ActivitySignSetting activitySignSetting) {
        if(activity.getIsRelease()) {
            Date now = new Date();
            if(now.after(activity.getEndTime())) {
                activity.setStatus(ActivityStatusEnum.END.getIndex());
            }else if(now.after(activity.getStartTime())){
                activity.setStatus(ActivityStatusEnum.ING.getIndex());
            }else if(now.after(activitySignSetting.getSignEndTime())) {
                activity.setStatus(ActivityStatusEnum.SIGN_END.getIndex());
            } else if (now.after(activitySignSetting.getSignStartTime())) {
                activity.setStatus(ActivityStatusEnum.SIGN_ING.getIndex());
            }else if(now.before(activitySignSetting.getSignStartTime())) {
                activity.setStatus(ActivityStatusEnum.NOT_START.getIndex());
            }
        }
    }
    
    /**
     * Goes through every released, non-deleted activity not yet END, with no app filter. It
     * recomputes the status and writes the row only when the status changed.
     */
    public void updateActivityStatus() {
        List<Activity> activityList = activityMapper.selectList(JpaCriteria.builder()
                .eq("isDeleted", false).eq("isRelease", true).ne("status", ActivityStatusEnum.END.getIndex()));
        for (Activity activity : activityList) {
            // The old status is saved before changeActivityStatus changes the object, so the
            // comparison below can detect a change.
            int status = activity.getStatus();
            ActivitySignSetting activitySignSetting = activitySignSettingMapper
                    .select(JpaCriteria.builder().eq("activityId", activity.getId()));
            changeActivityStatus(activity, activitySignSetting);
            if(status != activity.getStatus()) {
                super.updateSelective(activity);
            }
        }
    }

    /**
     * Releasing recomputes the status from the current time; unreleasing keeps the stored status
     * and only clears the flag.
     */
    public void updateRelease(String id, Boolean isRelease) {
        Activity activity = super.selectById(id);
        activity.setIsRelease(isRelease);
        if(isRelease) {
            ActivitySignSetting activitySignSetting = activitySignSettingMapper
                    .select(JpaCriteria.builder().eq("activityId", activity.getId()));
            changeActivityStatus(activity, activitySignSetting);
        }
        super.updateSelective(activity);
    }
    
    /**
     * All three times are required and must run start ≤ late ≤ end. Equal times pass because
     * after() is strict. Example: start 9:00, late 9:15, end 10:00 passes; late 10:30 fails the
     * last check.
     */
    public void validCheckinTime(CheckinTime checkinTime) {
        Shift.throwsIfNull(checkinTime.getCheckinStartTime(), "开始签到时间不能为空");
        Shift.throwsIfNull(checkinTime.getCheckinEndTime(), "结束签到时间不能为空");
        Shift.throwsIfNull(checkinTime.getCheckinLateTime(), "签到迟到时间不能为空");
		Shift.throwsIfInvalid(checkinTime.getCheckinStartTime().after(checkinTime.getCheckinEndTime()), "开始时间不能大于结束时间");
		Shift.throwsIfInvalid(checkinTime.getCheckinStartTime().after(checkinTime.getCheckinLateTime()), "迟到时间不能小于开始时间");
		Shift.throwsIfInvalid(checkinTime.getCheckinLateTime().after(checkinTime.getCheckinEndTime()), "迟到时间不能大于结束时间");
    }
    /**
     * The activity is only soft-deleted through updateDelete, while its calendar event and that
     * event's member subscriptions are removed. Both happen in one transaction.
     */
    @Transactional
    public void deleteActivity(String id) {
        super.updateDelete(id);
        CalendarEvent calendarEvent = calendarEventService
                .select(JpaCriteria.builder().eq("sourceId", id));
        if(calendarEvent != null) {
            calendarEventService.deleteById(calendarEvent.getId());
            memberCalendarEventService.delete(JpaCriteria.builder().eq("calendarEventId", calendarEvent.getId()));
        }
    }

    /**
     * Gives the next sort value as (count + 1) * 10, where count covers every activity row with
     * the current app id. Example: 4 rows give 50.
     */
    public int getActivitySort() {
        int count = activityMapper.selectCount(JpaCriteria.builder().eq("appId", getAppId()));
        return (count + 1) * 10;
    }
    public List<Activity> selectPages(Page page) {
        return activityMapper.selectPages(page);
    }

    /**
     * Attaches tags to each listed activity, with one tag query per activity.
     */
    public List<Activity>  listByMemberId(String memberId){
        List<Activity> activityList=  activityMapper.listByMemberId(memberId);
        for (Activity activity:activityList) {
            List<ActivityTag> activityTagList = activityTagMapper.selectTagList(activity.getId());
            activity.setActivityTagList(activityTagList);
        }
        return activityList;
    }

    /**
     * Passes the single-field update straight to the mapper.
     */
    public void updateIsSpecialQuestion(Boolean isSpecialQuestion,String id){
        activityMapper.updateIsSpecialQuestion(isSpecialQuestion, id);
    }
}
