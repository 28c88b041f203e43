package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.activity.domain.ActivityTag;
import com.cyvedex.persistence.CrudMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 *
 * @Description 活动标签，用于分类活动
 */
@MyBatisJpaMapper
public interface ActivityTagMapper extends CrudMapper<ActivityTag> {

    /**
     * 查询某个标签拥有的活动数量
     *
     * @param id String, id
     * @return List<ActivityTag> list
     */
    List<ActivityTag> selectTagList(@Param("id") String id);

    /**
     * 查询活动下的标签
     * @param activityIds List<String>, 活动
     * @return List<ActivityTag> list
     */
    List<ActivityTag> selectByActivityIds(List<String> activityIds);

}
