/*
 * Lists the day's outbound documents from the local OUT_BASICDATA table and lets the user create,
 * edit, delete or upload the selected one. The list lives in sqldata as a flat list of
 * CurFieldCount strings per row (DANCODE, CUSTOMNAME, OPTDATE, PASSFLAG), and CurSelectItem picks
 * a row, so a field is read as sqldata.get(CurSelectItem*CurFieldCount+k). New and Edit start
 * another activity for a result, and onActivityResult reloads the list. Upload writes the
 * document's lines to a text file, then a worker thread sends it over a socket while ReceiveMsg
 * runs the exchange on a second thread. Every database access is bracketed by
 * PubFunc.createOrOpenDatabase and closeDatabase on the shared handle.
 */
package com.system.cd_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OutStore extends Activity {
	
	private Button ButtonNew,ButtonEdit,ButtonUpload,ButtonDelete,ButtonBack;
	/**
	 * Index of the selected list row, or -1 when none; getDataToListView sets it back to -1 on
	 * every reload.
	 */
	private int CurSelectItem = -1;
	/**
	 * Flat query result; row r, field k sits at r*CurFieldCount+k, so its size is always a
	 * multiple of the field count used to load it.
	 */
	private List<String> sqldata;
	/**
	 * Date text from PubFunc.GetCurrDate, used to filter the list and to number new documents.
	 */
	private String CurrDate;
	private ListView lv;
	private int CurFieldCount;
	/**
	 * Shared by StartClientAndSendFile, which connects and closes it, and the ReceiveMsg thread,
	 * which reads and writes it.
	 */
	Socket socket = null;
	/**
	 * 0 while a transfer runs, 1 when it completes, -1 when it fails; volatile because the
	 * ReceiveMsg thread writes it while another thread polls it.
	 */
	private volatile int TransFileFlag = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_store);
        setTitle(PubFunc.SYSTEMNAME);
    	FaceInitView();
    	CurrDate = PubFunc.GetCurrDate();
    	// One row per document dated today; PASSFLAG is "是" when UPFLAG is 1, otherwise "否". The
    	// click handlers read PASSFLAG at offset 3 and OPTDATE at offset 2, so the column order
    	// must stay.
    	String selectStr = "SELECT DISTINCT(DANCODE),CUSTOMNAME,CAST(OPTDATE as varchar(32)) As OPTDATE,(CASE UPFLAG WHEN 1 THEN '"+"是"+"' ELSE '"+"否"+"' END) As PASSFLAG FROM OUT_BASICDATA Where DATETIME(OPTDATE)=DATETIME('"+CurrDate+"') ORDER BY OPTDATE";
    	CurFieldCount = 4;
    	getDataToListView(lv,selectStr,CurFieldCount);
    }
    
    private void FaceInitView(){
    	lv = (ListView)findViewById(R.id.DanDetail);
    	ButtonNew = (Button)findViewById(R.id.button1);
    	ButtonEdit = (Button)findViewById(R.id.button2);
    	ButtonUpload = (Button)findViewById(R.id.button3);
    	ButtonDelete = (Button)findViewById(R.id.button4);
    	ButtonBack = (Button)findViewById(R.id.button5);
    	
    	ButtonNew.setOnClickListener(new ClickEvent());
    	ButtonEdit.setOnClickListener(new ClickEvent());
    	ButtonUpload.setOnClickListener(new ClickEvent());
    	ButtonDelete.setOnClickListener(new ClickEvent());
    	ButtonBack.setOnClickListener(new ClickEvent());
    }
    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 1 comes from New and 2 from Edit; both reload the list whatever the
    	// resultCode, so a cancelled edit also refreshes.
    	if(requestCode==1){
    		String selectStr = "SELECT DISTINCT(DANCODE),CUSTOMNAME,CAST(OPTDATE as varchar(32)) As OPTDATE,(CASE UPFLAG WHEN 1 THEN '"+"是"+"' ELSE '"+"否"+"' END) As PASSFLAG FROM OUT_BASICDATA Where DATETIME(OPTDATE)=DATETIME('"+CurrDate+"') ORDER BY OPTDATE";
    	    CurFieldCount = 4;
    	    getDataToListView(lv,selectStr,CurFieldCount);
    	}
    	
    	if(requestCode==2){
    		String selectStr = "SELECT DISTINCT(DANCODE),CUSTOMNAME,CAST(OPTDATE as varchar(32)) As OPTDATE,(CASE UPFLAG WHEN 1 THEN '"+"是"+"' ELSE '"+"否"+"' END) As PASSFLAG FROM OUT_BASICDATA Where DATETIME(OPTDATE)=DATETIME('"+CurrDate+"') ORDER BY OPTDATE";
    	    CurFieldCount = 4;
    	    getDataToListView(lv,selectStr,CurFieldCount);
    	}
    	
    }
    
    
    /**
     * Next document code for today: the largest numeric DANCODE whose OptDate text equals
     * CurrDate, plus one, zero-padded to six digits. For example, a maximum of 41 gives "000042",
     * and no rows gives IFNULL 0, so "000001".
     */
    private String Get_ID_FromDB(){
    	String NewSearchStr = "select IFNULL(MAX(CAST(DANCODE As integer)),0) As NUM from  OUT_BASICDATA Where OptDate='"+CurrDate+"'";
    	PubFunc.createOrOpenDatabase();
	    List<String> sqldata1 = PubFunc.getAllInformation(NewSearchStr,1);
	    PubFunc.closeDatabase();
	    // If the query failed, sqldata1 is empty and get(0) throws; from ButtonNew that lands in
	    // onClick's catch and shows the failure message.
	    String ExistCode = sqldata1.get(0).toString().trim();
	    if(ExistCode.length()<1) ExistCode="0";
	    return String.format("%1$06d",Integer.valueOf(ExistCode)+1);
    }
    
    /**
     * Runs one statement with bound arguments on PubFunc's shared handle, which the caller must
     * have opened. Errors are printed and swallowed, so the caller cannot tell a failed statement
     * from a successful one.
     */
    private static void execBound(String sql, Object[] args){
    	try{
    		PubFunc.sqlitedb.execSQL(sql, args);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Flattens each row into fieldCount strings, like PubFunc.getAllInformation but with bound
     * arguments; on an error the rows gathered so far are returned.
     */
    private static List<String> queryBound(String sql, String[] args, int fieldCount){
    	List<String> slist = new ArrayList<String>();
    	try{
    		Cursor cur = PubFunc.sqlitedb.rawQuery(sql, args);
    		while(cur.moveToNext()){
    			for(int i=0;i<fieldCount;i++){
    				slist.add(cur.getString(i));
    			}
    		}
    		cur.close();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return slist;
    }
    
    /**
     * One listener type serves all five buttons; it holds no state and picks the action by
     * comparing the clicked view with each button field.
     */
    class ClickEvent implements View.OnClickListener{
		@Override
		public void onClick(View v) {
	      // Any exception thrown by a button ends the click with a message.
	      try{
			if (v == ButtonNew) {
				// Computed before the activity starts, so the new document's code is fixed from
				// the rows that exist now.
				String OptDanCode = Get_ID_FromDB();
				Intent intent = new Intent();
		   		intent.setClass(OutStore.this,Master.class);
		   		intent.putExtra("OptType", 1);
		   		intent.putExtra("OptDanCode", OptDanCode);
		   		startActivityForResult(intent,1);   		
			}
			if (v == ButtonEdit) {
				// Offset 3 is PASSFLAG; an uploaded document ("是") cannot be edited.
				if(CurSelectItem<0) {
					MessageBox("请先选择要修改的单据");
					return;
				}
				if(sqldata.get(CurSelectItem*CurFieldCount+3).equals("是")){
					MessageBox("已经上传此单据，无法修改");
					return;
				}
				String DanCode = sqldata.get(CurSelectItem*CurFieldCount);
				Intent intent = new Intent();
		   		intent.setClass(OutStore.this,Master.class);
		   		intent.putExtra("OptType", 2);
		   		intent.putExtra("OptDanCode", DanCode);
		   		// The row's OPTDATE text at offset 2 goes along with the code so the same document
		   		// can be located again.
		   		intent.putExtra("OptDate", sqldata.get(CurSelectItem*CurFieldCount+2));
		   		startActivityForResult(intent,2);
				
			}
			if (v == ButtonUpload) {
				if(CurSelectItem==-1) {
					MessageBox("请选择一单据");
					return;
				}
				// An uploaded document needs confirmation before it is sent again; only the
				// positive button calls CreateFileAndUpload, and its exceptions there are only
				// printed.
				if(sqldata.get(CurSelectItem*CurFieldCount+3).equals("是")){
					AlertDialog.Builder builderA = new AlertDialog.Builder(OutStore.this);  
		            builderA.setTitle("已经上传过此单据，是否再次上传");  
		            builderA.setCancelable(false);  
		            builderA.setIcon(R.drawable.mainicon);  
		            builderA.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
		  
		                public void onClick(DialogInterface dialog, int whichButton) {  
		                    try {
		    					CreateFileAndUpload();
		    				} catch (IOException e) {
		    					e.printStackTrace();
		    				} catch (InterruptedException e) {
		    					e.printStackTrace();
		    				}
		                }  
		  
		            });  
		  
		            builderA.setNegativeButton("取消",new DialogInterface.OnClickListener() {  
		  
		                public void onClick(DialogInterface dialog, int whichButton) {  
		  
		                }  
		  
		            });  
		            builderA.create().show(); 
					// show returns at once, so without this return the upload below would run
					// before the user answers.
					return;
				}
				CreateFileAndUpload();
			}
			if (v == ButtonDelete) {
				if(CurSelectItem<0) {
					MessageBox("请先选择要删除的单据");
					return;
				}
				String DanCodeStr = sqldata.get(CurSelectItem*CurFieldCount);
				String OptDateTime = sqldata.get(CurSelectItem*CurFieldCount+2);
				// Removes every line of the document, since all its lines share DANCODE and
				// OptDate.
				String SearchStr = "DELETE FROM OUT_BASICDATA WHERE DANCODE=? And OptDate=?";
				PubFunc.createOrOpenDatabase();
			    execBound(SearchStr, new Object[]{DanCodeStr, OptDateTime});
			    PubFunc.closeDatabase();
			    // The date is read again, so the reloaded list shows the documents of the day on
			    // which the click happens.
			    CurrDate = PubFunc.GetCurrDate();
			    String selectStr = "SELECT DISTINCT(DANCODE),CUSTOMNAME,CAST(OPTDATE as varchar(32)) As OPTDATE,(CASE UPFLAG WHEN 1 THEN '"+"是"+"' ELSE '"+"否"+"' END) As PASSFLAG FROM OUT_BASICDATA Where DATETIME(OPTDATE)=DATETIME('"+CurrDate+"') ORDER BY OPTDATE";
			    ListView lv = (ListView)findViewById(R.id.DanDetail);
			    CurFieldCount = 4;
			    getDataToListView(lv,selectStr,CurFieldCount);
			    MessageBox("删除成功 ");
			}
			if (v == ButtonBack) {
				finish();
				
			}
	      }catch(Exception ex){
	    	  MessageBox("操作失败：" + ex);
	      }
		}
    }
    
    /**
     * Needs a valid CurSelectItem, since it reads the selected row from sqldata. Selects all lines
     * of the document, writes them to a file under PubFunc.sysdbpath, then uploads that file on a
     * worker thread and, on success, marks the document uploaded.
     */
    private void CreateFileAndUpload() throws IOException, InterruptedException{
    	String DanCodeStr = sqldata.get(CurSelectItem*CurFieldCount);
		String OptDateTime = sqldata.get(CurSelectItem*CurFieldCount+2);
		// Must equal the number of columns in SearchStr; the offsets below follow its order: 0
		// FIELD1, 1 FIELD2, 2 DANCODE, 3 LOGINCODE, 4 CJQCODE, 5 OPTDATE, 6 STORECODE, 7
		// CUSTOMCODE, 8 CUSTOMNAME, 9 PERSONCODE, 10 MEMOSTR, 11 FIELDPRICE, 12 FIELDCOUNT, 13
		// MODALNUM.
		int CurrSearchFieldCount = 14;
		String SearchStr = "SELECT FIELD1,FIELD2,DANCODE,LOGINCODE,CJQCODE,CAST(OPTDATE as varchar(32)) As OPTDATE,STORECODE,CUSTOMCODE,CUSTOMNAME,PERSONCODE,MEMOSTR,FIELDPRICE,FIELDCOUNT,MODALNUM FROM OUT_BASICDATA WHERE DANCODE=? And OptDate=?";
		PubFunc.createOrOpenDatabase();
		List<String> sqldatafile = queryBound(SearchStr,new String[]{DanCodeStr, OptDateTime},CurrSearchFieldCount);
		PubFunc.closeDatabase();
		
		long dateTaken = System.currentTimeMillis();    
	    String datetime = DateFormat.format("yyyyMMddkkmmss",dateTaken).toString();
		// Name is collector code, then the 14-digit timestamp, then the document code; for
		// example, code "07" and document "000042" give "07", the timestamp, then "000042.txt".
		String CreateFile = PubFunc.CurCjqCode.toString()+datetime+DanCodeStr+".txt";
		
		File file = new File(PubFunc.sysdbpath,CreateFile);
		FileOutputStream fos = new FileOutputStream(file);
		// Whole rows only: 28 strings give 2 lines, and a partial trailing row would be skipped.
		for(int i=0;i<sqldatafile.size()/CurrSearchFieldCount;i++){
			// A single "|"-separated header, wrapped in "*|" and "|*", is written from the first
			// line's shared fields before its item line; getBytes with no argument uses the
			// platform's default charset.
			if(i==0){
				fos.write(("*|"+sqldatafile.get(CurrSearchFieldCount*i+2).toString()+"|"+sqldatafile.get(CurrSearchFieldCount*i+6).toString()+
					"|仓库名称|"+sqldatafile.get(CurrSearchFieldCount*i+7).toString()+"|"+sqldatafile.get(CurrSearchFieldCount*i+8).toString()+"|"+sqldatafile.get(CurrSearchFieldCount*i+9).toString()
					+"|业务员|"+sqldatafile.get(CurrSearchFieldCount*i+5).toString()+"|"+sqldatafile.get(CurrSearchFieldCount*i+3).toString()+"|"+sqldatafile.get(CurrSearchFieldCount*i+4).toString()+
					"|"+sqldatafile.get(CurrSearchFieldCount*i+10).toString()+"|"+PubFunc.AndroidId+"|"+PubFunc.SysFileCodeFlag+"|||01|*\r\n").getBytes());
			}
			// Item line: FIELD1, FIELD2, FIELDCOUNT, FIELDPRICE, MODALNUM and a constant 1; count
			// (12) comes before price (11).
			fos.write((sqldatafile.get(CurrSearchFieldCount*i+0).toString()+","
					+sqldatafile.get(CurrSearchFieldCount*i+1).toString()+","
					+sqldatafile.get(CurrSearchFieldCount*i+12).toString()+","
					+sqldatafile.get(CurrSearchFieldCount*i+11).toString()+","
					+sqldatafile.get(CurrSearchFieldCount*i+13).toString()+","
					+"1"+"\r\n").getBytes());
		}
		fos.close();
		
		// The exchange runs on a worker thread behind a progress dialog; its result is handled
		// back on the UI thread.
		final ProgressDialog mProgressDialog = ProgressDialog.show(this, "提示信息", "正在上传单据，请等待...");
		new Thread(){
			@Override
			public void run() {
				try {
		// Blocks this worker thread for the whole connection and exchange.
		final int sendResult = StartClientAndSendFile(CreateFile);
		runOnUiThread(new Runnable(){
			public void run() {
		// Only a result of 1 sets UPFLAG and reloads; the local file below is deleted whatever the
		// result, but an exception skips the deletion.
		if(sendResult==1){
			String UpdateDanCodeStr = "UPDATE OUT_BASICDATA SET UPFLAG='1' WHERE DANCODE=? AND OptDate=?";
			PubFunc.createOrOpenDatabase();
		    execBound(UpdateDanCodeStr, new Object[]{DanCodeStr, OptDateTime});
		    PubFunc.closeDatabase();
		    CurrDate = PubFunc.GetCurrDate();
			String selectStr = "SELECT DISTINCT(DANCODE),CUSTOMNAME,CAST(OPTDATE as varchar(32)) As OPTDATE,(CASE UPFLAG WHEN 1 THEN '"+"是"+"' ELSE '"+"否"+"' END) As PASSFLAG FROM OUT_BASICDATA Where DATETIME(OPTDATE)=DATETIME('"+CurrDate+"') ORDER BY OPTDATE";
			ListView lv = (ListView)findViewById(R.id.DanDetail);
			CurFieldCount = 4;
			getDataToListView(lv,selectStr,CurFieldCount);
		}
		File Deletefile = new File(PubFunc.sysdbpath+"/"+CreateFile);
		if(Deletefile.exists()) Deletefile.delete();
			}
		});
				} catch (Exception e) {
					// MessageBox posts to the UI thread, so it can be called from this worker
					// thread.
					MessageBox("操作失败：" + e);
				} finally {
					mProgressDialog.dismiss();
				}
			}
		}.start();
    }
    
    
    /**
     * Stores the tapped position and recolours the rows on screen: the tapped row red if uploaded,
     * blue if not, the rest transparent. Child i of the ListView shows position
     * getFirstVisiblePosition()+i.
     */
    AdapterView.OnItemClickListener ListViewOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CurSelectItem = position;
			// only the visible rows have child views
			for(int i=0; i< parent.getChildCount(); i++){
				View v = parent.getChildAt(i);
				v.setBackgroundColor(Color.TRANSPARENT);
				if(position==parent.getFirstVisiblePosition()+i){
					if(sqldata.get(CurSelectItem*CurFieldCount+3).equals("是"))
						v.setBackgroundColor(Color.RED);
					else
					   v.setBackgroundColor(Color.BLUE);
				}
			}
	      }
    };
    
    /**
     * Loads the query into sqldata, clears the selection and installs a fresh adapter; FieldCount
     * is captured by the adapter, so it must match the column count of SearchStr.
     */
    public void getDataToListView(ListView lv,String SearchStr,final int FieldCount){
	    PubFunc.createOrOpenDatabase();
	    sqldata = PubFunc.getAllInformation(SearchStr,FieldCount);
	    PubFunc.closeDatabase();
	    CurSelectItem = -1;//列表已重新载入，需重新选择
	    BaseAdapter baseadapter = new BaseAdapter() {
	
		    @Override
		    public int getCount() {
		        
				// For example, 12 strings with 4 fields give 3 rows.
				return sqldata.size()/FieldCount;
		        
		    }
		
		    @Override
		    public Object getItem(int position) {
		        return null;
		    }
		
		    @Override
		    public long getItemId(int position) {
		        return position;
		    }
		
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	// Each call builds a new horizontal row of one TextView per field, filled from the
		    	// position's slice of sqldata.
		    	LinearLayout ll = new LinearLayout(OutStore.this);
		        for (int i = 0; i < FieldCount; i++) {
		            
			    	
		        	ll.setPadding(5, 5, 5, 5);
			        TextView tv = new TextView(OutStore.this);
			        tv.setText(sqldata.get(FieldCount*position + i));
			        tv.setTextSize(14);
			        tv.setPadding(5, 5, 5, 5);
			        tv.setGravity(Gravity.LEFT);
			        ll.addView(tv);
		               
		        }
		       
		
		        return ll;
		        
		    }
		
	    };
	    lv.setAdapter(baseadapter);
	    lv.setOnItemClickListener(ListViewOnItemClick);
   }
    
    public void ReceiveMsg(final String AllfileName ,final String fileName) throws UnknownHostException, IOException{
    	String RecvTxt = null;
    	int bufferSize = 1030;
    	char[] buf = new char[bufferSize];
    	int filelength = 0,readbegin = 0;
    	FileInputStream fin = null;
    	// The writer and the raw output stream share the socket; each text write is flushed at
    	// once so it goes out ahead of any raw chunk that follows.
    	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
	    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    	String FileFlag = "@11*|"+fileName+"\r\n";
    	writer.write(FileFlag);
    	writer.flush();
    	while (true) {
    		try {
				// Only the characters received this time are compared; end of stream reads as "".
				int readn = reader.read(buf);
				RecvTxt = readn < 0 ? "" : String.copyValueOf(buf, 0, readn).trim();
			} catch (IOException e) {
				e.printStackTrace();
				RecvTxt = "";
			}
    		if(RecvTxt.length()<1){
    			TransFileFlag = -1;
    			if(fin!=null) fin.close();
    			return;
    		}
    		if(RecvTxt.equals("@12*|")){
    		    fin = new FileInputStream(AllfileName);
    		    // available() is taken as the file's full length, so the loop stops sending once
    		    // that many bytes have gone out.
    		    filelength = fin.available();
    		    writer.write("@13*|");
    	    	writer.flush();
    		}
    		if(RecvTxt.equals("@18*|")){
    			// Ends once every byte is sent. For example, a 2000-byte file goes out as chunks
    			// of 1030 and 970 bytes, so readbegin is 2000, and the next "@18*|" finishes.
    			if(readbegin>=filelength) break;
    			// The file's bytes go out as they are, so a character split between two chunks
    			// arrives whole.
    			byte[] buffer = Arrays.copyOf("@13*|".getBytes(), 5 + 1030);
    			int readk = fin.read(buffer, 5, 1030);
    			socket.getOutputStream().write(buffer, 0, 5 + readk);
    			readbegin += readk;
    		}
	    	
    	}
    	writer.write("@14*|");
    	writer.flush();
    	fin.close();
    	TransFileFlag = 1;
    }
    
    /**
     * Returns 1 when the exchange completes, -1 when the server stops replying, and 0 when the
     * connection fails. The calling thread, never the UI thread, sleeps until the worker thread
     * sets the flag.
     */
    public int StartClientAndSendFile(String fileName) throws UnknownHostException, IOException, InterruptedException{
    	int result = 0;
    	String ip=null;
    	// An IP type of 1 uses CurIP as given. Any other type resolves CurIP as a host name; a
    	// failed lookup counts as a failed connection.
    	if(PubFunc.CurIPType==1){
    		ip = PubFunc.CurIP;
    	}else{
    	    try {
				InetAddress address = InetAddress.getByName(PubFunc.CurIP);
				ip = address.getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				MessageBox("无法与远程服务器连接");
				return result;
			}
    	}
    	
    	final String  filePath= PubFunc.sysdbpath+"/"+fileName;
    	
    	try{
    		// Kept in the field so the ReceiveMsg thread uses this connection; connect waits at
    		// most PubFunc.SocketTimeOut milliseconds.
    		socket = new Socket();
            InetSocketAddress isa = new InetSocketAddress(ip, PubFunc.CurPort);
    		socket.connect(isa,PubFunc.SocketTimeOut);
    	}catch(IOException e){
    		MessageBox("无法与远程服务器连接");
    		return result;
    	}
    	// Reset before the transfer thread starts so the wait loop below cannot end on a value
    	// left by an earlier upload.
    	TransFileFlag = 0;
    	new Thread(){
    		@Override
    		public void run() {
    			try {
					ReceiveMsg(filePath,fileName);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(TransFileFlag==0) TransFileFlag = -1;//收发中断
				}
    		}
    	}.start();
    	// Polls once a second. The worker thread is the only place that sets a non-zero value,
    	// and it always does when it ends.
    	while(TransFileFlag==0) Thread.sleep(1000);
    	// Closed only after the transfer thread has set the flag.
    	if (socket!=null) socket.close();
    	if(TransFileFlag==-1) MessageBox("文件发送失败");
    	else MessageBox("文件发送结束");
    	// Here the flag is 1 or -1, since the loop above ends only on a non-zero value.
    	result = TransFileFlag;
    	return result;
    }
    
    public void MessageBox(final String MessStr) 
    { 
        // show returns at once, so code after a MessageBox call keeps running. A worker thread's
        // message is shown on the UI thread.
        runOnUiThread(new Runnable() { public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OutStore.this); 
        builder.setTitle("提示信息") 
        .setMessage(MessStr) 
        .setPositiveButton("确认", new DialogInterface.OnClickListener() { 
            @Override 
            public void onClick(DialogInterface dialog, int which) { 
                dialog.dismiss(); 
            } 
        }); 
 
        builder.create().show(); 
        }});
    } 
}
