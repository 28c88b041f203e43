/*
 * Serves an activity's sign-up form fields, which are linked to it by sourceId, in sort order. On
 * that ordered list it also picks the first n non-file fields used for naming attachments, and
 * maps an uploaded spreadsheet header row onto the fields, failing when a field has no column.
 */
package com.cyvedex.base.service;

import com.cyvedex.base.domain.SignDataSetting;
import com.cyvedex.base.enums.SignDataSettingTypeEnum;
import com.cyvedex.base.persistence.SignDataSettingMapper;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;
import com.cyvedex.util.Checker;
import com.simple.mybatis.JpaCriteria;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SignDataSettingService extends BaseService<SignDataSetting> {
    @Autowired
    private SignDataSettingMapper signDataSettingMapper;

    @Override
    public CrudMapper<SignDataSetting> getMapper() {
        return signDataSettingMapper;
    }

    public List<SignDataSetting> selectByActivityId(String activityId) {
        // The sort ordering here is what makes "first n fields" in the overload below well
        // defined.
        return selectList(JpaCriteria.builder().eq("sourceId", activityId).orderBy("sort"));
    }

    /**
     * 排在前面的 n 个非附件字段，其值用来拼附件的文件名
     */
    public List<SignDataSetting> selectByActivityId(String activityId, int n) {
        List<SignDataSetting> list = new ArrayList<>();
        for (SignDataSetting setting : selectByActivityId(activityId)) {
            // Scanning continues after n are taken but adds nothing more; with n = 3 and fields
            // [text, file, text, text, text] it returns the 1st, 3rd and 4th.
            if (list.size() < n && !SignDataSettingTypeEnum.FILE.getIndex().equals(setting.getType())) {
                list.add(setting);
            }
        }
        return list;
    }

    /**
     * 校验excel表头包含所有报名字段；返回每一列对应的字段在 settings 中的下标，-1 为不对应任何字段
     */
    public Integer[] checkExcelHeadContainsAllSetting(String[] head, List<SignDataSetting> settings) {
        Integer[] indexes = new Integer[head.length];
        List<String> names = new ArrayList<>();
        for (int i = 0; i < head.length; i++) {
            // Header cells are trimmed before comparison; setting names are compared as stored.
            String name = StringUtils.trim(head[i]);
            names.add(name);
            indexes[i] = -1;
            // The first setting with an equal name wins; e.g. head ["Name", "Note", "Phone"]
            // against settings [Phone, Name] gives [1, -1, 0].
            for (int j = 0; j < settings.size(); j++) {
                if (StringUtils.equals(name, settings.get(j).getName())) {
                    indexes[i] = j;
                    break;
                }
            }
        }
        // This check runs only after every index is built and stops at the first setting, in list
        // order, whose name is absent from the trimmed header; extra header columns are allowed.
        for (SignDataSetting setting : settings) {
            Checker.checkCondition(!names.contains(setting.getName()), "表格缺少“" + setting.getName() + "”列");
        }
        return indexes;
    }
}
