/*
 * Groups one username with the tables granted to it, as a list that starts empty; Test fills one
 * and passes it to NewCryptUtil.licensekey.
 */
package com.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录为每个用户配置的权限
 * 
 * @param username
 *            用户名
 * @param tableObjectList
 *            用户所拥有的所有的表，对应每张表的时间段和字段
 */

public class UserPrivilege {

	public String username;
	public List<TableObject> tableObjectList = new ArrayList<TableObject>();
	
}
