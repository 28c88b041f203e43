/*
 * Gives sign-up form values BaseService's generic CRUD over AcSignDataMapper, and adds a delete
 * and a query built from JpaCriteria.
 */
package com.cyvedex.activity.service;

import com.simple.mybatis.JpaCriteria;
import com.cyvedex.activity.persistence.AcSignDataMapper;
import com.cyvedex.base.domain.SignData;
import com.cyvedex.persistence.CrudMapper;
import com.cyvedex.service.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AcSignDataService extends BaseService<SignData> {

    @Autowired
    private AcSignDataMapper acSignDataMapper;

    @Override
    public CrudMapper<SignData> getMapper() {
        return acSignDataMapper;
    }

    /**
     * Removes every row whose dataId equals the argument and returns the int that
     * BaseService.delete reports.
     */
    public int deleteByDataId(String dataId) {
        JpaCriteria jpaCriteria = JpaCriteria.builder().eq("dataId", dataId);
        return delete(jpaCriteria);
    }

    /**
     * The criteria filter only on value equal to mobile and on sourceId.
     */
    public List<SignData> selectByMobile(String mobile, String sourceId, String appId) {
        JpaCriteria jpaCriteria = JpaCriteria.builder().eq("value",mobile).eq("sourceId",sourceId);
        return selectList(jpaCriteria);
    }
}
