package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.simple.mybatis.Page;
import com.cyvedex.activity.domain.Activity;
import com.cyvedex.activity.model.response.DistributerActivityWebPageResponse;
import com.cyvedex.persistence.CrudMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动
 *
 */
@MyBatisJpaMapper
public interface ActivityMapper extends CrudMapper<Activity> {
    /**
     * The paging queries take Page as their only parameter, and the mapping reads its fields
     * directly.
     */
    List<Activity> getList(Page page);

    List<Activity> signActivityPage(Page page);

    Activity selectActivityById(@Param("id") String id, @Param("appId") String appId);

    /**
     * 活动管理列表
     * @param page 分页参数
     * @return 返回数据
     */
    List<Activity> selectPages(Page page);

    /**
     * There is one unannotated simple parameter, so the mapping can refer to it by any name.
     */
    List<Activity> listByMemberId(String memberId);

    /**
     * 更新问卷是否开启
     * @param isSpecialQuestion
     * @param id
     */
    void updateIsSpecialQuestion(@Param("isSpecialQuestion") Boolean isSpecialQuestion, @Param("id") String id);
    /**
     * 获取分销活动列表
     * @param page 分页参数
     * @return 返回分销活动列表
     */
    List<DistributerActivityWebPageResponse> selectDistributerActivityPage(Page page);

    /**
     * 获取分享活动列表
     * @param page 分页参数
     * @return 返回分享活动列表
     */
    List<DistributerActivityWebPageResponse> selectSharerActivityPage(Page page);
}
