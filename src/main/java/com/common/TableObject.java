/*
 * Holds one table's name, field index list, and start and end date strings.
 */
package com.common;

//每张表包括表名，表中的字段，表的使用时间
public class TableObject {
	public String tableName = "";
	public String fieldList = "";
	public String startDate = "";
	public String endDate = "";
}
