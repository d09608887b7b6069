/*
 * Shows and edits the header of one slip before its detail lines are entered on the Masterlist
 * screen. When OptType is 1, the screen fills from PubFunc's current session values and today's
 * date. For any other OptType it loads the stored header row for the given slip code and date. The
 * lookup buttons open ViewProp, whose picks come back through the "Text" shared preferences. Enter
 * checks that store, YYID and customer are filled, then passes every field to Masterlist.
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
import android.widget.TextView;

import java.util.List;

public class Master extends Activity {
	/**
	 * Store, YYID and customer each pair a code view with a name view; the name views are filled
	 * by lookups, not typed.
	 */
	private TextView DanEdit,DanManEdit,DanDate,StoreID,StoreName,YYID,YYName,CustomID,CustomName,CustomPrice,Memo;
	private Button ButtonStore,ButtonClearStore,ButtonYY,ButtonClearYY,ButtonCustom,ButtonClearCustom,ButtonEnter,ButtonClose;
	/**
	 * Holds 1 for a new slip and any other value for an existing one; it decides how onCreate
	 * fills the fields and is forwarded to Masterlist unchanged.
	 */
	private int CurOptType;
	
	/**
	 * The dialog does not block the caller, so the Enter checks return right after calling it to
	 * stop further processing.
	 */
	public void MessageBox(String MessStr)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示信息").setMessage(MessStr)
		.setPositiveButton("确认", new DialogInterface.OnClickListener()  
                {  
                     public void onClick(DialogInterface dialog, int which) {  
					           dialog.dismiss();
                     }  
                });  
		builder.create().show(); 
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        setTitle(PubFunc.SYSTEMNAME);
		//初始化控件
		FaceInitView();
		//通过intent取值
	    Intent intent = getIntent();		
		// Defaults to 1, so an intent without OptType opens the screen as a new slip.
		CurOptType=intent.getIntExtra("OptType",1);
		// New slip: store and YYID come from the session's current selections, while customer,
		// price and memo start empty for the user to pick.
		if(CurOptType==1)
		{		  
		  DanEdit.setText(intent.getStringExtra("OptDanCode"));
		  DanManEdit.setText(PubFunc.CurOptUser);
		  DanDate.setText(PubFunc.GetCurrDate());		  		  
		  StoreID.setText(PubFunc.CurStoreID);
		  StoreName.setText(PubFunc.CurStoreName);
		  YYID.setText(PubFunc.CurYYID);
		  YYName.setText(PubFunc.CurYYName);		  
		  CustomID.setText("");
		  CustomName.setText("");
		  CustomPrice.setText("");
		  Memo.setText("");
		}
		else
		{
		  // Existing slip: code, user and date come from the intent or session, and every other
		  // field comes from the stored row.
		  DanEdit.setText(intent.getStringExtra("OptDanCode"));
		  DanManEdit.setText(PubFunc.CurOptUser);
		  DanDate.setText(intent.getStringExtra("OptDate"));//单据的保存日期
		  //从数据库读取单据主表信息
		  String SearchStr="SELECT CAST(OPTDATE as varchar(32)) As OPTDATE,STORECODE,TB_STORE.Field2,PERSONCODE,TB_PERSON.Field2,CUSTOMCODE,CUSTOMNAME,TB_CUS.Field4,MEMOSTR "+
		          "FROM OUT_BASICDATA Left Join TB_CUS On CUSTOMCODE=TB_CUS.Field1 Left Join TB_STORE On STORECODE=TB_STORE.Field1 "+
		          "Left Join TB_PERSON On PERSONCODE=TB_PERSON.Field1 "+
		          "WHERE DANCODE='"+DanEdit.getText().toString().replace("'","''")+"' And OptDate='"+DanDate.getText().toString().replace("'","''")+"' limit 1 ";
		  // Single quotes are doubled to keep the values inside their SQL literals. The lookup
		  // matches DanDate, the slip's stored date that OutStore sends with its code.
		  PubFunc.createOrOpenDatabase();
		  // The row has 9 columns, and indexes 1 to 8 are read in SELECT order. For example, index
		  // 3 is PERSONCODE and goes to YYID. Index 0 (OPTDATE) is skipped because DanDate was
		  // already set from the intent.
		  List<String> sqldatalog=PubFunc.getAllInformation(SearchStr,9);
		  // The database is closed as soon as the row is read, before the views are filled.
		  PubFunc.closeDatabase();	  
		  StoreID.setText(sqldatalog.get(1).toString());
		  StoreName.setText(sqldatalog.get(2).toString());
		  YYID.setText(sqldatalog.get(3).toString());
		  YYName.setText(sqldatalog.get(4).toString());		  
		  CustomID.setText(sqldatalog.get(5).toString());
		  CustomName.setText(sqldatalog.get(6).toString());
		  CustomPrice.setText(sqldatalog.get(7).toString());
		  Memo.setText(sqldatalog.get(8).toString());		  
		}
	}
	 /**
	  * Request codes 1 to 3 match the SearchType sent to ViewProp. The result is read from shared
	  * preferences, not from the data intent: "text" holds the code, "text2" the name and "text3"
	  * the price, which only the customer lookup uses. A cancelled result leaves the fields
	  * unchanged.
	  */
	 @Override 
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	        //requestCode标示请求的标示   resultCode表示有数据 
	        if (requestCode==1&&resultCode==RESULT_OK) { 
	            SharedPreferences mySharedPreferences= getSharedPreferences("Text",  Activity.MODE_PRIVATE); 
	            StoreID.setText(mySharedPreferences.getString("text",  null));
	            StoreName.setText(mySharedPreferences.getString("text2",  null));
	        }		
	        if (requestCode==2&&resultCode==RESULT_OK) { 
	            SharedPreferences mySharedPreferences= getSharedPreferences("Text",  Activity.MODE_PRIVATE); 
	            YYID.setText(mySharedPreferences.getString("text",  null));
	            YYName.setText(mySharedPreferences.getString("text2",  null));
	        }
	        if (requestCode==3&&resultCode==RESULT_OK) { 
	            SharedPreferences mySharedPreferences= getSharedPreferences("Text",  Activity.MODE_PRIVATE); 
	            CustomID.setText(mySharedPreferences.getString("text",  null));
	            CustomName.setText(mySharedPreferences.getString("text2",  null));
	            CustomPrice.setText(mySharedPreferences.getString("text3",  null));
	        }	
	        // Masterlist returned OK, so this header screen closes as well and control goes back
	        // to the screen that opened it.
	        if (requestCode==4&&resultCode==RESULT_OK) { 
	        	 finish();
	        }
	    } 
    /**
     * Must run before onCreate touches any field, because the views are null until they are bound
     * here. Each code view uses the layout id one above its name view; for example, StoreID is
     * edit5 and StoreName is edit4.
     */
    private void FaceInitView()
    {
    	//绑定文本
    	DanEdit = (TextView)findViewById(R.id.edit1);
    	DanManEdit = (TextView)findViewById(R.id.edit2);
    	DanDate = (TextView)findViewById(R.id.edit3);
    	StoreID = (TextView)findViewById(R.id.edit5);
    	StoreName = (TextView)findViewById(R.id.edit4);
    	YYID = (TextView)findViewById(R.id.edit7);
    	YYName = (TextView)findViewById(R.id.edit6);
      CustomID = (TextView)findViewById(R.id.edit9);
    	CustomName = (TextView)findViewById(R.id.edit8);
    	CustomPrice = (TextView)findViewById(R.id.edit10);
    	Memo = (TextView)findViewById(R.id.edit11);    	
    	//设置只读
    	DanEdit.setCursorVisible(false);
	    DanEdit.setFocusable(false);
	    DanEdit.setFocusableInTouchMode(false);
	    DanManEdit.setCursorVisible(false);
	    DanManEdit.setFocusable(false);
	    DanManEdit.setFocusableInTouchMode(false);
	    DanDate.setCursorVisible(false);
	    DanDate.setFocusable(false);
	    DanDate.setFocusableInTouchMode(false);  
	    // TYPE_NULL keeps the soft keyboard from opening on the name views, which are filled by
	    // lookups.
	    StoreName.setInputType(InputType.TYPE_NULL);
	    YYName.setInputType(InputType.TYPE_NULL);
	    CustomName.setInputType(InputType.TYPE_NULL);	    
	    //绑定控件
	    ButtonStore = (Button)findViewById(R.id.button1);
	    ButtonClearStore = (Button)findViewById(R.id.button2);
	    ButtonYY = (Button)findViewById(R.id.button3);
	    ButtonClearYY = (Button)findViewById(R.id.button4);
	    ButtonCustom = (Button)findViewById(R.id.button5);
	    ButtonClearCustom = (Button)findViewById(R.id.button6);
	    ButtonEnter = (Button)findViewById(R.id.button7);
	    ButtonClose = (Button)findViewById(R.id.button8);
	    //绑定方法
	    ButtonStore.setOnClickListener(new ClickEvent());
	    ButtonClearStore.setOnClickListener(new ClickEvent());
	    ButtonYY.setOnClickListener(new ClickEvent());
	    ButtonClearYY.setOnClickListener(new ClickEvent());
	    ButtonCustom.setOnClickListener(new ClickEvent());
	    ButtonClearCustom.setOnClickListener(new ClickEvent());
	    ButtonEnter.setOnClickListener(new ClickEvent());
	    ButtonClose.setOnClickListener(new ClickEvent());
	    //绑定光标
	    CustomName.setFocusable(true); 
	    CustomName.requestFocus(); 
	    CustomName.setFocusableInTouchMode(true);
    }
    /**
     * Compares the clicked view against each button field; the checks are separate ifs, but a view
     * matches at most one of them.
     */
    class ClickEvent implements View.OnClickListener    
	{	
		@Override
		public void onClick(View v)
		{
			// If any branch throws an exception, the click ends with no message shown.
			try {
			//仓库查询
			if (v == ButtonStore){
				// The request code equals SearchType, which lets onActivityResult tell which code
				// and name pair to fill.
				Intent intent = new Intent();
				intent.setClass(Master.this, ViewProp.class);
				intent.putExtra("SearchType", 1);
				startActivityForResult(intent,1);
			}
			//清空仓库
			if (v == ButtonClearStore){
				// Clearing changes only the screen; nothing stored is touched.
				StoreID.setText("");
				StoreName.setText("");
			}
			//YYID查询
			if (v == ButtonYY){
				Intent intent = new Intent();
				intent.setClass(Master.this, ViewProp.class);
				intent.putExtra("SearchType", 2);
				startActivityForResult(intent,2);
			}
			//清空YYID
			if (v == ButtonClearYY){
				YYID.setText("");
				YYName.setText("");
			}
			//CustomID查询
			if (v == ButtonCustom){
				Intent intent = new Intent();
				intent.setClass(Master.this, ViewProp.class);
				intent.putExtra("SearchType", 3);
				startActivityForResult(intent,3);
			}
			//清空CustomID
			if (v == ButtonClearCustom){
				CustomID.setText("");
				CustomName.setText("");
				CustomPrice.setText("");
			}
			//进入抄单
			if (v == ButtonEnter){
				// The checks run in the order store, YYID, customer, and the first empty one stops
				// the click. For example, with store set and YYID empty, only the second message
				// appears and Masterlist is not started. Memo and price are not required.
				if(StoreID.getText().length()<1)
				{
					MessageBox("请先选择仓库");
					StoreID.setFocusable(true);
					return;
				}
				if(YYID.getText().length()<1)
				{
					MessageBox("请先选择业务员");
					YYID.setFocusable(true);
					return;
				}
				if(CustomID.getText().length()<1)
				{
					MessageBox("请先选择客户");
					CustomID.setFocusable(true);
					return;
				}
				// For store and YYID only the codes are passed, while for the customer the name
				// and price are passed as well.
				Intent intent = new Intent();
				intent.setClass(Master.this, Masterlist.class);
				intent.putExtra("DanCode",DanEdit.getText().toString());
				intent.putExtra("DanMan",DanManEdit.getText().toString());
				intent.putExtra("DanDate",DanDate.getText().toString());
				intent.putExtra("STOREID",StoreID.getText().toString());
				intent.putExtra("YYID",YYID.getText().toString());
				intent.putExtra("CUSTOMID",CustomID.getText().toString());
				intent.putExtra("CUSTOMNAME",CustomName.getText().toString());
				intent.putExtra("CUSTOMPRICE",CustomPrice.getText().toString());
				intent.putExtra("MEMOID",Memo.getText().toString());
				intent.putExtra("OptType",CurOptType);
				// Request code 4 ties this launch to the branch in onActivityResult that closes
				// this screen.
				startActivityForResult(intent,4);
			}
			//关闭事件
			if (v == ButtonClose){
				// Closes without saving any of the header fields.
				finish();
			}
			}
			catch (Exception ex)
			{}
		}
	}
}
