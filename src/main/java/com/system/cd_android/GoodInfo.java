package com.system.cd_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class GoodInfo extends Activity {
	private TextView Edit1;
	private TextView Edit2;
	private TextView Edit3;
	private TextView Edit4;
	private TextView Edit5;
	private TextView Edit6;
	private TextView Edit7;
	private TextView Edit8;
	private TextView Edit9;
	private TextView Edit10;
	private TextView Edit11;
	private TextView Edit12;
	private TextView Label1;
	private TextView Edit15;
	private Button Button1;
	private Button Button2;
	private String[] FIELDVALUE = new String[48];
	private int FIELDCOUNT = 0;
	private String DanCode;
	private String DanMan;
	private String DanDate;
	private String STOREID;
	private String YYID;
	private String CUSTOMID;
	private String CUSTOMNAME;
	private String CUSTOMPRICE;
	private String MEMOID;
	private int AddOrChg = 0;
	private String ModifyLoadCount = "0";

	public void MessageBox(String MessStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示信息").setMessage(MessStr)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
		builder.create().show();
	}

	// 转为带引号的SQL文本常量
	private static String sqlText(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_info);
		this.setTitle(PubFunc.SYSTEMNAME);
		Intent intent = this.getIntent();
		// The extras must be read before FaceInitView, which fills the form from FIELDVALUE and
		// the price mode.
		FIELDVALUE = intent.getStringArrayExtra("SEARCHFIELDVALUE");
		FIELDCOUNT = intent.getIntExtra("FieldCount", 0);
		this.DanCode = intent.getStringExtra("DanCode");
		this.DanMan = intent.getStringExtra("DanMan");
		this.DanDate = intent.getStringExtra("DanDate");
		this.STOREID = intent.getStringExtra("STOREID");
		this.YYID = intent.getStringExtra("YYID");
		this.CUSTOMID = intent.getStringExtra("CUSTOMID");
		this.CUSTOMNAME = intent.getStringExtra("CUSTOMNAME");
		this.CUSTOMPRICE = intent.getStringExtra("CUSTOMPRICE");
		this.MEMOID = intent.getStringExtra("MEMOID");
		// 1 opens a new entry and is the default when the extra is absent; 2 edits an existing
		// row. Any other value leaves price and count blank.
		AddOrChg = intent.getIntExtra("ADDORCHG", 1);
		FaceInitView();
	}

	// 锁定编辑框取消焦点
	private void SetEditReadOnly(boolean BFlag) {
		Edit1.setCursorVisible(BFlag);
		Edit1.setFocusable(BFlag);
		Edit1.setFocusableInTouchMode(BFlag);

		Edit2.setCursorVisible(BFlag);
		Edit2.setFocusable(BFlag);
		Edit2.setFocusableInTouchMode(BFlag);

		Edit3.setCursorVisible(BFlag);
		Edit3.setFocusable(BFlag);
		Edit3.setFocusableInTouchMode(BFlag);

		Edit4.setCursorVisible(BFlag);
		Edit4.setFocusable(BFlag);
		Edit4.setFocusableInTouchMode(BFlag);

		Edit5.setCursorVisible(BFlag);
		Edit5.setFocusable(BFlag);
		Edit5.setFocusableInTouchMode(BFlag);

		Edit6.setCursorVisible(BFlag);
		Edit6.setFocusable(BFlag);
		Edit6.setFocusableInTouchMode(BFlag);

		Edit7.setCursorVisible(BFlag);
		Edit7.setFocusable(BFlag);
		Edit7.setFocusableInTouchMode(BFlag);

		Edit8.setCursorVisible(BFlag);
		Edit8.setFocusable(BFlag);
		Edit8.setFocusableInTouchMode(BFlag);

		Edit15.setCursorVisible(BFlag);
		Edit15.setFocusable(BFlag);
		Edit15.setFocusableInTouchMode(BFlag);

	}

	private void FaceInitView() {
		Edit1 = (TextView) findViewById(R.id.editText1);
		Edit2 = (TextView) findViewById(R.id.editText2);
		Edit3 = (TextView) findViewById(R.id.editText3);
		Edit4 = (TextView) findViewById(R.id.editText4);
		Edit5 = (TextView) findViewById(R.id.editText5);
		Edit6 = (TextView) findViewById(R.id.editText6);
		Edit7 = (TextView) findViewById(R.id.editText7);
		Edit8 = (TextView) findViewById(R.id.editText8);
		Edit9 = (TextView) findViewById(R.id.editText9);// 价格
		Edit10 = (TextView) findViewById(R.id.editText10);// 数量
		Edit11 = (TextView) findViewById(R.id.editText11);// 备注
		Edit12 = (TextView) findViewById(R.id.EditText01);// 辅助价格
		Label1 = (TextView) findViewById(R.id.textView4);
		Label1.setVisibility(View.INVISIBLE);
		Edit15 = (TextView) findViewById(R.id.editText15);
		SetEditReadOnly(false);
		Button1 = (Button) findViewById(R.id.button1);
		Button2 = (Button) findViewById(R.id.button2);
		Button1.setOnClickListener(new ClickEvent());
		Button2.setOnClickListener(new ClickEvent());

		Edit1.setText(FIELDVALUE[1]);// 条码
		// The goods number in FIELDVALUE[0] is the FIELD1 key for every OUT_BASICDATA and
		// TB_CUSFLOW query below.
		Edit2.setText(FIELDVALUE[0]);// 货号
		Edit3.setText(FIELDVALUE[2]);// 商品名称
		Edit4.setText(FIELDVALUE[3]);// 品牌
		Edit5.setText(FIELDVALUE[13]);// 规格
		Edit6.setText(FIELDVALUE[6]);// 主销区
		Edit7.setText(FIELDVALUE[7]);// 4月销量
		Edit8.setText(FIELDVALUE[8]);// 3月销量

		if (AddOrChg == 1) {// 正常新建
			// CUSTOMPRICE must parse as an integer, or onCreate throws. 0 prefers the last
			// recorded price in slot 29, 1 uses slot 19, and n > 1 uses slot 18 + n (3 reads slot
			// 21). Empty slots fall back to slot 19.
			if (Integer.valueOf(CUSTOMPRICE) == 0) {// 单价
				if (FIELDVALUE[29] != null && FIELDVALUE[29].length() > 0) {
					Edit9.setText(FIELDVALUE[29].toString());// 上次抄单单价
				} else {
					Edit9.setText(FIELDVALUE[19].toString());
				}
				// Edit12 keeps the loaded price so that saving can tell whether the user changed
				// it.
				Edit12.setText(Edit9.getText().toString());// 当前单价
			}
			if (Integer.valueOf(CUSTOMPRICE) == 1) {// 单价
				Edit9.setText(FIELDVALUE[19].toString());
				Edit12.setText(Edit9.getText().toString());// 当前单价
			}
			if (Integer.valueOf(CUSTOMPRICE) > 1) {// 单价
				if (FIELDVALUE[18 + Integer.valueOf(CUSTOMPRICE)] != null
						&& FIELDVALUE[18 + Integer.valueOf(CUSTOMPRICE)]
								.length() > 0) {
					Edit9.setText(FIELDVALUE[18 + Integer
							.valueOf(CUSTOMPRICE)].toString());
				} else {
					Edit9.setText(FIELDVALUE[19].toString());
				}
				Edit12.setText(Edit9.getText().toString());// 当前单价
			}
			Edit10.setText("");// 数量
			Edit11.setText(FIELDVALUE[15].toString());
			Edit15.setText(FIELDVALUE[27].toString());

			// Looks for a row already captured for this goods number, document code and date.
			String NewSearchStr = "SELECT * FROM OUT_BASICDATA WHERE FIELD1="
					+ sqlText(Edit2.getText().toString()) + " And DANCODE=" + sqlText(DanCode)
					+ " And OptDate=" + sqlText(DanDate);

			SQLITEFIELD BackInfo = new SQLITEFIELD(0, 0);
			PubFunc.createOrOpenDatabase();
			List<String> Tmpsqldata = PubFunc.getOneLineInfo(NewSearchStr,
					BackInfo);
			PubFunc.closeDatabase();
			int RecordCount = BackInfo.getRecordCount();
			if (RecordCount > 0) {
				Label1.setVisibility(View.VISIBLE);
				// Column 37 of the existing row is shown so the user sees what was already
				// captured.
				Label1.setText("已采集：" + Tmpsqldata.get(37).toString());

			} else {
				Label1.setVisibility(View.INVISIBLE);
			}
		}
		if (AddOrChg == 2) {
			Edit9.setText(FIELDVALUE[36].toString());
			Edit12.setText(FIELDVALUE[36].toString());// 当前单价
			Edit10.setText(FIELDVALUE[37].toString());
			Edit11.setText(FIELDVALUE[15].toString());
			ModifyLoadCount = Edit10.getText().toString();
			Edit15.setText(FIELDVALUE[27].toString());
		}
	}

	class ClickEvent implements View.OnClickListener {
		public void onClick(View v) {
			try {
				if (v == Button1) {// 保存
					if (Edit1.getText().length() < 1) {
						MessageBox("请正确扫描条码");
						return;
					}
					if (Edit10.getText().length() < 1) {
						MessageBox("请正确输入数量");
						return;
					}
					if (Edit9.getText().length() < 1) {
						Edit9.setText("0");
					}
					int PriceModalNum = 1;// 单价
					Double Double1 = 0.0, Double2 = 0.0;
					// Price and count are parsed here because they go into the SQL unquoted. A
					// non-numeric value throws, the catch below ends the click with a message, and
					// nothing is saved.
					Double1 = Double.parseDouble(Edit9.getText().toString());
					Double2 = Double.parseDouble(Edit12.getText().toString());
					Double.parseDouble(Edit10.getText().toString());// 数量须为数值
					// Mode 2 marks a price that differs from the loaded one.
					if (Double1.doubleValue() != Double2.doubleValue()) {// 修改了单价
						PriceModalNum = 2;

					}
					String NewSearchStr = "SELECT FIELDCOUNT FROM OUT_BASICDATA WHERE FIELD1="
							+ sqlText(Edit2.getText().toString())
							+ " And DANCODE="
							+ sqlText(DanCode.toString())
							+ " And OptDate=" + sqlText(DanDate.toString());
					SQLITEFIELD BackInfo = new SQLITEFIELD(0, 0);
					PubFunc.createOrOpenDatabase();
					List<String> Tmpsqldata = PubFunc.getOneLineInfo(
							NewSearchStr, BackInfo);
					PubFunc.closeDatabase();
					int RecordCount = BackInfo.getRecordCount();

					Double SameCount = 0.0;
					if (RecordCount < 1) {
						// -1 means no row exists. A negative stored count also takes the insert
						// path.
						SameCount = -1.0;
					} else {
						SameCount = Double.parseDouble(Tmpsqldata.get(0)
								.toString());
					}

					String InsertDetailSQL = null;
					if (!(SameCount >= 0)) {
						String FieldStr = "";
						String InserStr = "";
						// Builds FIELD1..FIELDn from the first FIELDCOUNT values. With FIELDCOUNT
						// 3 this gives FIELD1,FIELD2,FIELD3, and FIELDVALUE[0..2].
						for (int I = 1; I <= FIELDCOUNT; I++) {
							FieldStr = FieldStr + "FIELD" + String.valueOf(I)
									+ ",";
							InserStr = InserStr + sqlText(FIELDVALUE[I - 1])
									+ ",";
						}
						String newcountbox = Edit10.getText().toString();
						// The column list and value list pair up by position, so reordering one
						// means reordering the other. LOGINCODE and CJQCODE get the operator and the
						// collector code, as the updates below set them.
						InsertDetailSQL = "Insert Into OUT_BASICDATA(" + FieldStr
								+ "DANCODE,LOGINCODE," + "CJQCODE,OPTDATE,"
								+ "STORECODE,CUSTOMCODE," + "" + "CUSTOMNAME,"
								+ "PERSONCODE,MEMOSTR," + "FIELDPRICE,"
								+ "FIELDCOUNT,MODALNUM)Values(" + InserStr
								+ sqlText(DanCode.toString()) + ","
								+ sqlText(PubFunc.CurOptUser) + ","
								+ sqlText(PubFunc.CurCjqCode) + ","
								+ sqlText(DanDate.toString()) + ","
								+ sqlText(STOREID.toString()) + ","
								+ sqlText(CUSTOMID.toString()) + ","
								+ sqlText(CUSTOMNAME.toString()) + ","
								+ sqlText(YYID.toString()) + "," + sqlText(MEMOID.toString()) + ","
								+ Edit9.getText().toString() + ","
								+ newcountbox.toString() + ","
								+ sqlText(String.valueOf(PriceModalNum)) + ")";
						PubFunc.createOrOpenDatabase();
						PubFunc.ExecSql(InsertDetailSQL);
						PubFunc.closeDatabase();
					} else {
						if (AddOrChg == 1) {// 正常新建
							// Type 0 replaces the stored row, so the new count overwrites the old
							// one. Any other type adds the entered count to FIELDCOUNT.
							if (PubFunc.CurBarcodeType == 0) {// 数量保留
								// The delete runs and commits before the insert. If the insert
								// throws, the row stays deleted.
								InsertDetailSQL = "Delete From OUT_BASICDATA Where FIELD1="
										+ sqlText(Edit2.getText().toString())
										+ " And DANCODE="
										+ sqlText(DanCode)
										+ " And OptDate="
										+ sqlText(DanDate);
								PubFunc.createOrOpenDatabase();
								PubFunc.ExecSql(InsertDetailSQL);
								PubFunc.closeDatabase();

								String FieldStr = "";
								String InserStr = "";
								for (int I = 1; I <= FIELDCOUNT; I++) {
									FieldStr = FieldStr + "FIELD"
											+ String.valueOf(I) + ",";
									InserStr = InserStr
											+ sqlText(FIELDVALUE[I - 1]) + ",";
								}
								String newcountbox = Edit10.getText().toString();
								InsertDetailSQL = "Insert Into OUT_BASICDATA("
										+ FieldStr + "DANCODE,LOGINCODE,"
										+ "CJQCODE,OPTDATE,STORECODE,"
										+ "CUSTOMCODE,CUSTOMNAME,"
										+ "PERSONCODE,MEMOSTR,FIELDPRICE,"
										+ "FIELDCOUNT,MODALNUM)Values("
										+ InserStr + sqlText(DanCode.toString())
										+ "," + sqlText(PubFunc.CurOptUser) + ","
										+ sqlText(PubFunc.CurCjqCode) + ","
										+ sqlText(DanDate.toString()) + ","
										+ sqlText(STOREID.toString()) + ","
										+ sqlText(CUSTOMID.toString()) + ","
										+ sqlText(CUSTOMNAME.toString()) + ","
										+ sqlText(YYID.toString()) + ","
										+ sqlText(MEMOID.toString()) + ","
										+ Edit9.getText().toString() + ","
										+ newcountbox.toString() + ","
										+ sqlText(String.valueOf(PriceModalNum)) + ")";
								PubFunc.createOrOpenDatabase();
								PubFunc.ExecSql(InsertDetailSQL);
								PubFunc.closeDatabase();
							} else {// 数量累加
								InsertDetailSQL = "Update OUT_BASICDATA Set FIELDPRICE="
										+ Edit9.getText().toString()
										+ ",FIELDCOUNT=FIELDCOUNT+"
										+ Edit10.getText().toString()
										+ ", LOGINCODE="
										+ sqlText(PubFunc.CurOptUser)
										+ ",CJQCODE="
										+ sqlText(PubFunc.CurCjqCode)
										+ ",DANCODE="
										+ sqlText(DanCode)
										+ ",MODALNUM="
										+ sqlText(String.valueOf(PriceModalNum))
										+ " Where FIELD1="
										+ sqlText(Edit2.getText().toString())
										+ " And DANCODE="
										+ sqlText(DanCode)
										+ " And OptDate=" + sqlText(DanDate);
								PubFunc.createOrOpenDatabase();
								PubFunc.ExecSql(InsertDetailSQL);
								PubFunc.closeDatabase();
							}
						}

						// Editing sets the count to the entered value instead of adding to it.
						if (AddOrChg == 2) {
							String newcountbox = Edit10.getText().toString();
							InsertDetailSQL = "Update OUT_BASICDATA Set FIELDPRICE="
									+ Edit9.getText().toString()
									+ ",FIELDCOUNT="
									+ newcountbox
									+ ", LOGINCODE="
									+ sqlText(PubFunc.CurOptUser)
									+ ",CJQCODE="
									+ sqlText(PubFunc.CurCjqCode)
									+ ",DANCODE="
									+ sqlText(DanCode)
									+ ",MODALNUM="
									+ sqlText(String.valueOf(PriceModalNum))
									+ " Where FIELD1="
									+ sqlText(Edit2.getText().toString())
									+ " And DANCODE="
									+ sqlText(DanCode)
									+ " And OptDate=" + sqlText(DanDate);
							PubFunc.createOrOpenDatabase();
							PubFunc.ExecSql(InsertDetailSQL);
							PubFunc.closeDatabase();
						}

					}
					// 客户流水
					String UpdateCusFlow = "Select IFNULL(Count(*),0) As SameCount From TB_CUSFLOW Where FIELD1="
							+ sqlText(CUSTOMID.toString())
							+ " And FIELD2="
							+ sqlText(FIELDVALUE[0].toString());
					// The database stays open across the count query and the write, and is closed
					// after both.
					PubFunc.createOrOpenDatabase();
					List<String> FlowCount = PubFunc.getOneLineInfo(UpdateCusFlow, BackInfo);
					if (Integer.valueOf(FlowCount.get(0)) > 0) {
						UpdateCusFlow = "Update TB_CUSFLOW SET FIELD3="
								+ sqlText(Edit9.getText().toString())
								+ " Where FIELD1=" + sqlText(CUSTOMID.toString())
								+ " And FIELD2="
								+ sqlText(FIELDVALUE[0].toString());
					} else {
						UpdateCusFlow = "Insert Into TB_CUSFLOW"
								+ "(FIELD1,FIELD2,FIELD3)Values" + "("
								+ sqlText(CUSTOMID.toString()) + ","
								+ sqlText(FIELDVALUE[0].toString()) + ","
								+ sqlText(Edit9.getText().toString()) + ")";
					}
					PubFunc.ExecSql(UpdateCusFlow);
					PubFunc.closeDatabase();

					SharedPreferences myPreferences = getSharedPreferences(
							"Text", MODE_PRIVATE);
					SharedPreferences.Editor editor = myPreferences.edit();
					// The commit writes no changes. RESULT_OK is set only when it returns true,
					// and the activity finishes either way.
					if (editor.commit()) {
						GoodInfo.this.setResult(RESULT_OK);
					}
					GoodInfo.this.finish();
				}
				if (v == Button2) {// 放弃
					SharedPreferences myPreferences = getSharedPreferences(
							"Text", MODE_PRIVATE);
					SharedPreferences.Editor editor = myPreferences.edit();
					if (editor.commit()) {
						GoodInfo.this.setResult(RESULT_CANCELED);
					}
					GoodInfo.this.finish();
				}
			} catch (Exception e) {
				MessageBox("操作失败：" + e);
			}
		}
	}
}
