package com.cyvedex.activity.persistence;

import com.simple.mybatis.MyBatisJpaMapper;
import com.simple.mybatis.Page;
import com.cyvedex.base.domain.Sign;
import com.cyvedex.persistence.CrudMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 签到
 *
 */
@MyBatisJpaMapper
public interface ActivitySignMapper extends CrudMapper<Sign>{
	/**
	 * 后台活动签到用户列表
	 * 
	 * @param page 返回分析参数
	 * @return 返回全部的member_id and sign_id
	 */
	List<Sign> adminSignMember(Page page);
	/**
	 * 活动签到接口
	 * @param page 返回分页参数
	 * @return 返回mobile_sign_type
	 * */
	List<Sign> mobileSignMember(Page page);

	/**
	 * 获取memberId数据
	 * @param sourceId 返回 souceId参数
	 * @param list 返回参数对象
	 * @return 返回 list拼接所有查询到的member_id
	 */
	List<String> getMemberImage(@Param("sourceId") String sourceId, @Param("list") List list);

	/**
	 * 查询电话号码对应的数据
	 * @param sourceId 返回sourceId参数
	 * @param mobile 返回电话参数
	 * @return 返回数据条数
	 */
	int selectSignMobile(@Param("mobile") String mobile, @Param("sourceId") String sourceId);

	/**
	 * 查询电话号码对应字段
	 * @param sourceId 返回sourceId参数
	 * @param mobile 返回电话参数
	 * @return 返回签到表数据条数
	 */
	Sign getBySignMobile(@Param("sourceId") String sourceId, @Param("mobile") String mobile);

	/**
	 * 查询电话号码对应签到字段
	 * @param id 返回id参数
	 * @param list 返回参数对象
	 * @return 返回 list拼接所有查询到的sign_id
	 */
	List<Sign> getMemberSigns(@Param("id") String id, @Param("list") List list);

}
