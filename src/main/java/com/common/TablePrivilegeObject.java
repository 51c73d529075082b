/*
 * Holds one table's permissions as decoded in MRapiUtil.init. It keeps the comma-separated
 * permitted column indexes and a range of "start,end" in yyyyMMdd, or "empty" for no limit. It
 * also keeps the table's total column count. All are plain strings, parsed where MRapiUtil uses
 * them, and the constructor and setters store values unchecked.
 */
package com.common;

public class TablePrivilegeObject {

    public String tableName;
    public String fieldList;
    public String timeRange;
    //表的字段数
    public String fieldCount;
    
    public TablePrivilegeObject(String tableName,String fieldList,String timeRange,String fieldCount){
    	this.tableName=tableName;
    	this.fieldList=fieldList;
    	this.timeRange=timeRange;
    	this.fieldCount=fieldCount;
    	
    }
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getFieldList() {
		return fieldList;
	}
	public void setFieldList(String fieldList) {
		this.fieldList = fieldList;
	}
	public String getTimeRange() {
		return timeRange;
	}
	public void setTimeRange(String timeRange) {
		this.timeRange = timeRange;
	}
	public String getFieldCount() {
		return fieldCount;
	}
	public void setFieldCount(String fieldCount) {
		this.fieldCount = fieldCount;
	}
	
	
}
