/*
 * A mapper with no entity type. It finds ids by memberId and sourceId, and it deletes sign and
 * sign-data rows by sourceId.
 */
package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

@MyBatisJpaMapper
public interface SignAndDataMapper {
    List<String> selectIdByMobile(@Param("memberId") String memberId, @Param("sourceId") String sourceId);

    int deleteSignBySourceId(String sourceId);
    int deleteSignDataBySourceId(String sourceId);

}
