/*
 * Reads sign-up form answers (SignData rows) for activities, with SignDataSettingService supplying
 * the form's field definitions. Most queries go straight to SignDataMapper, and each method that
 * takes an id list or array returns a new empty list for a null or empty one without calling the
 * mapper. The batch download joins the first three non-file field values of each signed-up record
 * into a prefix, adds the file field's name, and returns the resulting file names mapped to their
 * stored paths in read order.
 */
package com.cyvedex.base.service;

import com.cyvedex.base.domain.SignData;
import com.cyvedex.base.domain.SignDataResponse;
import com.cyvedex.base.domain.SignDataSetting;
import com.cyvedex.base.enums.SignDataSettingTypeEnum;
import com.cyvedex.base.enums.SignStatusEnum;
import com.cyvedex.base.model.response.ActivitySignDataResponse;
import com.cyvedex.base.persistence.SignDataMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.StringUtil;
import com.simple.mybatis.JpaCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SignDataService extends BaseService<SignData> {
    @Autowired
    private SignDataMapper signDataMapper;
    @Autowired
    private SignDataSettingService signDataSettingService;

    @Override
    public CrudMapper<SignData> getMapper() {
        return signDataMapper;
    }

    /**
     * @param onlyShow true 时只取设置为对外显示的字段（小程序报名名单），false 取全部（后台）
     */
    public List<SignData> selectByDataIds(List<String> dataIds, boolean onlyShow) {
        if (dataIds == null || dataIds.isEmpty()) {
            return new ArrayList<>();
        }
        return signDataMapper.selectByDataIds(dataIds, onlyShow);
    }

    /**
     * 一次报名（状态为 status）中属于 settingIds 这些字段的数据
     */
    public List<SignData> selectBySignDataSettingId(List<String> settingIds, Integer status, String dataId) {
        if (settingIds == null || settingIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The mapper query gets no activity id here and the settingIds list last;
        // batchDownloadSignFile calls the same query the other way round, with an activity id and
        // no setting ids.
        return signDataMapper.selectBySignStatus(null, status, dataId, settingIds);
    }

    /**
     * 活动已报名记录的全部附件：文件名（不含后缀，前三个字段的值 + 附件字段名）-> COS 路径
     */
    public Map<String, String> batchDownloadSignFile(String activityId, String appId) {
        Set<String> nameSettingIds = new HashSet<>();
        // The 3 takes the first three non-file fields in sort order, as chosen by
        // selectByActivityId(String, int), as the fields whose values make up file names.
        for (SignDataSetting setting : signDataSettingService.selectByActivityId(activityId, 3)) {
            nameSettingIds.add(setting.getId());
        }
        // One query loads all rows of signed-up records and the list is walked twice, names first
        // and files second, so every file row sees its record's complete name whatever order the
        // rows come in.
        List<SignData> list = signDataMapper.selectBySignStatus(activityId, SignStatusEnum.SIGN.getIndex(), null, null);
        Map<String, String> names = new HashMap<>();
        for (SignData data : list) {
            if (nameSettingIds.contains(data.getSettingId()) && StringUtils.isNotBlank(data.getValue())) {
                // Values are joined per dataId with underscores in row order, skipping blank ones;
                // e.g. "Li" then "Sales" gives "Li_Sales".
                names.merge(data.getDataId(), data.getValue(), (a, b) -> a + "_" + b);
            }
        }
        // LinkedHashMap keeps the entries in the order the file rows were read.
        Map<String, String> files = new LinkedHashMap<>();
        for (SignData data : list) {
            // Only file-type fields with a non-blank value, which is the stored path, produce an
            // entry.
            if (!SignDataSettingTypeEnum.FILE.getIndex().equals(data.getType()) || StringUtils.isBlank(data.getValue())) {
                continue;
            }
            // E.g. prefix "Li_Sales" and field "Resume" give "Li_Sales_Resume"; a record with no
            // non-blank name value gives just "Resume".
            String name = names.containsKey(data.getDataId()) ? names.get(data.getDataId()) + "_" + data.getName() : data.getName();
            // Conversion happens before the duplicate check, so collisions are judged on the
            // converted names.
            name = StringUtil.asFileName(name);
            String key = name;
            // Repeats get _1, _2 and so on: the second "Resume" becomes "Resume_1" and the third,
            // after trying "Resume" and "Resume_1", becomes "Resume_2".
            for (int i = 1; files.containsKey(key); i++) {
                key = name + "_" + i;
            }
            files.put(key, data.getValue());
        }
        return files;
    }

    public List<ActivitySignDataResponse> selectSignDataBySignIdArray(String[] signIds) {
        if (signIds == null || signIds.length == 0) {
            return new ArrayList<>();
        }
        return signDataMapper.selectBySignIds(signIds);
    }

    /**
     * 活动报名表中已填写的手机号
     */
    public Set<String> selectMobileSetByActivityId(String activityId) {
        List<String> settingIds = new ArrayList<>();
        for (SignDataSetting setting : signDataSettingService.selectByActivityId(activityId)) {
            // Every field whose fieldName is exactly "mobile" counts, so answers from several such
            // fields on one form are all collected.
            if ("mobile".equals(setting.getFieldName())) {
                settingIds.add(setting.getId());
            }
        }
        // Without a mobile field no query is made and an empty set is returned.
        if (settingIds.isEmpty()) {
            return new HashSet<>();
        }
        // Only the value column is selected, restricted to the mobile fields found above; the
        // HashSet drops repeated numbers.
        return new HashSet<>(selectList(JpaCriteria.builder().select("value")
                .in("settingId", settingIds.toArray(new String[0])), String.class));
    }

    public List<SignDataResponse> selectSignData(String dataId, String sourceId) {
        return signDataMapper.selectSignData(dataId, sourceId);
    }

    public SignData selectSignDataByFieldName(String dataId, String fieldName, String sourceId) {
        // The field is found by sourceId and fieldName, and its id then selects that field's
        // answer within the sign-up dataId; an unknown field name gives null.
        SignDataSetting setting = signDataSettingService.select(JpaCriteria.builder()
                .eq("sourceId", sourceId).eq("fieldName", fieldName));
        if (setting == null) {
            return null;
        }
        return select(JpaCriteria.builder().eq("dataId", dataId).eq("settingId", setting.getId()));
    }
}
