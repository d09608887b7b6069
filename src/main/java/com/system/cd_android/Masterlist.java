/*
 * Shows the line items of one document, stored in the local table OUT_BASICDATA and picked by the
 * DanCode and DanDate extras, and lets the user look up goods, edit or delete a selected line,
 * clear the whole document, or upload it. A lookup fills SEARCHFIELDVALUE and FIELDCOUNT and opens
 * GoodInfo with request code 1. When a lookup matches several goods, ViewProp opens first with
 * request code 5, and its choice is read back from SharedPreferences in onActivityResult. Whenever
 * request 1 returns OK, the list reloads, and CurSelectItem is reset each time. Upload writes a
 * text file, then sends it over a socket while a second thread runs the reply handshake, with both
 * threads sharing TransFileFlag.
 */
package com.system.cd_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public class Masterlist extends Activity {
	private TextView SearchEdit;
	private Button ButtonSearch;
	private Button ButtonEdit;
	private Button ButtonDelete;
	private Button ButtonUpload;
	private Button ButtonBack;
	private Button ButtonClear;
	/**
	 * Set to 1 once a lookup has copied a full goods row into SEARCHFIELDVALUE, and only then does
	 * GoodInfo open from the lookup paths.
	 */
	private int ExistBarcode=0;
	/**
	 * Holds the column values of one looked-up row by position, up to 48 of them, and is passed
	 * whole to GoodInfo.
	 */
	private String [] SEARCHFIELDVALUE=new String[48];
	/**
	 * Always three less than the column count of the last row copied in, for example 20 columns
	 * gives 17.
	 */
	private int FIELDCOUNT=0;
	private ListView lv;
	/**
	 * -1 means no list row is selected, and edit and delete refuse to act in that state.
	 */
	private int CurSelectItem=-1;
	/**
	 * Flat, row-major result of the list query, listviewcols values per row, so row r column c
	 * sits at r*listviewcols+c.
	 */
	private List<String> sqldata;
	private int listviewcols=0;
	private int AddInfoOrChangeInfo=1;//1是添加;2是更改
	private String DanCode;
	private String DanMan;
	private String DanDate;
	private String STOREID;
    private String YYID;
    private String CUSTOMID;
    private String CUSTOMNAME;
    private String CUSTOMPRICE;
	private String MEMOID;
    /**
     * Becomes 1 after a successful upload, so that confirming the next message box also closes
     * this activity.
     */
    private int NeedBackInfo=0;
    Socket socket=null;
    /**
     * 0 while a transfer is running, 1 when the file was fully sent, -1 on disconnect or error;
     * volatile because the receiver thread writes it while the sending thread polls it.
     */
    private volatile int TransFileFlag=0;
    
	public void MessageBox(final String MessStr)//显示提示信息，后台线程的提示也在界面线程显示
	{
		runOnUiThread(new Runnable() { public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Masterlist.this);
		builder.setTitle("提示信息");
		builder.setMessage(MessStr);
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
		    	// Confirming the dialog shown after a successful upload commits an empty edit,
		    	// reports RESULT_OK only if that commit returns true, then closes.
		    	if(NeedBackInfo==1)
		    	{
		    		SharedPreferences preferences=getSharedPreferences("Text", Context.MODE_PRIVATE); 
				    SharedPreferences.Editor editor= preferences.edit();
				    if(editor.commit())
					{
						setResult(RESULT_OK);
					}
		    		finish();//返回之前Activity
		    	}
				dialog.dismiss();
			}
		});
		builder.create().show();
		}});
	}
	
    View.OnKeyListener onKey = new View.OnKeyListener(){  
        public boolean onKey(View v, int keyCode, KeyEvent event) {  
            // Only key-down is handled, so one Enter press runs a single lookup instead of one for
            // the down event and one for the up event.
            if(KeyEvent.KEYCODE_ENTER==keyCode&&event.getAction()==KeyEvent.ACTION_DOWN) 
            { 
        	    String ScanStr=SearchEdit.getText().toString();
        	    // A typed code always starts an add, the same as the search button does.
        	    AddInfoOrChangeInfo=1;
        	    GetInfoByBarcode(ScanStr,0);
        	    // Focus and select-all are restored so that the next scan replaces the old code
        	    // instead of being appended to it.
        	    SearchEdit.setFocusable(true);
        	    SearchEdit.requestFocus();
        	    SearchEdit.setFocusableInTouchMode(true);
        	    SearchEdit.setSelectAllOnFocus(true);
            }

            // Returning false lets the Enter event continue to the view's default handling.
            return false;  
        }  
    };

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before FaceInitView, because findViewById only finds views once the layout is
        // set.
        setContentView(R.layout.activity_masterlist);
        setTitle(PubFunc.SYSTEMNAME);
        FaceInitView();
        Intent intent = getIntent();
    	DanCode = intent.getStringExtra("DanCode");
    	DanMan = intent.getStringExtra("DanMan");
    	DanDate = intent.getStringExtra("DanDate");
    	STOREID=intent.getStringExtra("STOREID");
    	YYID=intent.getStringExtra("YYID");
    	CUSTOMID=intent.getStringExtra("CUSTOMID");
    	CUSTOMNAME=intent.getStringExtra("CUSTOMNAME");
    	CUSTOMPRICE=intent.getStringExtra("CUSTOMPRICE");
    	MEMOID=intent.getStringExtra("MEMOID");
    	// Seven matches the seven columns selected below, and the first one, FIELD1, is the row
    	// key that edit and delete read back.
    	listviewcols=7;
    	// The last column is the line total, for example a price of 2.5 and a count of 4 give 10.
    	String selectStr="SELECT FIELD1,FIELD2,FIELD4,FIELDPRICE,FIELD14,FIELDCOUNT,FIELDPRICE*FIELDCOUNT FROM OUT_BASICDATA"+
                 " Where DANCODE='"+DanCode+"' AND OptDate='"+DanDate+"'";
    	getDataToListView(lv,selectStr,listviewcols);//表示最左边为ID
    }
    
    private void FaceInitView()//界面初始化
    {
    	SearchEdit=(TextView)findViewById(R.id.etKeyword);
    	ButtonEdit=(Button)findViewById(R.id.button1);
    	ButtonDelete=(Button)findViewById(R.id.button2);
    	ButtonUpload=(Button)findViewById(R.id.button3);
    	ButtonBack=(Button)findViewById(R.id.button4);
    	ButtonClear=(Button)findViewById(R.id.Button01);
    	ButtonSearch=(Button)findViewById(R.id.btnSearch);
    	// Every button gets its own ClickEvent, and onClick tells them apart by comparing the view
    	// with the button fields.
    	ButtonSearch.setOnClickListener(new ClickEvent());
	    ButtonEdit.setOnClickListener(new ClickEvent());
	    ButtonDelete.setOnClickListener(new ClickEvent());
	    ButtonUpload.setOnClickListener(new ClickEvent());
	    ButtonBack.setOnClickListener(new ClickEvent());
	    ButtonClear.setOnClickListener(new ClickEvent());
		lv = (ListView) findViewById(R.id.lvSearchResult);
	    SearchEdit.setOnKeyListener(onKey);  
    }
    
    /**
     * Opens the database, reads all rows as one flat list into the sqldata field, closes the
     * database, then replaces the adapter; the list and CurSelectItem are only consistent after
     * this returns.
     */
    public void getDataToListView(ListView lv,String SearchStr,final int FieldCount)
    {
    	PubFunc.createOrOpenDatabase();
    	sqldata=PubFunc.getAllInformation(SearchStr,FieldCount);
    	PubFunc.closeDatabase();
    	CurSelectItem=-1;//列表已重新载入，需重新选择
    	
        BaseAdapter baseadapter = new BaseAdapter() {
			public int getCount() {
				// The row count is the value count divided by the column count, for example 21
				// values with 7 columns gives 3 rows.
				return sqldata.size()/FieldCount;
			}

			// The adapter exposes no item objects or ids; callers index sqldata through
			// CurSelectItem instead.
			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			// A new row layout is built on every call instead of reusing convertView, with one
			// TextView per column.
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout ll = new LinearLayout(Masterlist.this);   
				for(int i=0;i<FieldCount;i++)
				{
					ll.setOrientation(LinearLayout.HORIZONTAL);   
					ll.setPadding(5, 5, 5, 5); 
					TextView tv = new TextView(Masterlist.this); 
					// Cell index is FieldCount*position+i, for example row 2, column 3 with 7
					// columns reads value 17.
					tv.setText(sqldata.get(FieldCount*position+i));
					tv.setTextSize(14); 
					tv.setPadding(5, 5, 5, 5);
					tv.setGravity(Gravity.LEFT);
					ll.addView(tv);
				}
				return ll;
			}
        };
        lv.setAdapter(baseadapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CurSelectItem=position;
				// 只遍历当前可见的行，行号需加上首个可见位置
				for (int i = 0; i < parent.getChildCount(); i++)
				{
		            View v = parent.getChildAt(i);
					v.setBackgroundColor(Color.TRANSPARENT);
		            // Child i shows adapter position first-visible+i, for example with first
		            // visible 10 and a tap on 12, child 2 turns red and the others turn
		            // transparent.
		            if (position == parent.getFirstVisiblePosition() + i)
		            {
						v.setBackgroundColor(Color.RED);
		            }
		        } 
							
			}
        });
    }
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request 1 is GoodInfo returning after a save; the delete and clear buttons also call
		// this directly with null data just to reload the list.
		if (requestCode == 1)
		if (resultCode == RESULT_OK) 
		{
	    	listviewcols=7;
	    	String selectStr="SELECT FIELD1,FIELD2,FIELD4,FIELDPRICE,FIELD14,FIELDCOUNT,FIELDPRICE*FIELDCOUNT FROM OUT_BASICDATA"+
	                 " Where DANCODE='"+DanCode+"' AND OptDate='"+DanDate+"'";
		    getDataToListView(lv,selectStr,listviewcols);//表示最左边为ID
		}
		
		
		// Request 5 is ViewProp returning the chosen goods, whose id it left under key "text" in
		// the "Text" preferences.
		if (requestCode == 5)
		if (resultCode == RESULT_OK) //表示从查询到的商品返回
		{
			String SID;
			SharedPreferences userInfo=getSharedPreferences("Text", Context.MODE_PRIVATE);
			SID=userInfo.getString("text", null);
			SQLITEFIELD BackInfo=new SQLITEFIELD(0,0);
			// The left join adds the customer's own price from TB_CUSFLOW as an extra CUSTOMPRICE
			// column, which is null when this customer has no such price.
			String SearchID="SELECT BASICDATA.*,TB_CUSFLOW.FIELD3 AS CUSTOMPRICE FROM BASICDATA LEFT JOIN TB_CUSFLOW ON TB_CUSFLOW.FIELD2=BASICDATA.FIELD1 AND TB_CUSFLOW.FIELD1='"+CUSTOMID.toString()+"' "+
			"WHERE BASICDATA.FIELD1='"+SID+"'";
	    	PubFunc.createOrOpenDatabase();
	    	List<String> sqldata=PubFunc.getOneLineInfo(SearchID,BackInfo);
	    	PubFunc.closeDatabase();
	    	int FieldCount=BackInfo.getFieldCount();
	    	if(sqldata.size()>0)
	    	{
		    	for(int i=0;i<FieldCount;i++)
		    	{
		    		SEARCHFIELDVALUE[i]=sqldata.get(i);
		    	}
		    	FIELDCOUNT=BackInfo.getFieldCount()-3;
		    	ExistBarcode=1;
	    	}
	
		  	Intent intent = new Intent();
			intent.setClass(this,GoodInfo.class);
			intent.putExtra("SEARCHFIELDVALUE",SEARCHFIELDVALUE);
			intent.putExtra("FieldCount",FIELDCOUNT);
			intent.putExtra("DanCode", DanCode.toString());
			intent.putExtra("DanMan", DanMan.toString());
			intent.putExtra("DanDate", DanDate.toString());
			intent.putExtra("STOREID",STOREID.toString());
			intent.putExtra("YYID",YYID.toString());
			intent.putExtra("CUSTOMID",CUSTOMID.toString());
			intent.putExtra("CUSTOMNAME",CUSTOMNAME.toString());
			intent.putExtra("CUSTOMPRICE",CUSTOMPRICE.toString());
			intent.putExtra("MEMOID",MEMOID.toString());
			// GoodInfo is told through ADDORCHG whether it is adding (1) or changing (2) a line.
			intent.putExtra("ADDORCHG",AddInfoOrChangeInfo);
			startActivityForResult(intent,1);
		}
	}
	
    /**
     * QuickFlag 1 matches FIELD1 exactly, and any other value matches FIELD2 by prefix or FIELD4
     * by substring. The result then picks one of three ways: no match tries FIELD3 as an exact
     * code, one match loads that goods row, and several matches open a chooser.
     */
    private void GetInfoByBarcode(String ScanCode,int QuickFlag)//输入代码进行查找
    {
    	ExistBarcode=0;
    	
    	String SearchStr2="";
	    if(QuickFlag==1)
    	{
    		// sqlEscapeString wraps the code in single quotes and doubles any quote inside it.
    		SearchStr2="SELECT IFNULL(Count(*),0) As SameCount,Field1 FROM BASICDATA WHERE FIELD1="+DatabaseUtils.sqlEscapeString(ScanCode);//查询绝对相同的
    	}
    	else
    	{
    		// For example, the code ab gives FIELD2 LIKE 'ab%' OR FIELD4 LIKE '%ab%'.
    		SearchStr2="SELECT IFNULL(Count(*),0) As SameCount,Field1 FROM BASICDATA WHERE FIELD2 Like "+DatabaseUtils.sqlEscapeString(ScanCode+"%")+" OR FIELD4 Like "+DatabaseUtils.sqlEscapeString("%"+ScanCode+"%");//模糊查询
    	}
    	
    	PubFunc.createOrOpenDatabase();
    	// The count query is an aggregate without GROUP BY, so it returns one row of two values:
    	// the count and one FIELD1.
    	List<String> sqldata=PubFunc.getAllInformation(SearchStr2,2);
    	PubFunc.closeDatabase();
    	
    	if(sqldata.size()>0)
        {
            int SameCount=Integer.valueOf(sqldata.get(0));
    	    if(SameCount<1)//如果没查找到记录
    	    {
    	    	// With no fuzzy match, the scanned text is tried as an exact FIELD3 value before
    	    	// giving up.
    	    	String SearchStr3="SELECT BASICDATA.*,TB_CUSFLOW.FIELD3 AS CUSTOMPRICE FROM BASICDATA LEFT JOIN TB_CUSFLOW ON TB_CUSFLOW.FIELD2=BASICDATA.FIELD1 AND TB_CUSFLOW.FIELD1="+DatabaseUtils.sqlEscapeString(CUSTOMID.toString())+" "+
    	    	 "WHERE BASICDATA.FIELD3="+DatabaseUtils.sqlEscapeString(ScanCode);
    			SQLITEFIELD BackInfo=new SQLITEFIELD(0,0);
    			PubFunc.createOrOpenDatabase();
   	    		List<String> sqldata3=PubFunc.getOneLineInfo(SearchStr3,BackInfo);
   	    		PubFunc.closeDatabase();
   	    		int FieldCount=BackInfo.getFieldCount();
   	    		if(sqldata3.size()>0)
   	    		{
   	    			for(int i=0;i<FieldCount;i++)
   	    			{
   	    				SEARCHFIELDVALUE[i]=sqldata3.get(i);
   	    			}
   	    			FIELDCOUNT=BackInfo.getFieldCount()-3;
	    			ExistBarcode=1;
   	    		}
   	    		else
   	    		{
   	    			MessageBox("请正确扫描条码");
   	    			ExistBarcode=0;
   	    			return;
   	    		}
    	    }
            
            if(SameCount==1)//如果只有一条记录
        	{
                // With exactly one match, the Field1 taken alongside the count is that row's key,
                // which the full-row query then uses.
                String SearchIDStr=sqldata.get(1).toString().trim();
    	        String SearchStrC1="SELECT BASICDATA.*,TB_CUSFLOW.FIELD3 AS CUSTOMPRICE FROM BASICDATA LEFT JOIN TB_CUSFLOW ON TB_CUSFLOW.FIELD2=BASICDATA.FIELD1 AND TB_CUSFLOW.FIELD1="+DatabaseUtils.sqlEscapeString(CUSTOMID.toString())+" "+
    	        "WHERE BASICDATA.FIELD1="+DatabaseUtils.sqlEscapeString(SearchIDStr);
    	    	SQLITEFIELD BackInfo=new SQLITEFIELD(0,0);
    	    	
    	    	PubFunc.createOrOpenDatabase();
   	    		List<String> sqldata2=PubFunc.getOneLineInfo(SearchStrC1,BackInfo);
   	    		PubFunc.closeDatabase();
   	    		int FieldCount=BackInfo.getFieldCount();
   	    		if(sqldata2.size()>0)
   	    		{
   	    			for(int i=0;i<FieldCount;i++)
   	    			{
   	    				SEARCHFIELDVALUE[i]=sqldata2.get(i);
   	    			}
   	    			FIELDCOUNT=BackInfo.getFieldCount()-3;
	    			ExistBarcode=1;
   	    		}
   	    		else
   	    		{
   	    			MessageBox("请正确扫描条码");
   	    			ExistBarcode=0;
   	    			return;
   	    		} 
        	}
            
            // ExistBarcode stays 0 on this path, so GoodInfo does not open here; onActivityResult
            // with code 5 carries on once the user has chosen.
            if(SameCount>1)//如果有超过1条记录
        	{
    		    Intent intent = new Intent();
    			intent.setClass(this,ViewProp.class);
    			intent.putExtra("SearchType",5);
    			intent.putExtra("SearchBar",ScanCode);
                startActivityForResult(intent,5);//启动新窗口ViewProp-并返回值5
        	}
            
    	    // Reached after a successful zero-match fallback or a single match, both of which set
    	    // ExistBarcode to 1.
    	    if(ExistBarcode==1)
    	    {
    		  	Intent intent = new Intent();
    			intent.setClass(this,GoodInfo.class);
    			intent.putExtra("SEARCHFIELDVALUE",SEARCHFIELDVALUE);
    			intent.putExtra("FieldCount",FIELDCOUNT);
    			intent.putExtra("DanCode", DanCode.toString());
    			intent.putExtra("DanMan", DanMan.toString());
    			intent.putExtra("DanDate", DanDate.toString());
    			intent.putExtra("STOREID",STOREID.toString());
    			intent.putExtra("YYID",YYID.toString());
    			intent.putExtra("CUSTOMID",CUSTOMID.toString());
    			intent.putExtra("CUSTOMNAME",CUSTOMNAME.toString());
    			intent.putExtra("CUSTOMPRICE",CUSTOMPRICE.toString());
    			intent.putExtra("MEMOID",MEMOID.toString());
    			intent.putExtra("ADDORCHG",AddInfoOrChangeInfo);
    			startActivityForResult(intent,1);
    	    }
        }
    	else
    	{
    		MessageBox("请正确扫描条码");
    		ExistBarcode=0;
    	}
    }
    
    public void ReceiveMsg(final String AllfileName,final String fileName) throws UnknownHostException, IOException//点击发送信息后接收服务区发回的信息
	{
		FileInputStream fin=null;
		int filelength=0;
		int readbegin = 0;
		// 1024+6 gives a chunk size of 1030, which the file reads below use as well.
		char[] buf = new char[1024+6];
		String RecvTxt=null;
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));//输出流(向外发送消息)		       
        BufferedReader reader=new BufferedReader(new InputStreamReader(socket.getInputStream()));//输入流(接收服务器信息)
			while(true)
			{
				try {
					int readn=reader.read(buf);//只取本次收到的字符，连接断开时为空
					// A marker only matches when a read returns exactly that marker, after trim; a
					// read holding two markers or part of one matches neither check and is
					// skipped.
					RecvTxt=readn<0?"":String.copyValueOf(buf,0,readn).trim();
					} catch (IOException e) {
					e.printStackTrace();
					RecvTxt="";
					}
				if(RecvTxt.length()<1)//服务器已断开
				{
					TransFileFlag=-1;
					break;
				}
				
				if(RecvTxt.equals("@12*|"))//接收到服务器返回的同步码
				{
					fin=new FileInputStream(AllfileName);
				    // available() on a local file stream serves as the file's byte length, which
				    // bounds the chunk loop.
				    filelength=fin.available();
				    writer.write("@13*|");
				    writer.flush(); 
				}
				
				if(RecvTxt.equals("@18*|"))//接收到服务器返回的同步码
				{
					if(readbegin<filelength)
					{
						//按原字节发送，跨块的字符不会被拆坏
						byte [] buffer=Arrays.copyOf("@13*|".getBytes(),5+1024+6);
		    			int readk=fin.read(buffer,5,1024+6);
					    // Raw bytes go straight to the socket stream; the writer is flushed after
					    // each text reply, so the two stay in order. For example, a 2500-byte file
					    // goes out as 1030, 1030 and 440 bytes, and the following @18*| brings
					    // @14*|.
					    socket.getOutputStream().write(buffer,0,5+readk);
					    readbegin=readbegin+readk;
					}
					else
					{
						writer.write("@14*|");
						writer.flush(); 
						TransFileFlag=1;
						break;
					}
				}
			}
            // Only the file is closed here, because the sending thread closes the socket once it
            // sees the flag change.
            if(fin!=null) fin.close();
    }

    /**
     * Blocks for the whole transfer and returns 1 on success or 0 on failure, so it must be called
     * off the UI thread, as the upload button does. It connects, starts ReceiveMsg on its own
     * thread, sends the opening marker, then waits for TransFileFlag to leave 0.
     */
    public int StartClientAndSendFile(final String fileName) throws UnknownHostException, IOException, InterruptedException
    {
    	int result=1;
    	String ip=null;
    	// When CurIPType is 1, CurIP is used as an address as it stands; otherwise it is resolved
    	// as a host name first.
    	if(PubFunc.CurIPType==1)
    	{
    		ip=PubFunc.CurIP;
    	}
    	else
    	{
	    	try {  
	            InetAddress x = InetAddress.getByName(PubFunc.CurIP);  
	            ip = x.getHostAddress(); 
	        } catch (UnknownHostException e) {  
	            e.printStackTrace();  
	            MessageBox("无法与远程服务器连接");
	            return 0;
	        } 
    	}
		
    	// Built from the same sysdbpath folder that the upload button writes the file into.
    	final String filePath=PubFunc.sysdbpath+"/"+fileName;		
    	//然后这里就是根据不同的ip初始化了socket
		try{
  			socket=new Socket();
  			InetSocketAddress isa = new InetSocketAddress(ip, PubFunc.CurPort);
	        socket.connect(isa, PubFunc.SocketTimeOut);
  		}
    	catch (IOException e1) {  
    		MessageBox("无法与远程服务器连接");
    		return 0;
        }
		
	    // Reset before the receiver starts, so a flag left over from an earlier upload cannot end
	    // the wait loop at once.
	    TransFileFlag=0;
		new Thread(){ 
  			public void run(){ 
  				try{

  				    ReceiveMsg(filePath,fileName);
  				    
  				} catch (UnknownHostException e) {
  					e.printStackTrace();
  				} catch (IOException e) {
  					e.printStackTrace();
  				} finally {
  					// Any exception on the receiver thread still sets the flag to -1, so the wait
  					// loop below always ends.
  					if(TransFileFlag==0) TransFileFlag=-1;//收发中断
  				}
  		}}.start();
		
		//开启了socket开始发送数据给服务端了
		//首先我们新建一个BufferedWriter，用于把数据输出到socket中，这个是发送数据的主要代码
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
	    // The opening message carries the bare file name after @11*|.
	    String res = "@11*|"+fileName;//第一次发送同步码
	    writer.write(res);
	    writer.flush(); 
	    
	    // Polls once a second, so the end of a transfer is noticed up to a second late.
	    while(TransFileFlag==0)
	    {
		    Thread.sleep(1000);
	    }
		
	    if(socket!=null)
	    {
	    	socket.close();
	    }
	    if(TransFileFlag==-1)
	    {
	    	MessageBox("文件发送失败");
	    	result=0;
	    }
	    return result;
    }

    /**
     * One handler serves every button, and the whole body sits in a try, so any exception there
     * becomes a message box.
     */
    class ClickEvent implements View.OnClickListener 
    {  
  	    public void onClick(View v) 
  	    {  
  	    	//判断是哪个按键被按下
  	    	try
   	    	{
  	    	if (v == ButtonSearch)
  	    	{  
  	    		String ScanStr=SearchEdit.getText().toString();
  	    		AddInfoOrChangeInfo=1;
  	    		GetInfoByBarcode(ScanStr,0);
  	    	}
  	    	//自定义按键---修改 
  	    	if (v == ButtonEdit)
  	    	{  
	    	    String SearchStr2="";
  	    		if(CurSelectItem<0)
  	    		{
  	    			MessageBox("请先选择要修改的内容");
  	    			return;	
  	    		}
  	    		else
  	    		{
  	    			AddInfoOrChangeInfo=2;
  		    		ExistBarcode=0;
  		    		// The row key is the first column of the selected row, for example row 2 with
  		    		// 7 columns reads index 14.
  		    		String FieldId=sqldata.get(CurSelectItem*listviewcols).toString();
  		    		// An edit reads the saved line from OUT_BASICDATA, not the goods master, so
  		    		// GoodInfo opens with the values already entered.
  		    		SearchStr2="SELECT * FROM OUT_BASICDATA WHERE FIELD1='"+FieldId+"' And DANCODE='"+DanCode+"' AND OptDate='"+DanDate+"'";
  				    	
  							
  				    SQLITEFIELD BackInfo=new SQLITEFIELD(0,0);
  				    PubFunc.createOrOpenDatabase();
  				    List<String> sqldatan=PubFunc.getOneLineInfo(SearchStr2,BackInfo);
  				    PubFunc.closeDatabase();
  				    int FieldCount=BackInfo.getFieldCount();
  				    for(int i=0;i<FieldCount;i++)
  				    {
  				    	    SEARCHFIELDVALUE[i]=sqldatan.get(i);
  				    }
  				    FIELDCOUNT=BackInfo.getFieldCount()-3;
  				    ExistBarcode=1;
  		    	
  	    		    if(ExistBarcode==1)
  	    		    {
  	    		  	    Intent intent = new Intent();
  				        intent.setClass(Masterlist.this,GoodInfo.class);
  				        intent.putExtra("SEARCHFIELDVALUE",SEARCHFIELDVALUE);
  				        intent.putExtra("FieldCount",FIELDCOUNT);
  				        intent.putExtra("DanCode", DanCode.toString());
  				        intent.putExtra("DanMan", DanMan.toString());
  				        intent.putExtra("DanDate", DanDate.toString());
  					    intent.putExtra("STOREID",STOREID.toString());
  					    intent.putExtra("YYID",YYID.toString());
  					    intent.putExtra("CUSTOMID",CUSTOMID.toString());
  					    intent.putExtra("CUSTOMNAME",CUSTOMNAME.toString());
  					    intent.putExtra("CUSTOMPRICE",CUSTOMPRICE.toString());
  					    intent.putExtra("MEMOID",MEMOID.toString());
  					    intent.putExtra("ADDORCHG",AddInfoOrChangeInfo);
  	    		  	    startActivityForResult(intent,1);
  	    		    }
  	    		}
  	    	}  
  	    	
  	    	//自定义按键---删除 
  	    	if (v == ButtonDelete)
  	    	{  
  	    		String SearchStr="";
  	    		String FieldStr="";
  	    		if(CurSelectItem<0)
  	    		{
  	    			MessageBox("请先选择要删除的内容");
  	    			return;	
  	    		}
  	    		else
  	    		{
  	    			// Deletes every line of this document that carries the selected key.
  	    			FieldStr=sqldata.get(CurSelectItem*listviewcols).toString();
  	    			SearchStr="Delete From OUT_BASICDATA"+
                    " Where DANCODE='"+DanCode+"' AND OptDate='"+DanDate+"' AND FIELD1='"+FieldStr+"'";
  	    		}
  	    		PubFunc.createOrOpenDatabase();
  	    		PubFunc.ExecSql(SearchStr);
  	    		PubFunc.closeDatabase();
  	    		// Reloading also resets CurSelectItem, so a second delete needs a new selection.
  	    		onActivityResult(1,RESULT_OK,null);//重新载入明细
  	    		MessageBox("删除成功");
  	    	}  
  	    	
  	    	//自定义按键---上传 
  	    	if (v == ButtonUpload)
  	    	{  
  	    	    // getCount comes from the adapter, which is the number of rows shown.
  	    	    if(lv.getCount()<1)
  	    	    {
  	    	    	MessageBox("无数据可上传");
  	    	    	return;
  	    	    }
  	    	    String DanCodeStr=DanCode;
  	    	    String OptDateTime=DanDate;
  	    		// Must equal the 14 columns listed in the query below, since rows are cut from the
  	    		// flat list by this count.
  	    		int CurrSearchFieldCount=14;
  	    		String SearchStr="SELECT "+
  	    		"FIELD1,FIELD2,DANCODE,LOGINCODE,CJQCODE,CAST(OPTDATE as varchar(32)) As OPTDATE,STORECODE,CUSTOMCODE,CUSTOMNAME,PERSONCODE,MEMOSTR,FIELDPRICE,FIELDCOUNT,MODALNUM"+
  	    		" FROM OUT_BASICDATA"+
                " WHERE DANCODE='"+DanCodeStr+"' And OptDate='"+OptDateTime+"'";
  	    			
  	    		PubFunc.createOrOpenDatabase();
  	    		List<String> sqldatafile=PubFunc.getAllInformation(SearchStr,CurrSearchFieldCount);
  	    		PubFunc.closeDatabase();
  	    		String datetime = DateFormat.format("yyyyMMddkkmmss",System.currentTimeMillis()).toString();
  	    		// The file name is the device code, then a timestamp, then the document code, with
  	    		// .txt added.
  	    		String CreateFile=PubFunc.CurCjqCode.toString()+datetime+DanCodeStr+".txt";
  	    		File file = new File(PubFunc.sysdbpath,CreateFile);
  	    	    FileOutputStream fos=new FileOutputStream(file);
  	    	    for(int i=0;i<sqldatafile.size()/CurrSearchFieldCount;i++)
  	    	    {
  	    	    	// One header line comes before the first body line and uses only the first
  	    	    	// row's document, store, customer, person, date, login, device and memo
  	    	    	// columns.
  	    	    	if(i==0)
  	    	    	{
  	    	    		String HeadInfo="*|"+sqldatafile.get(CurrSearchFieldCount*i+2).toString()+"|"+sqldatafile.get(CurrSearchFieldCount*i+6).toString()+"|仓库名称|"+
  	        	    	sqldatafile.get(CurrSearchFieldCount*i+7).toString()+"|"+sqldatafile.get(CurrSearchFieldCount*i+8).toString()+"|"+
  	        	    	sqldatafile.get(CurrSearchFieldCount*i+9).toString()+"|业务员|"+
  	        	    	sqldatafile.get(CurrSearchFieldCount*i+5).toString()+"|"+sqldatafile.get(CurrSearchFieldCount*i+3).toString()+"|"+
  	        	    	sqldatafile.get(CurrSearchFieldCount*i+4).toString()+"|"+
  	        	    	sqldatafile.get(CurrSearchFieldCount*i+10).toString()+"|"+PubFunc.AndroidId+"|"+PubFunc.SysFileCodeFlag+"|||01|*\r\n";
  	        	    	// getBytes uses the platform default charset, which is UTF-8 on Android.
  	        	    	fos.write(HeadInfo.getBytes()); 
  	    	    	}
  	
  	    	    	// Each body line is FIELD1, FIELD2, count, price and MODALNUM, followed by a
  	    	    	// constant 1.
  	    	    	String BodyInfo=sqldatafile.get(CurrSearchFieldCount*i+0).toString()+","+
  	    	    	sqldatafile.get(CurrSearchFieldCount*i+1).toString()+","+
  	    	    	sqldatafile.get(CurrSearchFieldCount*i+12).toString()+","+
  	    	    	sqldatafile.get(CurrSearchFieldCount*i+11).toString()+","+
  	    	    	sqldatafile.get(CurrSearchFieldCount*i+13).toString()+",1\r\n";
  	    	    	fos.write(BodyInfo.getBytes());
  	    	    }	
  	    	    fos.close();
  	    	    
  	    	    //在后台线程中收发，界面显示进度框等待
  	    	    final ProgressDialog mProgressDialog=ProgressDialog.show(Masterlist.this,"提示信息","正在上传单据，请等待...");
  	    	    new Thread(){
  	    	    	public void run(){
  	    	    		try{
  	    	    int sendResult=StartClientAndSendFile(CreateFile);
  	    	    if(sendResult==1)//成功则设置上传标识
  	    	    {
  	    	    	// Marks the document's lines as uploaded only after a confirmed send.
  	    	    	String UpdateDanCodeStr="UPDATE OUT_BASICDATA SET UPFLAG='1' WHERE DANCODE='"+DanCodeStr+"' AND OptDate='"+OptDateTime+"'";
  	    	        PubFunc.createOrOpenDatabase();
  	        		PubFunc.ExecSql(UpdateDanCodeStr);
  	        		PubFunc.closeDatabase();
  	        		// Set before the message, so that confirming it returns RESULT_OK and closes
  	        		// the activity.
  	        		NeedBackInfo=1;
  	        		MessageBox("文件发送结束");
  	    	    }
  	    	    // The temporary file is removed whether or not the send succeeded, unless an
  	    	    // exception skipped this step.
  	    	    File Deletefile = new File(PubFunc.sysdbpath+"/"+CreateFile);//删除此文件
  	    		if(Deletefile.exists())
  	    		{
  	    			Deletefile.delete();
  	    		}
  	    	    		}catch(Exception e){
  	    	    			MessageBox("操作失败："+e);
  	    	    		}finally{
  	    	    			mProgressDialog.dismiss();
  	    	    		}
  	    	    	}
  	    	    }.start();
  	    	}  
  	    	//自定义按键---返回 
  	    	if (v == ButtonBack)
  	    	{  
  	    		SharedPreferences preferences=getSharedPreferences("Text", Context.MODE_PRIVATE); 
  			    SharedPreferences.Editor editor= preferences.edit();
  			    // Commits an empty edit; RESULT_OK is only reported when the commit returns true,
  			    // and the activity closes either way.
  			    if(editor.commit())
  				{
  					setResult(RESULT_OK);
  				}
  			    finish();
  	    	}  
  	    	//清除功能按钮
  	    	if (v == ButtonClear)
  	    	{  
  	    		// Clear removes every line of this document, not only the selected one.
  	    		String SearchStr="Delete From OUT_BASICDATA"+
                " Where DANCODE='"+DanCode+"' AND OptDate='"+DanDate+"'";
	    		PubFunc.createOrOpenDatabase();
	    		PubFunc.ExecSql(SearchStr);
	    		PubFunc.closeDatabase();
	    		onActivityResult(1,RESULT_OK,null);//重新载入明细
	    		MessageBox("删除成功");
  	    	}  	
  	    	}
  	    	catch (Exception e) 
   	    	{
   	    		MessageBox("操作失败："+e);
   	    	}
  	    }   
    }
}
