/*
 * Runs the login screen. On creation it makes sure the database folder and file exist and builds a
 * short device ID from the Android ID. It then reads the encrypted registration fields from the
 * settings INI file to pick first-run trial, running trial or registration check, and stores the
 * outcome in PubFunc.systryday. The button handlers use that value to gate login, which compares
 * the typed password with TB_SYSUSER before opening Main with the user name. The other buttons
 * open the help or registration screens, or confirm and then end the process.
 */
package com.system.cd_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Syslogin extends Activity 
{
	/**
	 * These views are looked up in FaceInitView, which onCreate calls before anything touches
	 * editreg or ButtonReg.
	 */
	private Button ButtonLogin;   //登录
	private Button ButtonExit;    //退出
	private Button ButtonHelp;    //说明
	private Button ButtonReg;     //注册
	
	private TextView editreg;   //设备ID
	private TextView edituser;  //用户名
    private TextView editpass;  //用户密码
    
    //消息对话框
	public void ShowMessage(String MessStr)
	{
	    // The dialog cannot be cancelled, so it stays until OK is pressed, but show() returns at
	    // once and the caller keeps running while it is visible.
	    AlertDialog.Builder builder=new AlertDialog.Builder(this);
	    builder.setIcon(R.drawable.mainicon);
	    builder.setTitle("提示信息");
	    builder.setMessage(MessStr);
	    builder.setCancelable(false);
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
	    {
	             @Override
	             public void onClick(DialogInterface dialog, int w) 
	             {
	                 dialog.dismiss();
	             }
	     });
	     builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_syslogin);
		setTitle(PubFunc.SYSTEMNAME);
		// FaceInitView must run after setContentView, because findViewById searches the layout
		// inflated there.
		FaceInitView();
        
        String SDCARDPATH=Environment.getExternalStorageDirectory().getAbsolutePath();
        if(SDCARDPATH.length() < 1)
        {
        	ShowMessage("CD卡不存在，无法操作");
        	System.exit(0);
        }
        
        // The parent folder is created first so that createNewFile has somewhere to put the
        // database file; an IOException there is only printed.
        if(!PubFunc.dbfilepath.exists())
        {
        	PubFunc.dbfilepath.mkdirs();
        }
        if(!PubFunc.sqlitedbfile.exists())
        {
        	try 
        	{
				PubFunc.sqlitedbfile.createNewFile();
			} 
        	catch (IOException e)
			{
				e.printStackTrace();
			}
        }	
        
        //获取手机AndroidID MS+6位字符构成
        String TmpID = "000000" +  Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID).toUpperCase();
        // Padding with six zeros before taking the last six characters always yields six
        // characters: an ID of "ab12" becomes "000000AB12", then "00AB12", giving AndroidId
        // "MS00AB12".
        TmpID = TmpID.substring(TmpID.length() -6, TmpID.length());
        PubFunc.AndroidId = "MS" + TmpID;
        
        editreg.setText("设备ID：" + PubFunc.AndroidId);
        
        try
        {
        	// des decrypts each RegInfo value after reading and encrypts it before writing, so the
        	// INI file holds only encrypted values and this method works on plain text in between.
        	EncodeString des=new EncodeString("7879123456");
        	IniFileIO inifile=new IniFileIO(PubFunc.syssetini);
        	//读出注册信息
            String TryDayLeft = inifile.getValue("RegInfo", "RegDayLeft");  //剩余授权天数
            // Only values longer than one character are decrypted; an empty value stays empty, and
            // an empty day count is what selects the first-run branch below.
            if(TryDayLeft.length() > 1)
            {
            	TryDayLeft= des.decrypt(TryDayLeft);        //解密后的剩余天数
            }
            String TryDayBegin=inifile.getValue("RegInfo", "RegBegin");   //授权开始时间
            if(TryDayBegin.length() > 1)
            {
            	TryDayBegin=des.decrypt(TryDayBegin);
            }
            String TryDayRegInfo=inifile.getValue("RegInfo", "RegDayRegInfo");
            if(TryDayRegInfo.length() > 1)
            {
            	TryDayRegInfo=des.decrypt(TryDayRegInfo);
            }
            
            long dateTaken;
            String datetime;
            
            // On first run it writes an encrypted 15-day count, the current time as the start, and
            // the trial marker, flushes them together, and grants 15 days.
            if(TryDayLeft.length() < 1)      //没有试用
            {
            	TryDayLeft="15";             //15天试用期
            	TryDayLeft=des.encrypt(TryDayLeft);
            	inifile.putValue("RegInfo", "RegDayLeft", TryDayLeft);
            	//
            	dateTaken = System.currentTimeMillis();
            	datetime = DateFormat.format("yyyy-MM-dd kk:mm:ss", dateTaken).toString();
            	TryDayBegin=datetime;             //保存试用开始时间
            	TryDayBegin=des.encrypt(TryDayBegin);
            	inifile.putValue("RegInfo", "RegBegin", TryDayBegin);
            	//
            	TryDayRegInfo="15000008";    //试用状态表示串
            	TryDayRegInfo=des.encrypt(TryDayRegInfo);
            	inifile.putValue("RegInfo", "RegDayRegInfo", TryDayRegInfo);
            	//
            	inifile.flush();
            	ShowMessage("可以试用15天");
            	PubFunc.systryday = 15;
            }
            else if(TryDayRegInfo.equals("15000008"))         //系统处于试用状态，没有注册过
            {
            	int BDay;
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		dateTaken = System.currentTimeMillis();
            	datetime = DateFormat.format("yyyy-MM-dd kk:mm:ss", dateTaken).toString();
            	Date d1 = sdf.parse(datetime);   //当前时间
            	Date d2 = sdf.parse(TryDayBegin); //保存时间
            	// Whole days between now and the stored start, truncated by integer division: a
            	// start 2.5 days ago gives 2.
            	BDay= (int)Math.abs((d1.getTime()-d2.getTime())/(24 * 60 * 60 * 1000));
            	if(BDay < 0) BDay=1;
            	//
            	BDay= Integer.valueOf(TryDayLeft) - BDay;
            	if(BDay < 0) BDay=0; 
                if(BDay == 0)  //已经过期
                {
                	ShowMessage("试用期已过");
                	// On expiry the unchanged plain values are encrypted and written back, and
                	// systryday 0 makes the login button refuse entry.
                	TryDayLeft=des.encrypt(TryDayLeft);
                	inifile.putValue("RegInfo", "RegDayLeft", TryDayLeft);
                	//
                	TryDayBegin=des.encrypt(TryDayBegin);
                	inifile.putValue("RegInfo", "RegBegin", TryDayBegin);
                	//
                	TryDayRegInfo=des.encrypt(TryDayRegInfo);
                	inifile.putValue("RegInfo", "RegDayRegInfo", TryDayRegInfo);
                	//
                	inifile.flush();
                	PubFunc.systryday = 0;
                }
                else          //可以继续试用
                {
                	ShowMessage("还可以用"+String.valueOf(BDay)+"天");
                	//保存剩余天数
                    String TryDayLeft1=String.valueOf(BDay);
                    TryDayLeft1=des.encrypt(TryDayLeft1);
                	inifile.putValue("RegInfo", "RegDayLeft", TryDayLeft1);
                	//保存本次开始时间
                	String TryDayBegin1=des.encrypt(datetime);
                	inifile.putValue("RegInfo", "RegBegin", TryDayBegin1);
                	//试用标志
                	TryDayRegInfo=des.encrypt(TryDayRegInfo);
                	inifile.putValue("RegInfo", "RegDayRegInfo", TryDayRegInfo);
                	//
                	inifile.flush();
                	PubFunc.systryday = BDay;
                }
            }
            else    //检查注册号
            {
            	// Any other decrypted RegInfo is taken as a registration code and compared with
            	// the code derived from this device's ID; a match sets systryday to -1 and hides
            	// the register button.
            	String GetPass = EncodeString.GetRegNumBySerial(PubFunc.AndroidId);
            	if(TryDayRegInfo.equals(GetPass))        // 注册码匹配
            	{
            		ButtonReg.setVisibility(Button.INVISIBLE);
            		PubFunc.systryday = -1;
            	}
            	else
            	{
            		PubFunc.systryday = 0;
            		ShowMessage("注册码错误");
            	}
            }
            
        } 
        catch (IOException e1) 
        {
			// Failures here, including a stored date that will not parse, are only printed and
			// leave systryday as it was.
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	  //初始化各个对象
    private void FaceInitView()
    {
    	// Each button gets its own ClickEvent, which tells buttons apart by comparing the clicked
    	// view with these fields, so the fields must be set before any click.
    	edituser = (TextView) findViewById(R.id.editText1);
		editpass = (TextView) findViewById(R.id.EditText01);
		editreg  = (TextView) findViewById(R.id.textView1);
		
		ButtonLogin = (Button) findViewById(R.id.button1);
		ButtonExit = (Button) findViewById(R.id.button5);
		ButtonHelp = (Button) findViewById(R.id.button2);
		ButtonReg  = (Button) findViewById(R.id.Button01);
		
		ButtonLogin.setOnClickListener(new ClickEvent());
		ButtonExit.setOnClickListener(new ClickEvent());
		ButtonHelp.setOnClickListener(new ClickEvent());
		ButtonReg.setOnClickListener(new ClickEvent());
    }
    
	//按钮事件
	class ClickEvent implements View.OnClickListener
	{
        @Override
        public void onClick(View v)
	    {
        	try
        	{
				if(v == ButtonLogin)     //登录
				{					
					// Only 0 blocks login; trial values above 0 and the registered value -1 both
					// pass.
					if(PubFunc.systryday == 0)
					{
						ShowMessage("请注册后再使用");
						return;
					}
					
					if(edituser.getText().length() < 1)
					{
						ShowMessage("用户名称不能为空");
						edituser.setFocusable(true);
						return;
					}
					if(editpass.getText().length() < 1)
					{
						ShowMessage("用户密码不能为空");
						editpass.setFocusable(true);
						return;
					}
					
					// 匹配数据
					PubFunc.createOrOpenDatabase();
					// Quotes in the user name are doubled so it stays inside the SQL string
					// literal; Field3 of the row whose Field1 matches is read as the password.
					String SearchStr = "Select Field3 From TB_SYSUSER Where Field1='" +  edituser.getText().toString().replace("'", "''") + "'";
					String GetPass = PubFunc.getPassword(SearchStr);
					PubFunc.closeDatabase();
					// A user name with no row gives null and is reported the same way as a wrong
					// password.
					if(GetPass == null || !GetPass.equals(editpass.getText().toString()))
					{
						ShowMessage("密码不正确");
						editpass.setFocusable(true);
						return;
					}
					
					Intent intent = new Intent(); 
					intent.setClass(Syslogin.this, Main.class); 
					intent.putExtra("username", edituser.getText().toString());
					startActivity(intent); 
					// finish removes the login screen, so Back from Main does not return here.
					finish(); 				
				}
				if(v == ButtonExit)   //退出
				{
					AlertDialog.Builder builder=new AlertDialog.Builder(Syslogin.this);
				    builder.setIcon(R.drawable.mainicon);
				    builder.setTitle("确定要退出系统吗？");
				    // The positive button carries the cancel label and only closes the dialog; the
				    // negative button carries the confirm label and ends the process.
				    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() 
				    {
				             @Override
				             public void onClick(DialogInterface dialog, int w) 
				             {
				             }
				     });
				    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() 
				    {
				    	@Override
				    	public void onClick(DialogInterface dialog, int whichButton)
				    	{
				    		System.exit(0);
			        	}
				    });
				    builder.create().show(); 
				}
				if(v == ButtonHelp)  //说明
				{
					Intent intent = new Intent(); 
					intent.setClass(Syslogin.this, ShuoMing.class); 
					startActivity(intent);  
				}
				if(v == ButtonReg)
				{	
					Intent intent = new Intent(); 
					intent.setClass(Syslogin.this, SysReg.class); 
					startActivity(intent); 
				}
        	}
           	catch (Exception e) 
        	{
           		// An exception from any handler is shown in a dialog instead of escaping the
           		// click.
           		ShowMessage("操作失败：" + e);
           	}
		}
	}

}
