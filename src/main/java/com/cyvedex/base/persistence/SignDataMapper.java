/*
 * Queries sign-up form data; besides the operations inherited from CrudMapper, it declares four
 * selects, each binding its arguments by their @Param names. Two of them return SignData entities,
 * and the other two return lighter response beans that carry only a field's setting id, name,
 * value and type.
 */
package com.cyvedex.base.persistence;

import com.cyvedex.base.domain.SignData;
import com.cyvedex.base.domain.SignDataResponse;
import com.cyvedex.base.model.response.ActivitySignDataResponse;
import com.cyvedex.persistence.CrudMapper;
import com.simple.mybatis.MyBatisJpaMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

@MyBatisJpaMapper
public interface SignDataMapper extends CrudMapper<SignData> {

    /**
     * 多次报名的数据，按报名、字段排序；name、type、isShow 取自字段设置
     */
    List<SignData> selectByDataIds(@Param("list") List<String> dataIds, @Param("onlyShow") boolean onlyShow);

    /**
     * 报名状态为 status 的报名数据，可按活动、报名数据id、字段id筛选
     */
    List<SignData> selectBySignStatus(@Param("sourceId") String sourceId, @Param("status") Integer status,
                                      @Param("dataId") String dataId, @Param("settingIds") List<String> settingIds);

    /**
     * Returns the answers for the given sign-up record ids, each tagged with the id of its
     * sign-up.
     */
    List<ActivitySignDataResponse> selectBySignIds(@Param("signIds") String[] signIds);

    /**
     * Returns the answers of one sign-up, identified by its dataId, within one source.
     */
    List<SignDataResponse> selectSignData(@Param("dataId") String dataId, @Param("sourceId") String sourceId);
}
