/*
 * Turns an activity's sign-up form data into a downloadable zip of the uploaded files. The public
 * saveTaskAndUnit writes one task row plus one unit row per non-blank file answer. It works out
 * each file's folder from the file field's setting name and its file name from the signer's first
 * answers. runTask later takes a task still marked new and downloads every unit's file from the
 * configured host into the task's temp folder. It then zips that folder, uploads the zip to the
 * task's file server and records the zip's URL and size, with statuses moving from new through
 * ongoing to finished.
 */
package com.cyvedex.activity.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.domain.ActivitySignFileConfig;
import com.cyvedex.activity.domain.ActivitySignFileDownloadTask;
import com.cyvedex.activity.domain.ActivitySignFileDownloadTaskUnit;
import com.cyvedex.activity.persistence.ActivitySignFileDownloadTaskMapper;
import com.cyvedex.activity.persistence.ActivitySignFileDownloadTaskUnitMapper;
import com.cyvedex.base.advice.FileUploadUtil;
import com.cyvedex.base.domain.FileServer;
import com.cyvedex.base.domain.SignDataSetting;
import com.cyvedex.base.enums.SignDataSettingTypeEnum;
import com.cyvedex.base.model.response.ActivitySignDataResponse;
import com.cyvedex.base.persistence.FileServerMapper;
import com.cyvedex.base.util.FileUtil;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.CrudService;
import com.cyvedex.util.Checker;
import com.cyvedex.util.IntegerUtil;
import com.cyvedex.util.SequenceUtil;
import com.cyvedex.util.StringUtil;
import com.cyvedex.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ActivitySignFileDownloadTaskService extends CrudService<ActivitySignFileDownloadTask> {

    @Autowired
    private ActivitySignFileDownloadTaskMapper mapper;
    @Autowired
    private ActivitySignFileDownloadTaskUnitMapper unitMapper;
    @Autowired
    private FileServerMapper fileServerMapper;
    /**
     * Prefix joined directly in front of each unit's url before download; no separator is added
     * between them.
     */
    @Value("${cos.path}")
    private String cosHost;

    private Logger logger = LoggerFactory.getLogger(ActivitySignFileDownloadTaskService.class);

    @Override
    public CrudMapper<ActivitySignFileDownloadTask> getMapper() {
        return mapper;
    }

    @Transactional
    public ActivitySignFileDownloadTask saveTaskAndUnit(ActivitySignFileConfig fileConfig, List<ActivitySignDataResponse> signDataList, List<SignDataSetting> signDataSettingList, String serverId) {
        String taskId = SequenceUtil.createUuid();
        Date now = new Date();
        // The activity id comes from the first setting, so an empty settings list throws
        // IndexOutOfBoundsException here.
        String activityId = signDataSettingList.get(0).getSourceId();
        ActivitySignFileDownloadTask task = new ActivitySignFileDownloadTask();
        task.setActivityId(activityId);
        task.setCreateTime(now);
        // Each task gets its own folder, named by its id, under the configured temp path; runTask
        // zips and then deletes exactly this folder.
        task.setDirPath(fileConfig.getTempFilePath() + File.separator + taskId);
        task.setFinishTime(null);
        task.setId(taskId);
        task.setServerId(serverId);
        task.setSize(null);
        task.setStatus("new");
        task.setStorationDurationMinutes(fileConfig.getCosStorationDurationMinutes());
        task.setZipUrl(null);

        List<ActivitySignFileDownloadTaskUnit> unitList = new ArrayList<>(signDataList.size());

        // 按报名id遍历，拼接每个人的信息为文件名
        String currentSignId = null;
        // A sign id's name joins at most three answer values: the first starts it and two more may
        // be appended.
        int fileNameAppendMaxTimes = 3;
        int fileNameAppendTimes = 0;
        Map<String, String> signFileNameMap = new HashMap<>();
        StringBuffer signFileNameBuffer = new StringBuffer();
        for (ActivitySignDataResponse e : signDataList) {
            String signId = e.getId();
            // A new name starts whenever the sign id differs from the previous row, so a name only
            // gathers values from consecutive rows. The first value is stored at once, so a signer
            // with a single row still gets a name.
            if (!StringUtil.equals(signId, currentSignId)) { // 报名id变化
                fileNameAppendTimes = 0;
                signFileNameBuffer = new StringBuffer();
                signFileNameBuffer.append(StringUtil.asFileName(e.getValue()));
                fileNameAppendTimes++;
                currentSignId = signId;
                signFileNameMap.put(signId, signFileNameBuffer.toString());
                continue;
            }

            // Example: rows with values a, b, c, d for one id store a, then ab, then abc; d is
            // skipped because the count has reached three.
            if (fileNameAppendTimes < fileNameAppendMaxTimes) {
                signFileNameBuffer.append(StringUtil.asFileName(e.getValue()));
                fileNameAppendTimes++;

                String signFileName = signFileNameBuffer.toString();
                // Cut to 120 characters so the suffix added later still fits; the first value,
                // stored alone above, is not cut.
                if (signFileName.length() > 120) { // 截断文件名，为文件后缀留出长度
                    signFileName = signFileName.substring(0, 120);
                }
                signFileNameMap.put(signId, signFileName);
            }
        }

        // 获取所有报名文件类型的属性id、属性名
        Map<String, String> signDirNameMap = new HashMap<>();
        for (SignDataSetting e : signDataSettingList) {
            Integer type = e.getType();
            // Only file-type settings become folders, keyed by setting id so each file answer can
            // look up its folder name.
            if (IntegerUtil.equals(type, SignDataSettingTypeEnum.FILE.getIndex())) {
                signDirNameMap.put(e.getId(), StringUtil.asFileName(e.getName()));
            }
        }

        // 对报名数据表遍历
        // 每个报名文件属性、每个报名文件创建一个DownloadTaskUnit
        Set<String> unitPaths = new HashSet<>();
        for (ActivitySignDataResponse e : signDataList) {
            Integer type = e.getType();
            if (IntegerUtil.equals(type, SignDataSettingTypeEnum.FILE.getIndex()) && !StringUtil.isBlank(e.getValue())) {
                ActivitySignFileDownloadTaskUnit taskUnit = new ActivitySignFileDownloadTaskUnit();
                taskUnit.setCreateTime(now);
                // The path is task folder, then sanitized setting name, with a trailing separator,
                // so dir plus fileName gives the full path.
                taskUnit.setDir(task.getDirPath() + File.separator + signDirNameMap.get(e.getSettingId()) + File.separator);
                String url = e.getValue();
                // Example: a url ending in photo.jpg gives the suffix .jpg; a dotIndex of 0 or -1
                // adds no suffix.
                int dotIndex = url.lastIndexOf(".");
                if (dotIndex > 0) { // url中含有文件后缀，则将文件名拼接上文件后缀
                    String suffix = url.substring(dotIndex);
                    taskUnit.setFileName(signFileNameMap.get(e.getId()) + suffix);
                } else { // url中没有文件后缀，则不拼接文件后缀
                    taskUnit.setFileName(signFileNameMap.get(e.getId()));
                }
                taskUnit.setFinishTime(null);
                taskUnit.setId(SequenceUtil.createUuid());
                taskUnit.setName(e.getName());
                taskUnit.setStatus("new");
                taskUnit.setTaskId(taskId);
                taskUnit.setUrl(e.getValue());
                // Set.add returns false when an earlier unit already used this folder and name.
                // The sign id is then put in front of the name so the two downloads land in
                // different files.
                if (!unitPaths.add(taskUnit.getDir() + taskUnit.getFileName())) { // 同名时加上报名id，免得覆盖
                    taskUnit.setFileName(e.getId() + taskUnit.getFileName());
                }

                unitList.add(taskUnit);
            }
        }

        // Both inserts run inside this public method's transaction, so the task and its units are
        // saved together or not at all.
        return saveTaskAndUnit(task, unitList);
    }

    @Transactional
    private ActivitySignFileDownloadTask saveTaskAndUnit(ActivitySignFileDownloadTask task, List<ActivitySignFileDownloadTaskUnit> unitList) {
        mapper.insert(task);
        unitMapper.insertBatch(unitList);

        return task;
    }

    @Async
    public void runTask(ActivitySignFileDownloadTask taskDb) {
        String taskStatus = taskDb.getStatus();
        // The condition holds when the status on the passed object is anything but new, the case
        // the message calls running or ended. The status is not reloaded from the database.
        Checker.checkCondition(!StringUtil.equals(taskStatus, "new"), "该任务正在进行中或已结束");

        // 更新任务状态为进行中
        ActivitySignFileDownloadTask param = new ActivitySignFileDownloadTask();
        param.setId(taskDb.getId());
        param.setStatus("ongoing");
        // The task is marked ongoing before any download; param keeps its id and is reused for the
        // finished update at the end.
        updateSelective(param);

        // 根据taskId查找unitList
        JpaCriteria criteria = JpaCriteria.builder();
        criteria.eq("taskId", taskDb.getId());
        List<ActivitySignFileDownloadTaskUnit> unitList = unitMapper.selectList(criteria);

        // 对每一个unit进行文件下载，文件存放在对应目录中（不存在目录会先创建目录）
        for (ActivitySignFileDownloadTaskUnit e : unitList) {
            File dir = new File(e.getDir());
            // Folders are made per unit, since each file-type setting has its own subfolder under
            // the task folder.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileUtil.downloadFile(cosHost + e.getUrl(), e.getFileName(), e.getDir());

            // 更新文件下载任务单元信息
            ActivitySignFileDownloadTaskUnit unitParam = new ActivitySignFileDownloadTaskUnit();
            unitParam.setId(e.getId());
            unitParam.setFinishTime(new Date());
            // Each unit is marked finished right after its own download, so unit rows show
            // progress while the loop runs.
            unitParam.setStatus("finished");
            unitMapper.updateSelective(unitParam);
        }

        // 将文件存放目录生成为压缩包
        File dir = new File(taskDb.getDirPath());
        // The zip sits beside the folder, not inside it, so compressing the folder does not take
        // in the zip itself.
        File zip = new File(taskDb.getDirPath() + ".zip");
        ZipUtil.doCompress(dir, zip);

        // 上传压缩包到Cos
        // 根据serverId查找到对应的FileServer
        FileServer server = fileServerMapper.selectById(taskDb.getServerId());
        // 上传Cos，得到url
        String url = FileUploadUtil.upload2Cos(zip, "sign-zip", taskDb.getId() + ".zip", server);

        // 得到url，更新文件下载任务状态为完成，填写zipUrl
        param.setId(taskDb.getId());
        param.setStatus("finished");
        // Size is the zip's byte length, read before the file is deleted below; File.length() on a
        // deleted file gives 0.
        param.setSize(zip.length());
        param.setZipUrl(url);
        param.setFinishTime(new Date());
        updateSelective(param);

        // 删除临时目录和压缩包文件
        try {
            // If deleteDirectory throws, deleteQuietly is not reached; the error is only logged,
            // not rethrown.
            FileUtils.deleteDirectory(dir);
            FileUtils.deleteQuietly(zip);
        } catch (IOException e) {
            logger.error("删除文件失败，{}", e);
        }
    }
}
