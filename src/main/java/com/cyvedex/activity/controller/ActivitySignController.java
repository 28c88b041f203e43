/*
 * Serves the admin REST endpoints for activity sign-ups: a paged listing, Excel export of records
 * and of a blank header template, Excel import that creates sign records, audit with member
 * notifications, cancellation, refund, offline charge and attachment download tasks. The listing
 * and the export both fetch the Sign rows through activitySignService.adminSignMember, then
 * batch-load every SignData row by dataId and group the rows per sign. Import works the other way:
 * the Excel header is matched to the activity's SignDataSetting list, and each body row becomes
 * one Sign plus one SignData per matched column. Results are scoped to the session's channel when
 * one is present.
 */
package com.cyvedex.activity.controller;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;
import cn.afterturn.easypoi.excel.entity.params.ExcelExportEntity;

import com.simple.mybatis.Bootmap;
import com.simple.mybatis.JpaCriteria;
import com.simple.mybatis.Page;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.domain.ActivitySignFileConfig;
import com.cyvedex.activity.domain.ActivitySignFileDownloadTask;
import com.cyvedex.activity.domain.ActivitySignSetting;
import com.cyvedex.activity.handler.ActivitySignHandler;
import com.cyvedex.activity.model.response.ActivitySignFileDownloadTaskResponse;
import com.cyvedex.activity.provider.ActivityProvider;
import com.cyvedex.activity.scheduler.AsyncTask;
import com.cyvedex.activity.scheduler.RefundTask;
import com.cyvedex.activity.service.ActivityService;
import com.cyvedex.activity.service.ActivitySignFileConfigService;
import com.cyvedex.activity.service.ActivitySignFileDownloadTaskService;
import com.cyvedex.activity.service.ActivitySignService;
import com.cyvedex.activity.service.ActivitySignSettingService;
import com.cyvedex.activity.task.ActivityNotification;
import com.cyvedex.base.advice.DateTimeUtil;
import com.cyvedex.base.domain.FileServer;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.base.domain.SignData;
import com.cyvedex.base.domain.SignDataSetting;
import com.cyvedex.base.enums.OrderTypeEnum;
import com.cyvedex.base.enums.SignDataSettingTypeEnum;
import com.cyvedex.base.enums.SignStatusEnum;
import com.cyvedex.base.enums.SourceTypeEnum;
import com.cyvedex.base.model.response.ActivitySignDataResponse;
import com.cyvedex.base.service.FileServerService;
import com.cyvedex.base.service.SignDataService;
import com.cyvedex.base.service.SignDataSettingService;
import com.cyvedex.base.service.SignService;
import com.cyvedex.base.service.StorableService;
import com.cyvedex.channel.service.ChannelService;
import com.cyvedex.distribute.util.DistributeSessionUtil;
import com.cyvedex.exception.WegoException;
import com.cyvedex.member.domain.Member;
import com.cyvedex.member.service.impl.MemberService;
import com.cyvedex.service.CrudService;
import com.cyvedex.util.Checker;
import com.cyvedex.util.IntegerUtil;
import com.cyvedex.util.InterfaceDispatcher;
import com.cyvedex.util.Shift;
import com.cyvedex.util.StringUtil;
import com.cyvedex.util.excel.ExcelData;
import com.cyvedex.util.excel.ExcelPoiUtil;
import com.cyvedex.validation.constraints.NotBlankAndLength;
import com.cyvedex.web.controller.CrudController;
import com.cyvedex.web.response.RestResponse;
import com.cyvedex.web.util.GuidGenerator;
import com.cyvedex.wx.enums.WxAppServiceTypeEnum;
import com.cyvedex.wxpay.domain.Pay;
import com.cyvedex.wxpay.enums.PayChannelEnum;
import com.cyvedex.wxpay.enums.PaySceneEnum;
import com.cyvedex.wxpay.enums.PayStatusEnum;
import com.cyvedex.wxpay.enums.PayWayEnum;
import com.cyvedex.wxpay.service.PayService;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ValidationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.StandardMultipartHttpServletRequest;

/**
 * Extends CrudController, which supplies buildPage and getAppId used below; getService binds the
 * inherited CRUD operations to Sign records.
 */
@Validated
@RestController("AdminActivitySignController")
public class ActivitySignController extends CrudController<Sign> {
    private final Logger logger = LoggerFactory.getLogger(ActivitySignController.class);

    private static final String downloadUrl = "https://files.example/";

    @Autowired
    private SignService signService;

    @Autowired
    private ActivityService activityService;

    @Autowired
    private ActivitySignService activitySignService;

    @Autowired
    private SignDataService signDataService;

    @Autowired
    private ActivitySignSettingService activitySignSettingService;

    @Autowired
    private SignDataSettingService signDataSettingService;

    @Autowired
    private ActivityProvider activityProvider;

    @Autowired
    private AsyncTask asyncTask;

    @Autowired
    private RefundTask refundTask;

    @Autowired
    private PayService payService;

    @Autowired
    private MemberService memberService;

    @Autowired
    private ChannelService channelService;

    @Autowired
    private ActivitySignFileConfigService signFileConfigService;

    /**
     * Prefix prepended to stored FILE-type field values in the export, so the sheet carries the
     * full file address.
     */
    @Value("${cos.path}")
    private String cosHost;

    @Autowired
    private ActivityNotification activityNotification;

    @Autowired
    private ActivitySignFileDownloadTaskService activitySignFileDownloadTaskService;

    @Autowired
    private FileServerService fileServerService;

    @Autowired
    private StorableService storableService;

    /**
     * Returns signService, so every generic CRUD endpoint inherited from CrudController reads and
     * writes Sign records.
     */
    @Override
    public CrudService<Sign> getService() {
        return signService;
    }

    @ApiOperation("分页查询报名")
    @GetMapping("/api/admin/v1/activitySign/page")
    public RestResponse page(HttpServletRequest request) {
        // buildPage turns the request parameters into a Page that also serves as a criteria map,
        // which is why put and get are used on it later.
        Page page = buildPage(request);

        boolean showChannel = false;
        // When the session carries a channel id, the query is restricted to that channel and the
        // channel column is always shown.
        String channelId = DistributeSessionUtil.getChannelId(request);
        if(StringUtil.isNotBlank(channelId)) {
            page.put("channelId", channelId);
            showChannel = true;
        }

        List<Sign> list = activitySignService.adminSignMember(page);
        if(list!=null && list.size()>0){
            // Collects every dataId so that all sign data is loaded in a single query instead of
            // one query per sign.
            List<String > dataIdList =new LinkedList<>();
            for (Sign sign : list) {
                // Once any returned sign has a non-blank channel, showChannel becomes true and
                // later checks are skipped.
                if(!showChannel) {
                    String channel = sign.getChannel();
                    if(StringUtil.isNotBlank(channel)) {
                        showChannel = true;
                    }
                }

                dataIdList.add(sign.getDataId());
            }
            List<SignData> datas = signDataService.selectByDataIds(dataIdList, false);
            // Groups the data rows by dataId, e.g. rows with dataIds A, A, B give {A: [a1, a2], B:
            // [b1]}. A sign whose dataId has no rows gets a null list, not an empty one.
            Map<String, List<SignData>> signMap = new HashMap<>();
            for (SignData sg : datas) {
                String dataId = sg.getDataId();
                if (!signMap.containsKey(dataId)) {
                    signMap.put(dataId, new LinkedList<>());
                }
                List<SignData> tempList = signMap.get(dataId);
                tempList.add(sg);
            }
            for (Sign sg : list) {
                sg.setSignDataList(signMap.get(sg.getDataId()));
                // Signs without a member id keep their data list but skip the member lookup and
                // the survey handlers.
                if(StringUtil.isBlank(sg.getMemberId())){
                    continue;
                }
                String memberId = sg.getMemberId();
                // Runs one member lookup per sign, filling in the nickname and head image when the
                // member exists.
                Member member = memberService.selectById(memberId);
                if(null != member){
                    sg.setNickName(member.getAppellation());
                    sg.setHeadImage(member.getHeadImage());
                }
                // Each ActivitySignHandler implementation collected by InterfaceDispatcher may
                // attach survey answers to the sign; every handler call gets a fresh empty
                // Bootmap.
                InterfaceDispatcher.builder()
                    .collect(ActivitySignHandler.class)
                    .forEach(e-> e.setSurveyAnswer(sg, new Bootmap()));

            }
        }
        page.setList(list);

        Bootmap listConfig = new Bootmap();
        // If no sign and no session channel set the flag, the channel column is still shown when
        // the app has at least one channel configured.
        if(!showChannel) {
            showChannel = channelService.countByAppId(getAppId())>0;
        }
        listConfig.put("showChannel", showChannel);

        // The response is assembled by hand so the config block travels alongside the usual page
        // fields.
        Bootmap response = new Bootmap();
        response.put("pageNum", page.getPageNum());
        response.put("pageSize", page.getPageSize());
        response.put("list", page.getList());
        response.put("total", page.getTotal());
        response.put("config", listConfig);
        return RestResponse.success(response);
    }

    @GetMapping("/api/admin/v1/activitySign/exportData")
    public void exportData(HttpServletRequest request, HttpServletResponse response) {
        // Paging is effectively disabled: the page size is the largest int and counting is off, so
        // one query returns every matching sign for the export.
        Page page = buildPage(request);
        page.setPageSize(Integer.MAX_VALUE);
        page.setCount(false);

        // Applies the same session-channel restriction as the paged listing, so an export never
        // holds more rows than that channel's view.
        String channelId = DistributeSessionUtil.getChannelId(request);
        if(StringUtil.isNotBlank(channelId)) {
            page.put("channelId", channelId);
        }

        List<Sign> list = activitySignService.adminSignMember(page);
        if(list!=null && list.size()>0){
            List<String > dataIdList =new LinkedList<>();
            for (Sign sign : list) {
                dataIdList.add(sign.getDataId());
            }
            List<SignData> datas = signDataService.selectByDataIds(dataIdList, false);
            Map<String, List<SignData>> signMap = new HashMap<>();
            for (SignData sg : datas) {
                String dataId = sg.getDataId();
                if (!signMap.containsKey(dataId)) {
                    signMap.put(dataId, new LinkedList<>());
                }
                List<SignData> tempList = signMap.get(dataId);
                tempList.add(sg);
            }
            for (Sign sg : list) {
                sg.setSignDataList(signMap.get(sg.getDataId()));
            }
        }

        // When no sign matches, nothing is written to the response, and the parameter check below
        // is never reached.
        if(list!=null && list.size()>0){
            // Both sourceId and transferMember must come from the request parameters; if either is
            // missing, throwsIfInvalid rejects the export.
            String sourceId = (String)page.get("sourceId");
            Boolean showShare = (Boolean) page.get("transferMember");
            Shift.throwsIfInvalid(StringUtils.isBlank(sourceId) || showShare == null, "缺少参数");
            Activity activity = activityService.selectById(sourceId);
            // Settings ordered by sort define the middle columns. Each column key is the setting
            // id, which is why the row maps below are keyed by SignData.settingId.
            List<SignDataSetting> settingList = signDataSettingService.selectList(JpaCriteria.builder()
                    .eq("sourceId",sourceId)
                    .orderBy("sort"));

            // Column order is status, one column per form setting, the optional sharer column,
            // sign time, sign-up count, check-in flag and check-in time.
            List<ExcelExportEntity> entity = new ArrayList<>();
            entity.add(new ExcelExportEntity("状态", "status"));
            for(SignDataSetting signDataSetting : settingList){
                entity.add(new ExcelExportEntity(signDataSetting.getName(),signDataSetting.getId(), 20));
            }
            // The sharer column and its cell value are only added when transferMember is true.
            if(showShare) {
                entity.add(new ExcelExportEntity("分享者", "shareMemberName"));
            }
            entity.add(new ExcelExportEntity("报名时间", "signTime", 20));
            entity.add(new ExcelExportEntity("报名数量", "oneSignManyNum", 20));
            entity.add(new ExcelExportEntity("签到","isCheck", 20));
            entity.add(new ExcelExportEntity("签到时间","firstCheckinTime", 20));
            List<Map<String, Object>> lists = new ArrayList<>();
            for (Sign sign : list) {
                Map<String, Object> map = new HashMap<>();
                List<SignData> signDataList =sign.getSignDataList();
                map.put("status", SignStatusEnum.getNameByIndex(sign.getStatus()));
                if(signDataList != null && !signDataList.isEmpty()){
                    for(SignData signData : signDataList){
                        // For FILE-type fields the stored value is appended to cosHost. Every
                        // other type is written as stored.
                        if(IntegerUtil.equals(SignDataSettingTypeEnum.FILE.getIndex(),signData.getType())){
                            map.put(signData.getSettingId(), cosHost + signData.getValue());
                        }else {
                            map.put(signData.getSettingId(), signData.getValue());
                        }
                    }
                }
                if(showShare) {
                    map.put("shareMemberName", sign.getShareMemberName());
                }
                map.put("channelCodeName", sign.getChannelCodeName());
                map.put("signTime",DateTimeUtil.format(sign.getSignTime(), "yyyy-MM-dd HH:mm:ss"));
                // Check-in is judged only by whether firstCheckinTime is set; when it is absent,
                // the check-in time cell stays empty.
                if(sign.getFirstCheckinTime()==null){
                    map.put("isCheck","否");
                }else {
                    map.put("isCheck","是");
                    map.put("firstCheckinTime",DateTimeUtil.format(sign.getFirstCheckinTime(), "yyyy-MM-dd HH:mm:ss"));
                }
                map.put("oneSignManyNum",sign.getOneSignManyNum());
                lists.add(map);
            }

            // HSSF produces the binary .xls format, matching the filename extension and the
            // content type set below.
            ExportParams exportParams = new ExportParams(null, "报名列表", ExcelType.HSSF);
            Workbook workbook = ExcelExportUtil.exportExcel(exportParams, entity, lists);
            try {
                response.setCharacterEncoding("UTF-8");
                response.setHeader("content-Type", "application/vnd.ms-excel");
                // The activity title is part of the filename, and URLEncoder percent-encodes it so
                // non-ASCII characters survive in the header; URLEncoder turns spaces into '+'.
                response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(activity.getTitle()+"报名列表.xls", "UTF-8"));
                workbook.write(response.getOutputStream());
            } catch (IOException e) {
                // Write failures surface as a ValidationException carrying the IO message.
                throw new ValidationException(e.getMessage());
            }
        }
    }

    /**
     * Produces a sheet with only a header row, one column per setting name, for filling in and
     * re-uploading through the import endpoints.
     */
    @GetMapping("/api/admin/v1/activitySign/exportDataTemplate")
    public void exportDataTemplate(HttpServletRequest request, HttpServletResponse response) {
        List<SignDataSetting> signDataList = signDataSettingService.selectList(JpaCriteria.builder()
                .eq("sourceId",request.getParameter("sourceId"))
                .orderBy("sort"));

        List<ExcelExportEntity> entity = new ArrayList<>();
        List<Map<String, Object>> lists = new ArrayList<>();

        // The LinkedHashSet drops duplicate setting names and keeps the sort order, e.g. names
        // [Name, Phone, Name] give the two columns Name and Phone.
        Set<String> set = new LinkedHashSet<>();
        for (SignDataSetting signDataSetting : signDataList) {
            set.add(signDataSetting.getName());
        }

        for (String str: set) {
            // Columns are built from the name alone with a fixed width of 25, and the data list
            // stays empty, so no body rows are written.
            ExcelExportEntity excelExportEntity = new ExcelExportEntity(str);
            excelExportEntity.setWidth(25);
            entity.add(excelExportEntity);
        }

        ExportParams exportParams = new ExportParams(null, "报名列表", ExcelType.HSSF);
        Workbook workbook = ExcelExportUtil.exportExcel(exportParams, entity, lists);
        try {
            response.setCharacterEncoding("UTF-8");
            response.setHeader("content-Type", "application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("报名列表模板.xls", "UTF-8"));
            workbook.write(response.getOutputStream());
        } catch (IOException e) {
            throw new ValidationException(e.getMessage());
        }
    }

    /**
     * Reports whether the activity's sign form has at least one FILE-type field; the front end can
     * use this before offering attachment download.
     */
    @GetMapping("/api/admin/v1/activity-sign/has-file")
    public RestResponse hasFile(@NotBlankAndLength(message = "活动非法") String sourceId) {
        List<SignDataSetting> signDataSettingList = signDataSettingService.selectByActivityId(sourceId);
        return RestResponse.success(hasFile(signDataSettingList));
    }

    /**
     * A null or empty settings list yields false. Otherwise the result is true at the first
     * setting whose type equals the FILE index.
     */
    private boolean hasFile(List<SignDataSetting> signDataSettingList) {
        if (Checker.listNotEmpty(signDataSettingList)) {
            for (SignDataSetting e : signDataSettingList) {
                if (IntegerUtil.equals(e.getType(), SignDataSettingTypeEnum.FILE.getIndex())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates an attachment download task for the chosen sign records, saves it with its units,
     * then starts it through runTask.
     */
    @PostMapping("/api/admin/v1/activity-sign-file-download-task/insert")
    public RestResponse downloadFile(
            @NotBlankAndLength(message = "活动非法") String sourceId,
            @NotBlankAndLength(min = 1, max = 1024, message = "报名记录非法") String signIdArrayString
    ) {
        List<SignDataSetting> signDataSettingList = signDataSettingService.selectByActivityId(sourceId);
        // checkCondition fails when its condition is true, so activities whose form has no FILE
        // field are rejected here.
        Checker.checkCondition(!hasFile(signDataSettingList), "该活动不包含附加，无法下载");
        // Sign ids arrive as one comma-separated string whose length the parameter annotation
        // limits to 1 to 1024 characters.
        String[] signIdArray = signIdArrayString.split(",");
        ActivitySignFileConfig fileConfig = signFileConfigService.ensure();
        List<ActivitySignDataResponse> list = signDataService.selectSignDataBySignIdArray(signIdArray);
        // Rejects the request when none of the given ids yields sign data.
        Checker.checkCondition(Checker.listIsEmpty(list), "报名记录不存在");
        FileServer server = fileServerService.ensure();
        // The task, its units, the file config and the file server id are handed to
        // saveTaskAndUnit before runTask is called; the saved task is returned to the caller.
        ActivitySignFileDownloadTask task = activitySignFileDownloadTaskService.saveTaskAndUnit(fileConfig, list, signDataSettingList, server.getId());
        activitySignFileDownloadTaskService.runTask(task);
        return RestResponse.success(task);
    }

    @GetMapping("/api/admin/v1/activity-sign-file-download-task/page")
    public RestResponse selectTaskPage(@NotBlankAndLength(message = "活动非法") String sourceId, HttpServletRequest request) {
        Page page = buildPage(request);
        // Lists only this activity's download tasks, newest first.
        page.eq("activityId", sourceId);
        page.orderBy("createTime DESC");
        List<ActivitySignFileDownloadTaskResponse> list = activitySignFileDownloadTaskService.selectList(page, ActivitySignFileDownloadTaskResponse.class);
        // assembleHost fills in the host on each task response before the page is returned.
        storableService.assembleHost(list);
        page.setList(list);
        return RestResponse.success(page);
    }

    /**
     * The three import endpoints differ only in how the uploaded file is obtained; all of them
     * delegate to importSign.
     */
    @PostMapping("/api/admin/v1/activitySign/importData")
    public RestResponse importSign1(@RequestParam(name = "file", required = false) MultipartFile file, String sourceId) {
        return importSign(file, sourceId);
    }

    @PostMapping("/api/admin/v1/activitySign/importData2")
    public RestResponse importSign2(MultipartFile file, String sourceId) {
        return importSign(file, sourceId);
    }

    @PostMapping("/api/admin/v1/activitySign/importData3")
    public RestResponse importSign3(@RequestParam(name = "file", required = false) MultipartFile file, String sourceId, StandardMultipartHttpServletRequest request) {
        // Falls back to the request's "file" part first, then to any non-null entry of the file
        // map. The loop does not break, so the last non-null entry wins.
        if(file == null){
            file = request.getFile("file");
        }
        if(file == null){
            Map<String, MultipartFile> fileMap = request.getFileMap();
            if(fileMap!=null && fileMap.size() > 0){
                for(Map.Entry<String, MultipartFile> entry : fileMap.entrySet()){
                    if(entry.getValue() != null){
                        file = entry.getValue();
                    }
                }
            }
        }
        return importSign(file, sourceId);
    }

    /**
     * Validates the upload, matches the header to the activity's form settings, builds one Sign
     * and its SignData per body row, saves them all at once and then refreshes the activity's sign
     * count.
     */
    private RestResponse importSign(MultipartFile file, String sourceId) {
        try {

            Checker.checkBlank(sourceId, "活动id");
            // Rejects a missing file as well as a zero-byte one.
            Checker.checkCondition(file == null || file.getSize() == 0, "上传失败：文件大小为0");

            ExcelData excelData = ExcelPoiUtil.getSimpleExcelDataAndCloseInputStream(file);
            String[] head = excelData.getSimpleHead();
            Set<Entry<Integer, String[]>> body = excelData.getSimpleBody();

            // 校验excel表头数据
            List<SignDataSetting> signDataSettingList = signDataSettingService.selectByActivityId(sourceId);
            // The returned array is read as a per-column index into signDataSettingList, and
            // negative entries mark columns to skip. For example, [1, -1, 0] maps column 1 to the
            // second setting, ignores column 2 and maps column 3 to the first setting.
            Integer[] signDataSettingIndexArray = signDataSettingService.checkExcelHeadContainsAllSetting(head, signDataSettingList);
            Set<String> mobileSet = signDataService.selectMobileSetByActivityId(sourceId);

            List<SignData> signDataList = new ArrayList<>();
            List<Sign> signList = new ArrayList<>();
            // All rows imported in one call share a single sign time.
            Date signTime = new Date();
            for (Entry<Integer, String[]> line : body) {
                int lineNumber = line.getKey();
                // Each row becomes a free sign with a fresh dataId, a count of 1, zero price and
                // amounts, and SIGN status.
                Sign sign = new Sign();
                String dataId = GuidGenerator.generate();
                sign.setDataId(dataId);
                sign.setNum(1);
                sign.setPrice(0);
                sign.setAmount(0);
                sign.setPayAmount(0);
                sign.setSourceId(sourceId);
                sign.setSourceType(SourceTypeEnum.ACTIVITY.getIndex());
                sign.setStatus(SignStatusEnum.SIGN.getIndex());
                sign.setSignTime(signTime);
                String[] cells = line.getValue();
                int columnIndex = 0;

                for (String cell : cells) {
                    // If a row has more cells than the index array has entries, the resulting
                    // index exception is caught by the general handler and reported as a parse
                    // failure.
                    int signDataSettingIndex = signDataSettingIndexArray[columnIndex];
                    // Describes the cell for error messages, using the body entry's key as the row
                    // number and a 1-based column number.
                    String position = "表格第" + lineNumber + "行第" + (columnIndex + 1) + "列";
                    if (signDataSettingIndex >= 0) {
                        SignDataSetting signDataSetting = signDataSettingList.get(signDataSettingIndex);
                        // A blank cell in a required field throws and aborts the whole import.
                        // Nothing is saved, because saving only happens after every row is built.
                        Checker.checkCondition(signDataSetting.getIsRequired() && StringUtils.isBlank(cell), position + "不能为空。");

                        SignData signData = new SignData();
                        signData.setDataId(dataId);
                        signData.setSettingId(signDataSetting.getId());
                        signData.setSourceId(sourceId);
                        signData.setSourceType(SourceTypeEnum.ACTIVITY.getIndex());
                        signData.setName(signDataSetting.getName());
                        signData.setValue(cell);
                        signData.setType(signDataSetting.getType());
                        signData.setIsShow(signDataSetting.getIsShow());
                        signDataList.add(signData);
                        // For the mobile field, an existing member with that mobile number is
                        // linked to the new sign.
                        if ("mobile".equals(signDataSetting.getFieldName())) {
                            if (mobileSet.contains(cell)) {
                            }
                            Member member = memberService.selectByMobile(cell);
                            if (member!=null){
                                sign.setMemberId(member.getId());
                            }
                        }

                        // A blank mobile returns an error at once. The lists built so far are
                        // discarded, so no partial import is stored.
                        if ("mobile".equals(signDataSetting.getFieldName()) && StringUtil.isBlank(cell)) {
                            return RestResponse.error(position + "手机号不能为空");
                        }
                    }
                    columnIndex++;
                }
                signList.add(sign);
            }
            // Signs and their data are saved together, only after every row has passed the checks.
            activitySignService.saveImportData(signList, signDataList);
            ActivitySignSetting activitySignSetting = activitySignSettingService.select(JpaCriteria.builder()
                    .eq("activityId", sourceId));
            // Recomputes the activity's sign count from the setting record so the new imports are
            // included.
            activitySignSettingService.updateActivitySignNum(activitySignSetting);
            return RestResponse.success("导入成功");
        } catch (WegoException e) {
            e.printStackTrace();
            return RestResponse.exception(e);
        } catch (Exception e) {
            e.printStackTrace();
            return RestResponse.error("解析表格失败");
        }
    }

    @ApiOperation("报名审核")
    @PostMapping("/api/admin/v1/activitySign/audit")
    public RestResponse audit(@RequestBody List<Sign> signList) {
        // An empty batch is rejected before any lookup.
        Shift.throwsIfEmpty(signList, "至少选择一条记录");
        // The sign setting and the activity are looked up from the first sign's sourceId only and
        // are then used for the whole batch.
        Sign sign = signService.selectById(signList.get(0).getId());
        ActivitySignSetting activitySignSetting = activitySignSettingService.select(JpaCriteria.builder()
                .eq("activityId", sign.getSourceId()));
        Activity activity = activityService.selectById(sign.getSourceId());
        activitySignService.audit(signList, activitySignSetting, activity);

        // Reminder messages go through asyncTask only when the activity's sign setting enables
        // them.
        if(activitySignSetting.getIsEnableRemindMsg()) {
            asyncTask.sendMsg(activity, activitySignSetting, signList);
        }
        //审核通过或不通过，发送消息
        for (Sign auditSign : signList){
            // Each sign is reloaded after the audit so the notification uses the stored result.
            // Only SIGN and AUDIT_NOT_PASS statuses notify, and signs without a member are
            // skipped.
            Sign signDb = signService.selectById(auditSign.getId());
            if(IntegerUtil.equals(signDb.getStatus(), SignStatusEnum.SIGN.getIndex()) || IntegerUtil.equals(signDb.getStatus(), SignStatusEnum.AUDIT_NOT_PASS.getIndex())){
                if(signDb.getMemberId() == null){
                    continue;
                }
                activityNotification.sendActivitySignSuccessNotification(activity, signDb.getMemberId(), signDb.getStatus());
            }
        }
        return RestResponse.success("成功");
    }

    @ApiOperation("取消报名")
    @PostMapping("/api/admin/v1/activitySign/cancel")
    public RestResponse cancel(String id) {
        // Delegates cancellation to activityProvider, passing false as the second argument.
        activityProvider.cancel(id, false);
        return RestResponse.success("取消成功");
    }

    @ApiOperation("批量取消报名")
    @PostMapping("/api/admin/v1/activitySign/batchCancel")
    public RestResponse batchCancel(@RequestBody List<String> ids){
        // Ids are cancelled in list order, and an exception from any id ends the loop and
        // propagates.
        for (String id :ids) {
            activityProvider.cancel(id, false);
        }
        return RestResponse.success("取消成功");
    }

    @ApiOperation("退款")
    @PostMapping("/api/admin/v1/activitySign/refund")
    public RestResponse refund(String id) {
        // A refund needs an existing, paid, cancelled sign with no successful refund yet and a
        // successful trade payment; each check stops the request with its own message.
        Sign sign = signService.selectById(id);
        Shift.throwsIfNull(sign, "报名不存在");
        Shift.throwsIfInvalid(!sign.getIsPay(), "该报名尚未支付");
        Shift.throwsIfInvalid(sign.getStatus() != SignStatusEnum.CANCEL.getIndex(), "该报名尚未取消");
        // A successful REFUND-scene payment for this order means the refund was already made.
        Pay refund = payService.select(JpaCriteria.builder()
                .eq("scene", PaySceneEnum.REFUND.value())
                .eq("orderId", id)
                .eq("status", PayStatusEnum.SUCCESS.value())
        );
        Shift.throwsIfInvalid(refund != null, "该报名已经退过款了");
        Pay pay = payService.select(JpaCriteria.builder()
                .eq("scene", PaySceneEnum.TRADE.value())
                .eq("orderId", id)
                .eq("status", PayStatusEnum.SUCCESS.value())
        );
        Shift.throwsIfNull(pay, "该报名尚未支付");
        // refundTask performs the refund against the original trade payment and returns the
        // message sent to the client.
        String msg = refundTask.refund(pay);
        return RestResponse.success(msg);
    }

    @GetMapping("/api/admin/v1/activitySign/charge_channel/list")
    public RestResponse getChargeChannelList() {
        // Returns a fixed list of six offline payment channels, in display order, each with its
        // description as name and its code as value.
        List<Map<String, String>> channelList = new ArrayList<>();

        Map<String, String> alipay = new HashMap<>();
        alipay.put("name", PayChannelEnum.ALIPAY.description());
        alipay.put("value", PayChannelEnum.ALIPAY.value());
        channelList.add(alipay);

        Map<String, String> wechat = new HashMap<>();
        wechat.put("name", PayChannelEnum.WECHAT.description());
        wechat.put("value", PayChannelEnum.WECHAT.value());
        channelList.add(wechat);

        Map<String, String> cash = new HashMap<>();
        cash.put("name", PayChannelEnum.CASH.description());
        cash.put("value", PayChannelEnum.CASH.value());
        channelList.add(cash);

        Map<String, String> pos = new HashMap<>();
        pos.put("name", PayChannelEnum.POS.description());
        pos.put("value", PayChannelEnum.POS.value());
        channelList.add(pos);

        Map<String, String> unionPay = new HashMap<>();
        unionPay.put("name", PayChannelEnum.UNION_PAY.description());
        unionPay.put("value", PayChannelEnum.UNION_PAY.value());
        channelList.add(unionPay);


        Map<String, String> other = new HashMap<>();
        other.put("name", PayChannelEnum.OTHER.description());
        other.put("value", PayChannelEnum.OTHER.value());
        channelList.add(other);

        return RestResponse.success(channelList);
    }

    @PostMapping("/api/admin/v1/activitySign/charge")
    public RestResponse chargeOffline(String id, String payChannel, String transactionNo){
        try{
            Checker.checkBlank(id, "报名记录id");
            Checker.checkBlank(payChannel, "支付渠道");
            // payChannel must resolve to one of the PayChannelEnum values.
            Checker.checkInRange(PayChannelEnum.get(payChannel), PayChannelEnum.values(), "错误的支付渠道");

            Sign sign = signService.selectById(id);
            Checker.checkCondition(sign == null, "该报名记录不存在");
            // Signs already paid cannot be charged again.
            Checker.checkCondition(sign.getIsPay(), "该报名记录已支付，不可重复支付");

            // createByCashTrade builds the payment for the sign's price and member. The fields set
            // next mark it as a successful offline payment through the chosen channel, with the
            // given transaction number, before the insert.
            Pay pay = payService.createByCashTrade(
                    sign.getPrice(),
                    id,
                    OrderTypeEnum.ACTIVITY.value(),
                    "活动费用支付",
                    sign.getAppId(), sign.getMemberId(),
                    PayWayEnum.OFFLINE.value(),
                    WxAppServiceTypeEnum.SERVICE.value()
            );
            pay.setWay(PayWayEnum.OFFLINE.value());
            pay.setOutNotifyTime(new Date());
            pay.setStatus(PayStatusEnum.SUCCESS.value());
            pay.setChannel(payChannel);
            pay.setOutTradeNo(transactionNo);
            payService.insert(pay);
            // The sign is updated with the transaction number and the sign's price as the paid
            // amount.
            activitySignService.updateSignPay(sign, null, transactionNo, sign.getPrice());

            return RestResponse.success("收款记录添加成功");
        }catch (WegoException e){
            return RestResponse.exception(e);
        }
    }
}
