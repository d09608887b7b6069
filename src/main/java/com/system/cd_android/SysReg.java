/*
 * Takes a registration code typed by the user and compares it with the code that EncodeString
 * derives from PubFunc.AndroidId. On a match, the code is encrypted with a fixed key and stored
 * under RegInfo/RegDayRegInfo in the ini file PubFunc.syssetini, and the success message then
 * exits the process when it is closed. A mismatch only shows a failure message, and Button2 closes
 * the screen.
 */
package com.system.cd_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SysReg extends Activity {

	private TextView Edit1;
	private Button Button1,Button2;
	//为1时关闭提示框后退出程序
	private int     MsgFlag;
	/**
	 * MsgFlag starts at 0, so ordinary messages leave the app running.
	 */
	public SysReg() {
		MsgFlag=0;
	}
	
	//提供简单消息提示框
	public void MessageBox(String MessStr) { 
 		//创建提示框
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
	    		// After a successful registration MsgFlag is 1, and closing that message ends the
	    		// whole process with System.exit rather than just this activity.
	    		if(MsgFlag==1)
	    			System.exit(0);
	    	} 
    	}); 
    	//显示提示框
    	builder.create().show();

    } 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_reg);
    	setTitle(PubFunc.SYSTEMNAME);

		/*初始化控件*/
		FaceInitView();

	}
	
	/*初始化控件*/
	private void FaceInitView() { 
		
		//findViewById在Activity中用于根据id获取控件的实例，
		//该函数在Activity进行调用，如果在类中使用需要声明，格式为View.findViewById
		
		Edit1=(TextView) findViewById(R.id.editText1);
		Button1=(Button) findViewById(R.id.button1);
		Button2=(Button) findViewById(R.id.button2);
		
		Button1.setOnClickListener(new ClickEvent()); 
		Button2.setOnClickListener(new ClickEvent()); 
		
    } 
	
	
    class ClickEvent implements View.OnClickListener { 
    	@Override
    	public void onClick(View v){ 
    		// Exceptions from the check or the ini write are caught and ignored, so the user sees
    		// no message for them.
    		try { 
	    		//注册按钮处理
    			if(v==Button1)
	    		{ 
    				if (Edit1.getText().toString().length() < 1) 
	    			{
	    		        MessageBox("请先输入注册码");
	    		        Edit1.setFocusable(true);
	    			}
    				else
    				{
    					String GetPass = EncodeString.GetRegNumBySerial(PubFunc.AndroidId);
    					String TmpEdit = Edit1.getText().toString();
    					// The comparison is exact and case sensitive, so any extra space in the
    					// typed code makes it fail.
    					if(TmpEdit.equals(GetPass))
    					{
	    			        IniFileIO	inifile = new IniFileIO(PubFunc.syssetini);
	    			        String TmpStr=Edit1.getText().toString();
	    			        EncodeString des = new EncodeString("7879123456");//与登录时读取的密钥相同
	    			        // The ini file stores the encrypted form, not the typed code.
	    			        TmpStr = des.encrypt(TmpStr);// 加密
	    			        inifile.putValue("RegInfo","RegDayRegInfo",TmpStr);
	    			        inifile.flush();
	    			        MsgFlag=1;
	    			        MessageBox("注册成功，请重新启动系统");
    					}
    					else
    					{
    						// Clearing the flag keeps this failure message from exiting the app.
    						MsgFlag=0;
	    			        MessageBox("注册失败");
    					}
    				}
	    		} 
    			else
    			{
    				if(v==Button2)
	    			{ 
    					SysReg.this.finish();
   				} 
    	    	}
    		}catch(Exception e){
    		}
    	}
    }
}
