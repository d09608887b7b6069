/*
 * Holds app-wide settings and one shared SQLite handle, with helpers that run SQL through it.
 * Callers open the handle with createOrOpenDatabase, run a query or statement, then closeDatabase.
 * The query helpers flatten cursor rows into a List<String> of field values in column order. Each
 * helper prints and swallows its exceptions, so failures show only as empty or null results.
 */
package com.system.cd_android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PubFunc {
	public static final String SYSTEMNAME = "Android-抄单系统";//系统名称
	public static final String sysdbname = "SYSWX.db"; //系统数据库名称
	/**
	 * The database file and the settings file both live in this folder on external storage.
	 */
	public static final String sysdbpath=Environment.getExternalStorageDirectory().getPath()+"/mssoft"; //系统数据库路径
	public static File dbfilepath = new File(sysdbpath); 
	public static File sqlitedbfile = new File(sysdbpath+"/"+sysdbname);
    public static String syssetini = sysdbpath+"/sysset.ini";//系统配置文件路径
    
    public static String CurCjqCode = null; //当前采集器编号
    public static String AndroidId = null;//当前采集器唯一编号
    public static String CurOptUser = null; //当前操作人员工号
    public static String CurStoreID = null; //当前操作仓库号
    public static String CurStoreName = null; //当前操作仓库名称
    public static String CurYYID = null; //当前登录系统账号
    public static String CurYYName = null;
    public static int CurBarcodeType = 1; //当前采集器通道类型
    public static String CurIP = null; //当前抄单系统服务器IP
    public static int CurIPType = 0; //当前抄单服务器IP类型
    public static int CurPort = 0; //当前抄单服务器通信端口号
    public static int CurDBPort = 0; //当前抄单数据库服务器端口号
    public static int systryday = 0; //试用天数
    public static String SysFileCodeFlag = "[[utf8]]";
    public static int SocketTimeOut = 5000; //通讯超时时间
    
    /**
     * The one handle every helper uses; createOrOpenDatabase replaces it and closeDatabase closes
     * it.
     */
    static SQLiteDatabase sqlitedb;
 
    
    public static void createOrOpenDatabase() {
        try{
          sqlitedb = SQLiteDatabase.openOrCreateDatabase(sqlitedbfile, null);
          String TB_SYSUSER="Create  TABLE MAIN.[TB_SYSUSER]([Field1] VARCHAR(64),[Field2] VARCHAR(64),[Field3] VARCHAR(64),[CreateTime] DateTime(32),[FIELDID] INTEGER PRIMARY KEY AUTOINCREMENT )";
          // CREATE TABLE has no IF NOT EXISTS, so once the table exists it throws, the catch skips
          // the insert, and the default user row is added only on the call that creates the table.
          sqlitedb.execSQL(TB_SYSUSER);
          String TB_SYSUSERINSERT="Insert Into TB_SYSUSER(Field1,Field2,Field3,CreateTime)Values('9002','采集器用户','9002','2013-10-30')";
          sqlitedb.execSQL(TB_SYSUSERINSERT);
        }catch(Exception e)
        {
          e.printStackTrace();
        }
    }
    
  
    /**
     * Returns column 0 of the last row, or null when there are no rows or the query fails.
     */
    public static String getPassword(String SearchStr){
    	String result = null;
    	try {
    		Cursor cur = sqlitedb.rawQuery(SearchStr, new String[]{});
			while(cur.moveToNext()){
				result = cur.getString(0);
			}
			cur.close();
			return result;
    		
    	 }catch(Exception e)
         {
    		 e.printStackTrace();
         }
		return result;
    }

    /**
     * Flattens rows into FieldCount values each. Asking for more columns than the query returns
     * throws, the cursor is closed, and the rows gathered so far are returned.
     */
    public static List<String> getAllInformation(String SearchStr,int FieldCount) {
    	List<String> slist=new ArrayList<String>();
    	Cursor cur = null;
	    try {
    		cur = sqlitedb.rawQuery(SearchStr, new String[]{});
		    while(cur.moveToNext()){
		    	for (int i = 0; i < FieldCount;i++)
		       {
		          slist.add(cur.getString(i));
		       }
		    }
            cur.close();
            return slist;
    		
    	 }catch(Exception e)
         {
    		 e.printStackTrace();
    		 if (cur != null) cur.close();
         }
		return slist;
       
    } 
    
    /**
     * Takes every column of every row, and records the column count and row count in BackInfo, but
     * only when the query succeeds.
     */
    public static List<String> getOneLineInfo(String SearchStr,SQLITEFIELD BackInfo) {
    	List<String> slist=new ArrayList<String>();
    	
	    try {
    		Cursor cur = sqlitedb.rawQuery(SearchStr, new String[]{});
		    while(cur.moveToNext()){
		    	for (int i = 0; i < cur.getColumnCount();i++)
		       {
		          slist.add(cur.getString(i));
		       }
		    }
	        BackInfo.setFieldCount(cur.getColumnCount());
	        BackInfo.setRecordCount(cur.getCount());
            cur.close();
            return slist;
    		
    	 }catch(Exception e)
         {
    		 e.printStackTrace();
         }
		return slist;
       
    } 
    
  
   /**
    * Runs one raw statement on the open handle; errors are printed and swallowed.
    */
   public static void ExecSql(String sqlstr){
	    try{
   		
          sqlitedb.execSQL(sqlstr);
   	 }catch(Exception e)
        {
   		 e.printStackTrace();
        }
   }
   
   /**
    * Any exception from close, including a handle never opened, is printed and ignored.
    */
   public static void closeDatabase() {
	   
    try{
       sqlitedb.close();
    }catch(Exception e)
    {
      e.printStackTrace();
    }

   }
   
   public static String GetCurrDate(){
	   long dateTaken = System.currentTimeMillis();    
       // The pattern ends in a space, and the returned text, space included, is what OutStore puts
       // into its date comparisons.
       String datetime = DateFormat.format("yyyy-MM-dd ",dateTaken).toString();
       return datetime;
   }
}
