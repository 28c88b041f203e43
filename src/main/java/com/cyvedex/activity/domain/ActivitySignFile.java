/*
 * Tracks one file of an activity kept both on local disk and in COS storage, with a flag and a
 * time recording when each copy was removed; mapped to activity_sign_file.
 */
package com.cyvedex.activity.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.simple.mybatis.annotation.Table;
import com.cyvedex.domain.BaseDomain;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
@Table(name = "activity_sign_file")
public class ActivitySignFile  extends BaseDomain{
	private  String  activityId; 
	private  String  localPath; 
	private  String  cosPath; 
	private  Boolean  removeLocalPath; 
	private  Date  removeLocalPathTime; 
	private  Boolean  removeCosPath; 
	private  Date  removeCosPathTime; 
}
