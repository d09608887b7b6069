/*
 * Shows a searchable list from one of several tables, chosen by the "SearchType" extra, and
 * returns the row the user taps. The first load in onCreate and each later search both build a
 * SELECT string and pass it to getDataToListView. That method reads every value into one flat list
 * and binds it to the ListView. Tapping a row stores its first two columns, plus a third for type
 * 3, in the "Text" shared preferences. It sets RESULT_OK when that write succeeds and closes, and
 * the caller reads the preferences on return.
 */
package com.system.cd_android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ViewProp extends Activity 
{
	/**
	 * Defaults to 1 when the extra is absent; types other than 1, 2, 3 and 5 load no list.
	 */
	private int SearchType;  //搜查类型
	/**
	 * Read from the "SearchBar" extra and used only by the type 5 first load.
	 */
	private String SelectName;  //搜查关键字
	private Button ButtonSearch;     //搜索按钮
	
	
	
	public void getDataToListView(ListView lv,final String SearchStr,final int FieldCount)
	{
		PubFunc.createOrOpenDatabase();
		//sqldata 按行依次存放每行的 FieldCount 个字段值
		final List<String> sqldata = PubFunc.getAllInformation(SearchStr,FieldCount);
		PubFunc.closeDatabase();
		BaseAdapter baseadapter = new BaseAdapter()
		{
			@Override
			public int getCount() 
			{
				// The flat list holds FieldCount values per row, so six values with FieldCount 2
				// give three rows.
				return sqldata.size()/FieldCount;         // 行数
			}

			@Override
			public Object getItem(int position) 
			{
				return null;
			}

			@Override
			public long getItemId(int position) 
			{
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
	          
			    // A new horizontal LinearLayout is built for every row, ignoring convertView; row
			    // p shows the values at p*FieldCount up to p*FieldCount+FieldCount-1.
			    LinearLayout ll = new LinearLayout(ViewProp.this);
			    for(int j = 0; j < FieldCount;j++)
			    {
					ll.setPadding(5, 5, 5, 5);
					TextView tv = new TextView(ViewProp.this);
					tv.setText(sqldata.get(FieldCount * position + j ) );
					tv.setTextSize(14);
					tv.setPadding(5, 5, 5, 5);
					tv.setGravity(Gravity.LEFT);
					ll.addView(tv);
			    }
				return ll;
			}
	    };
		lv.setAdapter(baseadapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				// 将选中行的值保存后返回
				String text = sqldata.get(FieldCount * position);
				String text2 = sqldata.get(FieldCount * position + 1);
				String text3 = null;
				if(SearchType == 3)
				{
				  text3 = sqldata.get(FieldCount * position + 2);
				}
				SharedPreferences preferences = getSharedPreferences("Text", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("text", text);
				editor.putString("text2", text2);
				if(SearchType == 3)
				{
				  editor.putString("text3", text3);
				}
				// RESULT_OK is set only when commit succeeds; otherwise the activity still
				// finishes and the caller receives the default cancelled result.
				if (editor.commit()) 
				{
					ViewProp.this.setResult(Activity.RESULT_OK);
				}
				ViewProp.this.finish();
			}
		});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_prop);
		setTitle("查询信息");
		
		String selectStr;
		Intent intent = getIntent();
		SearchType = intent.getIntExtra("SearchType", 1);
		SelectName = intent.getStringExtra("SearchBar");
		
		if(SearchType == 1)
		{
			selectStr = "select Field1,Field2 from TB_STORE";
			ListView lv = (ListView) findViewById(R.id.lvSearchResult);
			getDataToListView(lv, selectStr , 2);
		}
		if(SearchType == 2)
		{
			selectStr = "select Field1,Field2 from TB_PERSON";
			ListView lv = (ListView) findViewById(R.id.lvSearchResult);
			getDataToListView(lv, selectStr , 2);
		}
		if(SearchType == 3)
		{
			selectStr = "select Field1,Field2,Field4 from TB_CUS";
			ListView lv = (ListView) findViewById(R.id.lvSearchResult);
			getDataToListView(lv, selectStr , 3);
		}
		if(SearchType == 5)
		{
			// String.valueOf turns a missing "SearchBar" into the text "null", and quotes are
			// doubled; FIELD2 must start with the keyword, while FIELD4 only has to contain it.
			selectStr = "select FIELD1,FIELD2,FIELD4,FIELD7 from BASICDATA Where FIELD2 Like '" + String.valueOf(SelectName).replace("'", "''")+"%' Or FIELD4 Like '%" + String.valueOf(SelectName).replace("'", "''")+ "%'" ;
			ListView lv = (ListView) findViewById(R.id.lvSearchResult);
			getDataToListView(lv, selectStr , 4);
		}
		
		ButtonSearch = (Button) findViewById(R.id.btnSearch);
		ButtonSearch.setOnClickListener(new ClickEvent());
	}

	class ClickEvent implements View.OnClickListener 
    {
        @Override
        public void onClick(View v) 
	      {
        	try
        	{
				if(v == ButtonSearch)
				{
					String selectStr;
					TextView Edit1 = (TextView) findViewById(R.id.etKeyword);
					// Quotes are doubled once here, before the keyword is placed into each LIKE
					// pattern.
					String SearchStr = Edit1.getText().toString().replace("'", "''");
					//传递参数 1：存放区  2：操作员
					
					if(SearchType == 1)
					{
						// Field1 may contain the keyword anywhere, while the Field2 pattern has no
						// wildcard, so Field2 must match the whole keyword.
						selectStr = "select Field1,Field2 from TB_STORE Where Field1 Like '%" + SearchStr + "%' Or Field2 Like '" +  SearchStr + "'";
						ListView lv = (ListView) findViewById(R.id.lvSearchResult);
						getDataToListView(lv, selectStr , 2);
					}
					if(SearchType == 2)
					{
						selectStr = "select Field1,Field2 from TB_PERSON Where Field1 Like '%" + SearchStr + "%' Or Field2 Like '" +  SearchStr + "'";
						ListView lv = (ListView) findViewById(R.id.lvSearchResult);
						getDataToListView(lv, selectStr , 2);
					}
					if(SearchType == 3)
					{
					  // Field1 may contain the keyword anywhere, and Field3 must start with it,
					  // although Field3 is not among the columns shown.
					  selectStr = "select Field1,Field2,Field4 from TB_CUS Where Field1 Like '%" + SearchStr + "%' Or Field3 Like '" +  SearchStr + "%'";
					  ListView lv = (ListView) findViewById(R.id.lvSearchResult);
					  getDataToListView(lv, selectStr , 3);
					}
					// For example, keyword "A1" matches a Field2 of "XYZA12345", because its last
					// six characters "A12345" start with "A1".
					if(SearchType == 5)
					{
					  // The third test matches the keyword against the start of the last six
					  // characters of field2, through substr.
					  selectStr = "select FIELD1,FIELD2,FIELD4,FIELD7 from BASICDATA Where Field2 Like '" + SearchStr + "%' Or Field4 Like '" +  SearchStr + "%' Or substr(field2,-6) like '" + SearchStr +"%'";
					  ListView lv = (ListView) findViewById(R.id.lvSearchResult);
					  getDataToListView(lv, selectStr , 4);
					}
				}
				
        	}
    	    catch (Exception e) 
        	{
		    }
         }
     }
}
