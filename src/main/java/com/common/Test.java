/*
 * Builds a sample UserPrivilege for user "telecom" with three tables. Each table has column
 * indexes and a start and end date. It prints the string NewCryptUtil.licensekey produces from it.
 */
package com.common;

public class Test {
	public static void main(String[] args) {
		//每个用户包括：用户名，使用的表，使用各个表的时间段，和使用各表的字段
		UserPrivilege user = new UserPrivilege();
		user.username = "telecom";
		TableObject table1 = new TableObject();
		table1.tableName = "originalTable";
		table1.fieldList = "0,1,2,3,4,5,6,7";
		table1.startDate = "20130706";
		table1.endDate = "20130708";

		TableObject table2 = new TableObject();
		table2.tableName = "domainTable";
		table2.fieldList = "0,1,2,3";
		table2.startDate = "20130707";
		table2.endDate = "20130709";

		TableObject table3 = new TableObject();
		table3.tableName = "keywordTable";
		table3.fieldList = "0,1,2,3,4";
		table3.startDate = "20130708";
		table3.endDate = "20130710";

		// Tables are appended in this order, which is the list order licensekey receives.
		user.tableObjectList.add(table1);
		user.tableObjectList.add(table2);
		user.tableObjectList.add(table3);

		System.out.println(NewCryptUtil.licensekey(user));
	}
}
