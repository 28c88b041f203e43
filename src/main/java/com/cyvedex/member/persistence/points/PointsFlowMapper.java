package com.cyvedex.member.persistence.points;

import com.simple.mybatis.MyBatisJpaMapper;
import com.cyvedex.member.domain.points.PointsFlow;
import com.cyvedex.persistence.CrudMapper;

@MyBatisJpaMapper
public interface PointsFlowMapper extends CrudMapper<PointsFlow> {

}
