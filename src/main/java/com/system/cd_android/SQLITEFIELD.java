/*
 * Holds two counts for a record set, its number of fields and its number of records, which are set
 * by the constructor and can be read or changed through plain getters and setters.
 */
package com.system.cd_android;

public class SQLITEFIELD
{ 
	//表示记录集的字段数量 
	private int FieldCount; 
	//表示记录集的记录数 
	private int RecordCount; 
	//定义结构构造函数，
	public SQLITEFIELD(int FieldCount, int RecordCount) 
	{ 
		this.FieldCount    = FieldCount; 
		this.RecordCount	 = RecordCount; 
	} 

	public int getFieldCount()
	{ 
		return FieldCount; 
	} 

	public void setFieldCount(int FieldCount)
	{ 
		this.FieldCount = FieldCount; 
	} 

	public int getRecordCount() 
	{ 
		return RecordCount; 
	} 

	public void setRecordCount(int RecordCount)
	{ 
		this.RecordCount = RecordCount; 
	} 

}
