/*
 * Adds two lookups keyed by a date string on top of the inherited CrudMapper operations for
 * ActivitySignFile.
 */
package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.activity.domain.ActivitySignFile;
import com.cyvedex.persistence.CrudMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 报名附件打包下载Mapper
 *
 */
@MyBatisJpaMapper
public interface ActivitySignFileMapper extends CrudMapper<ActivitySignFile> {
	List<ActivitySignFile> getThreeDaysAge(String now);

	/**
	 * Returns a single row, so MyBatis throws if the mapped query matches more than one row.
	 */
	ActivitySignFile findZipByDay(@Param("now") String now, @Param("activityId") String activityId);
}
