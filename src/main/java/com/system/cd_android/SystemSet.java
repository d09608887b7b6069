/*
 * Edits a set of program settings. onCreate fills the form from PubFunc's current values, and OK
 * writes the form both to the settings INI file and back into those PubFunc fields. The store and
 * operator are picked through ViewProp, started for result with request codes 1 and 2. The chosen
 * code and name come back through the shared preferences file "Text" rather than through the
 * result Intent. The two name fields take no keyboard input, so they change only through the
 * picker or the clear buttons.
 */
package com.system.cd_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;

public class SystemSet extends Activity
{
	private TextView Edit1;   //抄表机名称
	private TextView Edit2;     //存放区名称
	private TextView Edit3;      //存放区编码
	private TextView Edit4;      //操作员
	private TextView Edit5;	     //操作员编码
	private Button ButtonStore;      //选择存放区
	private Button ButtonClearStore;      //清空
	private Button ButtonYY;      //选择操作员
	private Button ButtonClearYY;      //清空
	private Button ButtonOK;      //确定
	private Button ButtonCancel;      //取消
	private RadioButton Radio1;  //条形码
	private RadioButton Radio2;  //二维码
	
	//消息对话框
	public void MessageBox(String MessStr)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this); 
        builder.setTitle("提示信息")
        .setMessage(MessStr)
        .setPositiveButton("确认",new DialogInterface.OnClickListener() 
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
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
		setContentView(R.layout.activity_system_set);
		setTitle("系统参数设置");
		FaceInitView();
		// LoadDefaultValue uses the views found by FaceInitView, so these two calls must stay in
		// this order.
		LoadDefaultValue();
	}
	
	// 初始化默认值
	private void LoadDefaultValue()
	{
		Edit1.setText(PubFunc.CurCjqCode);
		Edit2.setText(PubFunc.CurStoreName);
		Edit3.setText(PubFunc.CurStoreID);
		Edit4.setText(PubFunc.CurYYName);
		Edit5.setText(PubFunc.CurYYID);
		// Any CurBarcodeType other than 1 selects the second radio button.
		if(PubFunc.CurBarcodeType == 1)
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
	
	// 保存设置值
	private void SetDefaultValue() throws IOException
	{
			// All keys are written before flush; if any step throws, the PubFunc fields below are
			// not updated.
			IniFileIO inifile = new IniFileIO(PubFunc.syssetini);
			String TmpStr = Edit1.getText().toString();
			// Only the first field goes to section PRINTERINFO; the other four and the radio flag
			// go to OUTDAN.
			inifile.putValue("PRINTERINFO", "CJQNAME", TmpStr);
			
			TmpStr = Edit2.getText().toString();
			inifile.putValue("OUTDAN", "OUTSTORENAME", TmpStr);
			
			TmpStr = Edit3.getText().toString();
			inifile.putValue("OUTDAN", "OUTSTORECODE", TmpStr);
			
			TmpStr = Edit4.getText().toString();
			inifile.putValue("OUTDAN", "OUTPERSONNAME", TmpStr);
			
			TmpStr = Edit5.getText().toString();
			inifile.putValue("OUTDAN", "OUTPERSONCODE", TmpStr);
			
			// The radio choice is stored as "1" or "0" and mirrored below as CurBarcodeType 1 or
			// 0.
			if(Radio1.isChecked())       //条形码
			{
				inifile.putValue("OUTDAN", "OUTCOUNTFLAG", "1");  
			}
			else      //二维码
			{
				inifile.putValue("OUTDAN", "OUTCOUNTFLAG", "0");
			}
			inifile.flush();
			
			
			// The in-memory copies take the same form values, so other screens see the change
			// without rereading the file.
			PubFunc.CurCjqCode = Edit1.getText().toString();
			PubFunc.CurStoreName = Edit2.getText().toString();
			PubFunc.CurStoreID = Edit3.getText().toString();
			PubFunc.CurYYName = Edit4.getText().toString();
			PubFunc.CurYYID = Edit5.getText().toString();
			if(Radio1.isChecked())       //条形码
			{
				PubFunc.CurBarcodeType = 1;  
			}
			else      //二维码
			{
				PubFunc.CurBarcodeType = 0;
			}
			
	}
	
	//初始化各个对象
    private void FaceInitView()
     {
    	 Edit1 = (TextView) findViewById(R.id.edit1);
         Edit2 = (TextView) findViewById(R.id.edit2);
         Edit3 = (TextView) findViewById(R.id.edit3);
         Edit4 = (TextView) findViewById(R.id.edit4);
         Edit5 = (TextView) findViewById(R.id.edit5);
         // TYPE_NULL keeps the keyboard off the two name fields.
         Edit2.setInputType(InputType.TYPE_NULL);
         Edit4.setInputType(InputType.TYPE_NULL);
          
         ButtonStore = (Button) findViewById(R.id.button1);
    	 ButtonClearStore = (Button) findViewById(R.id.button2);
    	 ButtonYY = (Button) findViewById(R.id.button3);  
    	 ButtonClearYY = (Button) findViewById(R.id.button4); 
    	 ButtonOK = (Button) findViewById(R.id.button5); 
    	 ButtonCancel = (Button) findViewById(R.id.button6); 
    	   
    	 ButtonStore.setOnClickListener(new ClickEvent());
    	 ButtonClearStore.setOnClickListener(new ClickEvent());
    	 ButtonYY.setOnClickListener(new ClickEvent());
    	 ButtonClearYY.setOnClickListener(new ClickEvent());
    	 ButtonOK.setOnClickListener(new ClickEvent());
    	 ButtonCancel.setOnClickListener(new ClickEvent());
    	
    	 // The radio buttons get no listener; their state is read only when saving.
    	 Radio1 = (RadioButton) findViewById(R.id.radio1);
    	 Radio2 = (RadioButton) findViewById(R.id.radio2);
     }
    
    //从其他界面带回的值
    // 当其他窗口返回时，执行此函数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Code 1 fills the store name and code, and code 2 fills the operator name and code.
		// ViewProp stores the second column under "text2" and the first under "text". A cancelled
		// pick or any other code leaves the fields unchanged.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK)
		{
			SharedPreferences preferences = getSharedPreferences("Text",Activity.MODE_PRIVATE);	
			Edit2.setText(preferences.getString("text2", null));
			Edit3.setText(preferences.getString("text", null));
		}
		if (requestCode == 2 && resultCode == Activity.RESULT_OK)
		{
			SharedPreferences preferences = getSharedPreferences("Text",Activity.MODE_PRIVATE);	
			Edit4.setText(preferences.getString("text2", null));
			Edit5.setText(preferences.getString("text", null));
		}
	}
    
    //按钮事件
  	class ClickEvent implements View.OnClickListener 
  	{
           @Override
           public void onClick(View v) 
  	      {
           	try
           	{
 				if(v == ButtonStore)      //选中存放区
				{
					//传递参数 1：存放区
					Intent intent = new Intent(); 
					intent.setClass(SystemSet.this, ViewProp.class);
					// SearchType 1 makes ViewProp list TB_STORE, and request code 1 routes its
					// answer to the store fields in onActivityResult.
					intent.putExtra("SearchType", 1);
					startActivityForResult(intent, 1);
				}
				if(v == ButtonClearStore)              //存放区  清空
				{
					// Name and code are cleared together so they stay in step.
					Edit2.setText("");
					Edit3.setText("");
				}
				if(v == ButtonYY)   //操作员
				{
					//传递参数 2：操作员
					Intent intent = new Intent(); 
					intent.setClass(SystemSet.this, ViewProp.class); 
					intent.putExtra("SearchType", 2);
					startActivityForResult(intent, 2);
				}
				if(v == ButtonClearYY) 
				{
					Edit4.setText("");
					Edit5.setText("");
				}
				if(v == ButtonOK)    //确定
				{
					// If saving throws, the handler below shows the error instead of the success
					// message.
					SetDefaultValue();
					MessageBox("系统信息设置成功");
				}
				if(v == ButtonCancel)    //取消
				{
					finish();
				}

           	}
           	catch (Exception e) 
           	{
           		// A failed save or start is shown in a dialog with the exception text.
           		MessageBox("操作失败：" + e);
			}
  	    }
   }
}
