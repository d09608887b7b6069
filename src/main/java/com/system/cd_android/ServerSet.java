/*
 * Edits the server address, port, database port and address type that the static PubFunc settings
 * hold. onCreate binds the views and copies PubFunc's current values into them. Save checks the
 * three fields, writes them to the ini file named by PubFunc.syssetini and then updates PubFunc.
 * Test opens a TCP connection to the host and first port on a worker thread. MessageBox can be
 * called from any thread because it posts its dialog to the UI thread.
 */
package com.system.cd_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ServerSet extends Activity {
	
	/**
	 * Edit1 holds the server host or IP, Edit2 the port and Edit3 the database port, matching the
	 * ini keys they are saved under.
	 */
	private TextView Edit1,Edit2,Edit3;
	private Button ButtonSave,ButtonBack,ButtonTest;
    //定义RadioButton单选按钮，在xml文件中定义
    private RadioButton Radio1,Radio2;
    

	/**
	 * 提供简单消息提示框
	 */
	public void MessageBox(final String MessStr) { 
    	//后台线程的提示也在界面线程显示
    	runOnUiThread(new Runnable() { public void run() {
 		//创建提示框
    	AlertDialog.Builder builder = new AlertDialog.Builder(ServerSet.this);
    	//设置对话框标题
    	builder.setTitle("提示信息");
    	//设置对话框提示消息 
    	builder.setMessage(MessStr); 
    	//设置对话框不能被取消,当然也可以被取消
    	builder.setCancelable(false);
    	//设置“确定”键消息事件
    	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
    	@Override
	    	public void onClick(DialogInterface dialog,int which) 
	    	{ 
	    		dialog.dismiss(); //关闭对话筐 
	    	} 
    	}); 
    	//显示提示框
    	builder.create().show();
    	}});

    } 
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before FaceInitView looks up the views, and FaceInitView must run
		// before LoadDefaultValue writes into them.
		setContentView(R.layout.activity_server_set);
		
    	setTitle("服务器设置");
		
		/*初始化控件*/
		FaceInitView();
		//加载默认值
		LoadDefaultValue();
		
	}

    //读取默认设置值到内存中
    private void LoadDefaultValue() {
		Edit1.setText(PubFunc.CurIP.toString());
		Edit2.setText(String.valueOf(PubFunc.CurPort));
		Edit3.setText(String.valueOf(PubFunc.CurDBPort));
    	// A type of 1 selects Radio1; any other value, including 0, selects Radio2.
    	if(PubFunc.CurIPType==1)
    	{
    		Radio1.setChecked(true);
    		Radio2.setChecked(false);
    	}
    	else
    	{
    		Radio1.setChecked(false);
    		Radio2.setChecked(true);
    	}
	}

	private void SetDefaultValue() throws IOException {
		
        // Every value is stored as raw text under SERVERINFO and reaches the file only at flush.
        // The ports are parsed first, so a non-numeric port throws before anything is written.
        Integer.valueOf(Edit2.getText().toString());
        Integer.valueOf(Edit3.getText().toString());
        IniFileIO	inifile = new IniFileIO(PubFunc.syssetini);
        
        String TmpStr=Edit1.getText().toString();
        inifile.putValue("SERVERINFO","SERVERIP",TmpStr);
        
        TmpStr=Edit2.getText().toString();
        inifile.putValue("SERVERINFO","SERVERPORT",TmpStr);
        
        TmpStr=Edit3.getText().toString();
        inifile.putValue("SERVERINFO","SERVERDBPORT",TmpStr);
        
        // Radio1 maps to SERVERTYPE 1 and Radio2 to 0, the same mapping that LoadDefaultValue
        // reads back through CurIPType.
        if(Radio1.isChecked())
        	inifile.putValue("SERVERINFO","SERVERTYPE","1");
        else
        	inifile.putValue("SERVERINFO","SERVERTYPE","0");

        inifile.flush();
        
		// PubFunc is changed only after flush returns, so a failed write leaves the in-memory
		// settings as they were.
		PubFunc.CurIP = Edit1.getText().toString();
		// For example the text 8080 becomes port 8080; this parse cannot fail, because the same
		// text was already parsed at the start of the method.
		PubFunc.CurPort = Integer.valueOf(Edit2.getText().toString());
		PubFunc.CurDBPort = Integer.valueOf(Edit3.getText().toString());
		
        if(Radio1.isChecked())
        {
        	PubFunc.CurIPType = 1;
        }else{
        	PubFunc.CurIPType = 0;
        }
        
	}

	/*初始化控件*/
	private void FaceInitView() { 
		
		//findViewById在Activity中用于根据id获取控件的实例，
		//该函数在Activity进行调用，如果在类中使用需要声明，格式为View.findViewById
		
		Edit1=(TextView) findViewById(R.id.edit1);
		Edit2=(TextView) findViewById(R.id.edit2);
		Edit3=(TextView) findViewById(R.id.edit3);
		ButtonSave=(Button) findViewById(R.id.button1);
		ButtonBack=(Button) findViewById(R.id.button2);
		ButtonTest=(Button) findViewById(R.id.button3);
		
		ButtonSave.setOnClickListener(new ClickEvent()); 
		ButtonBack.setOnClickListener(new ClickEvent()); 
		ButtonTest.setOnClickListener(new ClickEvent()); 

		Radio1=(RadioButton) findViewById(R.id.radio1);
		Radio2=(RadioButton) findViewById(R.id.radio2);

		
    } 
	
	
    /**
     * One handler class serves all three buttons and tells them apart by comparing the clicked
     * view with each button field.
     */
    class ClickEvent implements View.OnClickListener { 
    	@Override
    	public void onClick(View v){ 
    		// Any exception thrown by a click ends the handler with a message.
    		try { 
	    		//保存设置
    			if(v==ButtonSave)
	    		{ 
    				// The fields are checked in order and only the first empty one is reported;
    				// the Test branch repeats the same checks.
    				if (Edit1.getText().toString().length() < 1) 
	    			{
	    		        MessageBox("请先对服务器进行设置");
	    		        Edit1.setFocusable(true);
	    			}
    				else if (Edit2.getText().toString().length() < 1) 
	    			{
	    		        MessageBox("请先对服务器进行设置");
	    		        Edit2.setFocusable(true);
	    			}
	    			else if (Edit3.getText().toString().length() < 1)
	    			{
	    	            MessageBox("请先对服务器进行设置");
	    	            Edit3.setFocusable(true);
	    			}
	    			else
	    			{
	    				SetDefaultValue();
	    		        MessageBox("系统信息设置成功");
	    			}
	    		} 
    			else
    			{
    				// Back closes the activity without saving anything.
    				if(v==ButtonBack)
	    			{ 
    					ServerSet.this.finish();
    				} 
    				else
 	    	    	{
 	    	    		//测试与服务器的连接
 	    	    		if(v==ButtonTest)
 	    		    	{
 		    				if (Edit1.getText().toString().length() < 1) 
	 			    		{
	    	    		        MessageBox("请先对服务器进行设置");
	    	    		        Edit1.setFocusable(true);
	 			    		}
 		    				else if (Edit2.getText().toString().length() < 1) 
	 			    		{
	    	    		        MessageBox("请先对服务器进行设置");
	    	    		        Edit2.setFocusable(true);
	 			    		}
 		    				else if (Edit3.getText().toString().length() < 1) 
	 			    		{
	    	    		        MessageBox("请先对服务器进行设置");
	    	    		        Edit3.setFocusable(true);
	 			    		}
 		    				else
 		    				{
 		    					// The test runs on a worker thread, off the UI thread.
 		    					new Thread() { public void run() { try {
 		    					// With Radio1 checked the text is used as the address. Otherwise
 		    					// it is looked up as a host name and replaced by its numeric
 		    					// address, and a failed lookup ends the test with a message.
 		    					String ip = null;
 		    					if(Radio1.isChecked())
 		    					{
 		    						ip = Edit1.getText().toString();
 		    					}else{
 						            try {
 										// Name resolution can block on the network, which Android
 										// does not allow on the UI thread.
 										InetAddress x = InetAddress.getByName(Edit1.getText().toString());
 										ip = x.getHostAddress();
 										
 									} catch (UnknownHostException e) {
 										e.printStackTrace();
 										MessageBox("无法与远程服务器连接");
 										return;
 									}
 		    					}
 		    					
 		    			    	 Socket socket = null;
 			    				 try {
 				 	    				socket = new Socket();   
 				     			        // Only Edit2's port is tested; Edit3 must not be empty but
 				     			        // is not used here. A non-numeric port throws
 				     			        // NumberFormatException, which the IOException catch does
 				     			        // not take, so it reaches the outer catch.
 				     			        InetSocketAddress isa = new InetSocketAddress(
 												ip,
 												Integer.valueOf(Edit2.getText().toString())
 												);
 				    				    // connect waits at most PubFunc.SocketTimeOut milliseconds
 				    				    // before it throws.
 				    				    socket.connect(isa, PubFunc.SocketTimeOut); 
 			    				    } catch (IOException e) {
 	           				        	MessageBox("无法与远程服务器连接");
 	           				        	return;
 		     			    		} 
 			    				 
 			    				 // Getting here means the connection was made; it is closed at
 			    				 // once because the test sends nothing.
 			    				 socket.close();
 			    				 MessageBox("连接成功");
 		    					} catch (Exception e) {
 		    						MessageBox("操作失败：" + e);
 		    					} } }.start();
 		    				}
 		    	    	}
 	    	    		
    				}
    				
	    		}
    		}catch(Exception e){
    			// Errors from SetDefaultValue, such as a non-numeric port or a failed ini write,
    			// are shown here with the exception text.
    			MessageBox("操作失败：" + e);
    		}
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
