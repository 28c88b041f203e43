/*
 * Fields shared by the entities in these files: a string id, the owning appId, create and update
 * times and an isDeleted flag, made Serializable.
 */
package com.cyvedex.domain;

import java.io.Serializable;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseDomain implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String appId;
    private Date createTime;
    private Date updateTime;
    private Boolean isDeleted;
}
