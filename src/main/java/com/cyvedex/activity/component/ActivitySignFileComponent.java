/*
 * Packs the file attachments submitted with an activity's sign-up records into one ZIP and uploads
 * it to the storage server, running asynchronously. Both entry points set the Redis key "zip_" +
 * activityId to "start" and, in finally, to "end", so callers can only watch that flag. Each run
 * downloads into a folder named by the activity id under basePath, compresses it, uploads it with
 * FileUploadUtil.uploadPart to the file server with id "1", and inserts an ActivitySignFile row.
 * zip2 queries settings and values itself, while zip takes a name-to-path map and downloads
 * through zipPath and httpDownloadFile.
 */
package com.cyvedex.activity.component;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.domain.ActivitySignFile;
import com.cyvedex.activity.service.ActivityService;
import com.cyvedex.activity.service.ActivitySignFileService;
import com.cyvedex.activity.service.ActivitySignService;
import com.cyvedex.base.advice.FileUploadUtil;
import com.cyvedex.base.domain.FileServer;
import com.cyvedex.base.domain.SignData;
import com.cyvedex.base.domain.SignDataSetting;
import com.cyvedex.base.enums.SignDataSettingTypeEnum;
import com.cyvedex.base.enums.SignStatusEnum;
import com.cyvedex.base.persistence.SignDataMapper;
import com.cyvedex.base.persistence.SignDataSettingMapper;
import com.cyvedex.base.service.FileServerService;
import com.cyvedex.base.service.SignDataService;
import com.cyvedex.base.service.SignDataSettingService;
import com.cyvedex.exception.HttpException;
import com.cyvedex.exception.RestStatusException;
import com.cyvedex.redis.SimpleRedisTemplate;
import com.cyvedex.util.BaseDomainUtil;
import com.cyvedex.util.Checker;
import com.cyvedex.util.SequenceUtil;
import com.cyvedex.util.StringUtil;
import com.cyvedex.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class ActivitySignFileComponent {

    private static final Logger log = LoggerFactory.getLogger(ActivitySignFileComponent.class);

    @Autowired
    private ActivityService activityService;
    @Autowired
    private SignDataService signDataService;
    @Autowired
    private SignDataMapper signDataMapper;
    @Autowired
    private FileServerService fileServerService;
    @Autowired
    private ActivitySignFileService activitySignFileService;
    @Autowired
    private SimpleRedisTemplate simpleRedisTemplate;
    /**
     * Joined directly to each stored attachment value to form its download URL, with no separator
     * inserted between them.
     */
    @Value("${cos.path}")
    private String cosHost;
    @Autowired
    private SignDataSettingMapper signDataSettingMapper;
    @Autowired
    private SignDataSettingService signDataSettingService;
    @Autowired
    private ActivitySignService activitySignService;

    // 文件夹保存路径
    private static final String basePath = "D:" + File.separator + "activity";

    /**
     * Creates one subfolder per file-type setting of the activity, named after the setting, and
     * fills it with each sign-up's attachment for that setting. Exceptions are logged, not
     * rethrown.
     */
    @Async
    public void zip2(String activityId) {
        Activity activity = activityService.selectById(activityId);
        // Set before any work, and reset to "end" in finally whether packing succeeded or failed.
        simpleRedisTemplate.setString("zip_" + activityId, "start");
        // Makes the archive name distinct per run and is reused in finally to delete exactly that
        // archive.
        long timestamp = new Date().getTime();
        try {
            String base = basePath + File.separator + activityId + File.separator ;
            File baseFile = new File(base);
            baseFile.mkdir();
            // 获取报名记录信息
            String appId = activity.getAppId();
            List<SignDataSetting> signDataSettings = signDataSettingMapper
                    .selectList(JpaCriteria.builder().eq("appId", appId).eq("sourceId", activityId)
                            .eq("type", SignDataSettingTypeEnum.FILE.getIndex()));
            // Only SignData whose dataId is in this list are downloaded, which limits files to
            // this activity's sign-up records.
            List<String> dataIds = activitySignService.selectDataIdBySourceId(appId, activityId);
            for (SignDataSetting signDataSetting : signDataSettings) {
                File file = new File(baseFile.getAbsolutePath() + File.separator
                        + signDataSetting.getName().replace("/", ""));
                if (!file.exists()) {
                    file.mkdir();
                }
                String settingId = signDataSetting.getId();
                List<SignData> signDatas = signDataMapper.selectList(JpaCriteria.builder().eq("settingId", settingId));
                for (SignData signData : signDatas) {
                    String dataId = signData.getDataId();
                    if (!dataIds.contains(dataId) || StringUtil.isBlank(signData.getValue())) {
                        continue;
                    }
                    String downloadUrl = cosHost + signData.getValue();
                    // The ids of these settings, in list order, drive the file name built by
                    // getFileName; they depend only on activityId but are fetched again for every
                    // attachment.
                    List<SignDataSetting> nameSettings = signDataSettingService.selectByActivityId(activityId,
                            3);
                    List<String> signDataSettingIds = new ArrayList<>();
                    if (Checker.listNotEmpty(nameSettings)) {
                        for (SignDataSetting nameSetting : nameSettings) {
                            signDataSettingIds.add(nameSetting.getId());
                        }
                    }

                    // Fetches this sign-up's values for those name settings, restricted to SIGN
                    // status.
                    List<SignData> nameDataList = signDataService.selectBySignDataSettingId(signDataSettingIds,
                            SignStatusEnum.SIGN.getIndex(), dataId);
                    String fileName = getFileName(nameSettings, nameDataList);
                    // Appends everything from the last "." of the URL, e.g. value "a/photo.jpg"
                    // with name "Tom" gives "Tom.jpg"; with no "." anywhere in the URL,
                    // substring(-1) throws and the whole run ends in the catch.
                    fileName = fileName + downloadUrl.substring(downloadUrl.lastIndexOf("."), downloadUrl.length());
                    // 过滤文件名中的非法字符[\s\\/:\*\?\"<>\|]
                    fileName = filterIllegalName(fileName);
                    // Prefixing the dataId keeps two sign-ups with the same name from overwriting
                    // each other's file in the same folder.
                    if (new File(file.getAbsolutePath() + File.separator + fileName).exists()) { // 同名时加上报名数据id，免得覆盖
                        fileName = dataId + fileName;
                    }
                    FileUtils.copyURLToFile(new URL(downloadUrl), new File(file.getAbsolutePath() + File.separator + fileName));
                }
            }
            // The archive sits beside the activity folder rather than inside it, so compressing
            // baseFile does not include the archive itself.
            File zipFile = new File(basePath + File.separator + activityId + timestamp + ".zip");
            ZipUtil.doCompress(baseFile, zipFile);
            FileServer server = fileServerService.selectById("1");

            Checker.checkCondition(server == null, "存储服务器未配置");
            log.error("打包完成，正在上传，文件大小：{}", zipFile.length());
            // The uploaded name uses the title and the current time, not the local timestamp.
            String cosPath = FileUploadUtil.uploadPart(zipFile, "attachments/activitySignFile", activity.getTitle() + "_" + new Date().getTime() + ".zip", server);

            ActivitySignFile activitySignFile = new ActivitySignFile();
            BaseDomainUtil.initBaseDomain(activitySignFile, activity.getAppId());
            activitySignFile.setActivityId(activityId);
            activitySignFile.setCosPath(cosPath);
            activitySignFile.setLocalPath(zipFile.getAbsolutePath());
            activitySignFile.setRemoveCosPath(false);
            // The finally block deletes the local archive, which is why this run records
            // removeLocalPath as true.
            activitySignFile.setRemoveLocalPath(true);
            activitySignFileService.insert(activitySignFile);
        } catch (Exception e) {
            log.error("批量下载附件发生错误", e);
        } finally {
            try {
                simpleRedisTemplate.setString("zip_" + activityId, "end");
                System.gc();
                // deleteQuietly ignores failures; both the working folder and the archive are
                // removed once the run ends.
                FileUtils.deleteQuietly(new File(basePath + File.separator + activityId));
                FileUtils.deleteQuietly(new File(basePath + File.separator + activityId + timestamp + ".zip"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 对文件名称进行过滤
     */
    private static String filterIllegalName(String name) {
        // Replaces each whitespace character and each of \ / : * ? " < > | with one space, e.g.
        // "A/B?.pdf" becomes "A B .pdf".
        Pattern p = Pattern.compile("[\\s\\\\/:\\*\\?\\\"<>\\|]");
        Matcher m = p.matcher(name);
        return m.replaceAll(" ");
    }

    /**
     * 获取文件名称
     */
    private static String getFileName(List<SignDataSetting> nameSettings, List<SignData> signDatas) {
        Map<String, String> valueMap = new HashMap<>();
        for (SignData signData : signDatas) {
            valueMap.put(signData.getSettingId(), signData.getValue());
        }
        StringBuilder sb = new StringBuilder();
        for (SignDataSetting setting : nameSettings) {
            sb.append(valueMap.get(setting.getId()));
        }
        return sb.toString();
    }

    /**
     * Takes attachments as a map from output file base name to stored path, downloads them into a
     * random subfolder of the activity folder, and uploads the compressed result. Exceptions are
     * logged, not rethrown.
     */
    @Async
    public void zip(String activityId) {
        // Declared outside try so they are in scope throughout; they are filled from the activity
        // before any use.
        String title = "";
        String appId = "";
        simpleRedisTemplate.setString("zip_" + activityId, "start");
        try {
            Activity activity = activityService.selectById(activityId);
            title = activity.getTitle();
            appId = activity.getAppId();
            Map<String, String> urlsByName = signDataService.batchDownloadSignFile(activityId, appId);
            FileServer server = fileServerService.selectById("1");
            Checker.checkCondition(server == null, "存储服务器未配置");
            // The UUID folder gives each run its own subfolder under the activity folder.
            String random = SequenceUtil.createUuid();
            String path = basePath + File.separator + activityId + File.separator + random + File.separator;
            String zipPath = zipPath(urlsByName, activityId, path);
            File file = new File(zipPath);
            // 所有附件都下载条目文件夹，值保存压缩包
            FileUtils.deleteDirectory(new File(path + "signFile" + File.separator));

            log.error("打包完成，正在上传，文件大小：{}", file.length());
            String cosPath = FileUploadUtil.uploadPart(file, "attachments/activitySignFile", title + "_" + new Date().getTime() + ".zip", server);
            ActivitySignFile activitySignFile = new ActivitySignFile();
            BaseDomainUtil.initBaseDomain(activitySignFile, appId);
            activitySignFile.setActivityId(activityId);
            activitySignFile.setCosPath(cosPath);
            // Records the run folder rather than the archive file, with removeLocalPath false.
            activitySignFile.setLocalPath(path);
            activitySignFile.setRemoveCosPath(false);
            activitySignFile.setRemoveLocalPath(false);
            activitySignFileService.insert(activitySignFile);
            log.error(basePath + File.separator + activityId + File.separator + random);
        } catch (Exception e) {
            log.error("批量下载附件发生错误", e);
        } finally {
            try {
                simpleRedisTemplate.setString("zip_" + activityId, "end");
                System.gc();
                // Deletes the whole activity folder, covering every run subfolder; failure raises
                // IOException, which is printed.
                FileUtils.deleteDirectory(new File(basePath + File.separator + activityId));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Downloads each entry to signFile/<key><extension>, e.g. key "Tom_1" and value "x/report.pdf"
     * give signFile/Tom_1.pdf fetched from cosHost + "x/report.pdf". Values with no "." are logged
     * and skipped. Keys are not filtered for illegal characters. Returns the absolute path of
     * zipFile/<activityId>.zip.
     */
    private String zipPath(Map<String, String> urlsByName, String activityId, String path) {
        File signFile = new File(path + "signFile" + File.separator);
        signFile.mkdirs();
        File zipFile = new File(path + "zipFile" + File.separator + activityId + ".zip");
        // The archive goes into a sibling folder so that compressing signFile does not include it.
        zipFile.getParentFile().mkdirs();
        for (Map.Entry<String, String> entry : urlsByName.entrySet()) {
            int index = entry.getValue().lastIndexOf(".");
            if (index == -1) {
                log.error("报名附件不是文件->{}",entry.getValue());
                continue;
            }
            String suffix = entry.getValue().substring(index, entry.getValue().length());
            File temp = new File(signFile + File.separator + entry.getKey() + suffix);
            String urlFile = cosHost + entry.getValue();
            try {
                httpDownloadFile(urlFile, "GET", temp.getAbsolutePath());
            } catch (Exception e) {
                log.error("正在下载文件->{}至{}位置，发生错误，跳过下载{}", urlFile, temp.getAbsolutePath(), e);
                // Any single download failure aborts the whole run; the exception reaches the
                // catch in zip.
                throw new RestStatusException("发生错误");
            }
        }
        ZipUtil.doCompress(signFile, zipFile);
        return zipFile.getAbsolutePath();

    }

    /**
     * Streams the URL into the file at path through a 1204-byte buffer, printing the running byte
     * count. Only a malformed URL is thrown; I/O errors are printed.
     */
    private void download(String urlPath, String path) throws MalformedURLException {
        // 下载网络文件
        int bytesum = 0;
        int byteread = 0;

        URL url = new URL(urlPath);

        try {
            URLConnection conn = url.openConnection();
            InputStream inStream = conn.getInputStream();
            FileOutputStream fs = new FileOutputStream(path);

            byte[] buffer = new byte[1204];
            while ((byteread = inStream.read(buffer)) != -1) {
                bytesum += byteread;
                System.out.println(bytesum);
                fs.write(buffer, 0, byteread);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL must be https, because the connection is cast to HttpsURLConnection. Any failure,
     * including that cast, is rethrown as HttpException.connectError, and a failure while closing
     * is rethrown as disconnectError.
     */
    private void httpDownloadFile(String requestUrl, String requestMethod, String targetPath) {
        InputStream inputStream = null;
        HttpsURLConnection httpUrlConn = null;
        try {
            // Initialising with null key and trust managers makes JSSE use its default ones, so
            // server certificates are checked against the default trust store.
            SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
            // 使用默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            SSLSocketFactory ssf = sslContext.getSocketFactory();

            URL url = new URL(requestUrl);
            httpUrlConn = (HttpsURLConnection) url.openConnection();
            httpUrlConn.setSSLSocketFactory(ssf);

            httpUrlConn.setDoOutput(true);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setUseCaches(false);
            httpUrlConn.setRequestMethod(requestMethod);

            // Only GET connects explicitly; for other methods getInputStream opens the connection
            // itself.
            if ("GET".equalsIgnoreCase(requestMethod)) {
                httpUrlConn.connect();
            }

            inputStream = httpUrlConn.getInputStream();
            int bytesRead;
            byte[] bytes = new byte[1024];

            // The output file is closed by try-with-resources, and each 1024-byte chunk is flushed
            // as it is written.
            try (FileOutputStream downloadFile = new FileOutputStream(targetPath)) {
                while ((bytesRead = inputStream.read(bytes)) != -1) {
                    downloadFile.write(bytes, 0, bytesRead);
                    downloadFile.flush();
                }
            }
            // Closed here on success; the finally block closes it again and also covers the error
            // path.
            inputStream.close();
        } catch (Exception e) {
            log.error("下载出错->{}, {}", requestUrl, e);
            throw HttpException.connectError();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    throw HttpException.disconnectError();
                }
            }
            if (httpUrlConn != null) {
                try {
                    httpUrlConn.disconnect();
                } catch (Exception e) {
                    throw HttpException.disconnectError();
                }
            }
        }
    }
}
