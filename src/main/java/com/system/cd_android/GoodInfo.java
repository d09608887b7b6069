/*
 * Shows one product row passed in by the calling screen, takes a price, count and memo from the
 * user, and on save writes or updates that product's line in OUT_BASICDATA, keyed by good number
 * (FIELD1), DANCODE and OptDate. onCreate copies the intent extras into fields and then calls
 * FaceInitView, which fills the form in one of two modes chosen by AddOrChg. ClickEvent validates
 * the input, picks insert, replace, add-to or overwrite for the line, and then records the saved
 * price per customer and good number in TB_CUSFLOW. Every database step opens the database through
 * PubFunc and closes it again before the next step.
 */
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
	private TextView BarcodeEdit;
	private TextView GoodNoEdit;
	private TextView GoodNameEdit;
	private TextView BrandEdit;
	private TextView SpecEdit;
	private TextView SaleAreaEdit;
	private TextView AprilSalesEdit;
	private TextView MarchSalesEdit;
	private TextView PriceEdit;
	private TextView CountEdit;
	private TextView MemoEdit;
	private TextView OldPriceEdit;
	private TextView CapturedLabel;
	private TextView StockEdit;
	private Button ButtonSave;
	private Button ButtonCancel;
	/**
	 * Holds the product row values by column index, for example 0 good number, 1 barcode, 19 base
	 * price and 27 stock. onCreate replaces this array with the intent array, so the 48-slot array
	 * is only a placeholder.
	 */
	private String[] FIELDVALUE = new String[48];
	/**
	 * Number of leading FIELDVALUE entries that an insert writes into the columns FIELD1 to
	 * FIELDn.
	 */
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
	/**
	 * Form mode: 1 takes the price from the product row, 2 reloads a line's saved price and count.
	 * Any other value leaves price and count blank.
	 */
	private int AddOrChg = 0;
	private String ModifyLoadCount = "0";

	/**
	 * Shows a dialog whose single button only dismisses it. It is used for validation messages and
	 * for exceptions caught in ClickEvent.
	 */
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
		// sqlEscapeString wraps the text in single quotes and doubles any quotes inside it.
		// String.valueOf turns a null into the text null, so a null value is stored as that word
		// rather than as SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_info);
		this.setTitle(PubFunc.SYSTEMNAME);
		Intent intent = this.getIntent();
		// The caller must supply SEARCHFIELDVALUE and CUSTOMPRICE, because FaceInitView indexes
		// the array and parses CUSTOMPRICE without null checks.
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
		// With no ADDORCHG extra, the form opens in mode 1.
		AddOrChg = intent.getIntExtra("ADDORCHG", 1);
		FaceInitView();
	}

	// 锁定编辑框取消焦点
	private void SetEditReadOnly(boolean BFlag) {
		BarcodeEdit.setCursorVisible(BFlag);
		BarcodeEdit.setFocusable(BFlag);
		BarcodeEdit.setFocusableInTouchMode(BFlag);

		GoodNoEdit.setCursorVisible(BFlag);
		GoodNoEdit.setFocusable(BFlag);
		GoodNoEdit.setFocusableInTouchMode(BFlag);

		GoodNameEdit.setCursorVisible(BFlag);
		GoodNameEdit.setFocusable(BFlag);
		GoodNameEdit.setFocusableInTouchMode(BFlag);

		BrandEdit.setCursorVisible(BFlag);
		BrandEdit.setFocusable(BFlag);
		BrandEdit.setFocusableInTouchMode(BFlag);

		SpecEdit.setCursorVisible(BFlag);
		SpecEdit.setFocusable(BFlag);
		SpecEdit.setFocusableInTouchMode(BFlag);

		SaleAreaEdit.setCursorVisible(BFlag);
		SaleAreaEdit.setFocusable(BFlag);
		SaleAreaEdit.setFocusableInTouchMode(BFlag);

		AprilSalesEdit.setCursorVisible(BFlag);
		AprilSalesEdit.setFocusable(BFlag);
		AprilSalesEdit.setFocusableInTouchMode(BFlag);

		MarchSalesEdit.setCursorVisible(BFlag);
		MarchSalesEdit.setFocusable(BFlag);
		MarchSalesEdit.setFocusableInTouchMode(BFlag);

		StockEdit.setCursorVisible(BFlag);
		StockEdit.setFocusable(BFlag);
		StockEdit.setFocusableInTouchMode(BFlag);

	}

	/**
	 * Must run after onCreate has set FIELDVALUE, CUSTOMPRICE and AddOrChg, since it reads all
	 * three.
	 */
	private void FaceInitView() {
		BarcodeEdit = (TextView) findViewById(R.id.editText1);
		GoodNoEdit = (TextView) findViewById(R.id.editText2);
		GoodNameEdit = (TextView) findViewById(R.id.editText3);
		BrandEdit = (TextView) findViewById(R.id.editText4);
		SpecEdit = (TextView) findViewById(R.id.editText5);
		SaleAreaEdit = (TextView) findViewById(R.id.editText6);
		AprilSalesEdit = (TextView) findViewById(R.id.editText7);
		MarchSalesEdit = (TextView) findViewById(R.id.editText8);
		PriceEdit = (TextView) findViewById(R.id.editText9);// 价格
		CountEdit = (TextView) findViewById(R.id.editText10);// 数量
		MemoEdit = (TextView) findViewById(R.id.editText11);// 备注
		OldPriceEdit = (TextView) findViewById(R.id.EditText01);// 辅助价格
		CapturedLabel = (TextView) findViewById(R.id.textView4);
		CapturedLabel.setVisibility(View.INVISIBLE);
		StockEdit = (TextView) findViewById(R.id.editText15);
		SetEditReadOnly(false);
		ButtonSave = (Button) findViewById(R.id.button1);
		ButtonCancel = (Button) findViewById(R.id.button2);
		// Each button gets its own listener instance, and onClick tells the buttons apart by
		// comparing the view with the fields.
		ButtonSave.setOnClickListener(new ClickEvent());
		ButtonCancel.setOnClickListener(new ClickEvent());

		BarcodeEdit.setText(FIELDVALUE[1]);// 条码
		GoodNoEdit.setText(FIELDVALUE[0]);// 货号
		GoodNameEdit.setText(FIELDVALUE[2]);// 商品名称
		BrandEdit.setText(FIELDVALUE[3]);// 品牌
		SpecEdit.setText(FIELDVALUE[13]);// 规格
		SaleAreaEdit.setText(FIELDVALUE[6]);// 主销区
		AprilSalesEdit.setText(FIELDVALUE[7]);// 4月销量
		MarchSalesEdit.setText(FIELDVALUE[8]);// 3月销量

		if (AddOrChg == 1) {// 正常新建
			// CUSTOMPRICE picks the price column. With 0, the value at index 29 is used if it is
			// non-empty, otherwise index 19. With 1, index 19 is used. With n greater than 1,
			// index 18+n is used, falling back to 19; for example, 3 reads index 21. A value that
			// is not an integer throws here.
			if (Integer.valueOf(CUSTOMPRICE) == 0) {// 单价
				if (FIELDVALUE[29] != null && FIELDVALUE[29].length() > 0) {
					PriceEdit.setText(FIELDVALUE[29].toString());// 上次抄单单价
				} else {
					PriceEdit.setText(FIELDVALUE[19].toString());
				}
				// OldPriceEdit keeps the loaded price so that saving can tell whether the user changed
				// it.
				OldPriceEdit.setText(PriceEdit.getText().toString());// 当前单价
			}
			if (Integer.valueOf(CUSTOMPRICE) == 1) {// 单价
				PriceEdit.setText(FIELDVALUE[19].toString());
				OldPriceEdit.setText(PriceEdit.getText().toString());// 当前单价
			}
			if (Integer.valueOf(CUSTOMPRICE) > 1) {// 单价
				if (FIELDVALUE[18 + Integer.valueOf(CUSTOMPRICE)] != null
						&& FIELDVALUE[18 + Integer.valueOf(CUSTOMPRICE)]
								.length() > 0) {
					PriceEdit.setText(FIELDVALUE[18 + Integer
							.valueOf(CUSTOMPRICE)].toString());
				} else {
					PriceEdit.setText(FIELDVALUE[19].toString());
				}
				OldPriceEdit.setText(PriceEdit.getText().toString());// 当前单价
			}
			// The count always starts empty in mode 1, so the user must type one before saving.
			CountEdit.setText("");// 数量
			MemoEdit.setText(FIELDVALUE[15].toString());
			StockEdit.setText(FIELDVALUE[27].toString());

			// Looks for a line already captured for this good number, document and date. If one
			// exists, the label shows column 37 of that row.
			String NewSearchStr = "SELECT * FROM OUT_BASICDATA WHERE FIELD1="
					+ sqlText(GoodNoEdit.getText().toString()) + " And DANCODE=" + sqlText(DanCode)
					+ " And OptDate=" + sqlText(DanDate);

			// BackInfo only carries back the number of rows matched, which is read through
			// getRecordCount.
			SQLITEFIELD BackInfo = new SQLITEFIELD(0, 0);
			PubFunc.createOrOpenDatabase();
			List<String> Tmpsqldata = PubFunc.getOneLineInfo(NewSearchStr,
					BackInfo);
			PubFunc.closeDatabase();
			int RecordCount = BackInfo.getRecordCount();
			if (RecordCount > 0) {
				CapturedLabel.setVisibility(View.VISIBLE);
				CapturedLabel.setText("已采集：" + Tmpsqldata.get(37).toString());

			} else {
				CapturedLabel.setVisibility(View.INVISIBLE);
			}
		}
		// Mode 2 loads the saved price into both the price and old-price fields, so an unedited
		// price keeps MODALNUM at 1.
		if (AddOrChg == 2) {
			PriceEdit.setText(FIELDVALUE[36].toString());
			OldPriceEdit.setText(FIELDVALUE[36].toString());// 当前单价
			CountEdit.setText(FIELDVALUE[37].toString());
			MemoEdit.setText(FIELDVALUE[15].toString());
			ModifyLoadCount = CountEdit.getText().toString();
			StockEdit.setText(FIELDVALUE[27].toString());
		}
	}

	class ClickEvent implements View.OnClickListener {
		public void onClick(View v) {
			try {
				if (v == ButtonSave) {// 保存
					// Save needs a non-empty barcode and count. An empty price is saved as 0.
					if (BarcodeEdit.getText().length() < 1) {
						MessageBox("请正确扫描条码");
						return;
					}
					if (CountEdit.getText().length() < 1) {
						MessageBox("请正确输入数量");
						return;
					}
					if (PriceEdit.getText().length() < 1) {
						PriceEdit.setText("0");
					}
					int PriceModalNum = 1;// 单价
					Double NewPrice = 0.0, OldPrice = 0.0;
					// Price and count are parsed here because they go into the SQL unquoted. A
					// non-numeric value throws, the catch below ends the click with a message, and
					// nothing is saved.
					NewPrice = Double.parseDouble(PriceEdit.getText().toString());
					OldPrice = Double.parseDouble(OldPriceEdit.getText().toString());
					Double.parseDouble(CountEdit.getText().toString());// 数量须为数值
					// The new and old prices are compared as numbers. A loaded 12.5 re-entered as
					// 12.50 counts as unchanged, while 13 marks the price as edited (2).
					if (NewPrice.doubleValue() != OldPrice.doubleValue()) {// 修改了单价
						PriceModalNum = 2;

					}
					// Reads the stored count of an existing line. SameCount stays -1 when no line
					// exists, and that value selects the insert branch below.
					String NewSearchStr = "SELECT FIELDCOUNT FROM OUT_BASICDATA WHERE FIELD1="
							+ sqlText(GoodNoEdit.getText().toString())
							+ " And DANCODE="
							+ sqlText(DanCode.toString())
							+ " And OptDate=" + sqlText(DanDate.toString());
					// This BackInfo is used again for the TB_CUSFLOW count query further down.
					SQLITEFIELD BackInfo = new SQLITEFIELD(0, 0);
					PubFunc.createOrOpenDatabase();
					List<String> Tmpsqldata = PubFunc.getOneLineInfo(
							NewSearchStr, BackInfo);
					PubFunc.closeDatabase();
					int RecordCount = BackInfo.getRecordCount();

					Double SameCount = 0.0;
					if (RecordCount < 1) {
						SameCount = -1.0;
					} else {
						SameCount = Double.parseDouble(Tmpsqldata.get(0)
								.toString());
					}

					String InsertDetailSQL = null;
					// No existing line, so a new row is inserted in either mode.
					if (!(SameCount >= 0)) {
						String FieldStr = "";
						String InserStr = "";
						// Builds matching column and value lists with trailing commas, which the
						// fixed columns then complete. For example, FIELDCOUNT 3 gives
						// FIELD1,FIELD2,FIELD3, and the first three values, each quoted.
						for (int I = 1; I <= FIELDCOUNT; I++) {
							FieldStr = FieldStr + "FIELD" + String.valueOf(I)
									+ ",";
							InserStr = InserStr + sqlText(FIELDVALUE[I - 1])
									+ ",";
						}
						String newcountbox = CountEdit.getText().toString();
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
								+ PriceEdit.getText().toString() + ","
								+ newcountbox.toString() + ","
								+ sqlText(String.valueOf(PriceModalNum)) + ")";
						PubFunc.createOrOpenDatabase();
						PubFunc.ExecSql(InsertDetailSQL);
						PubFunc.closeDatabase();
					} else {
						// For an existing line in mode 1, CurBarcodeType 0 replaces the line with
						// the entered count. Any other type adds the entered count to the stored
						// one.
						if (AddOrChg == 1) {// 正常新建
							if (PubFunc.CurBarcodeType == 0) {// 数量保留
								// The old line is deleted first, so the insert below leaves a
								// single row for this key instead of a second one.
								InsertDetailSQL = "Delete From OUT_BASICDATA Where FIELD1="
										+ sqlText(GoodNoEdit.getText().toString())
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
								String newcountbox = CountEdit.getText().toString();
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
										+ PriceEdit.getText().toString() + ","
										+ newcountbox.toString() + ","
										+ sqlText(String.valueOf(PriceModalNum)) + ")";
								PubFunc.createOrOpenDatabase();
								PubFunc.ExecSql(InsertDetailSQL);
								PubFunc.closeDatabase();
							} else {// 数量累加
								// The count is accumulated in SQL. For example, a stored 5 plus an
								// entered 3 saves 8, and the price is overwritten with the current
								// one.
								InsertDetailSQL = "Update OUT_BASICDATA Set FIELDPRICE="
										+ PriceEdit.getText().toString()
										+ ",FIELDCOUNT=FIELDCOUNT+"
										+ CountEdit.getText().toString()
										+ ", LOGINCODE="
										+ sqlText(PubFunc.CurOptUser)
										+ ",CJQCODE="
										+ sqlText(PubFunc.CurCjqCode)
										+ ",DANCODE="
										+ sqlText(DanCode)
										+ ",MODALNUM="
										+ sqlText(String.valueOf(PriceModalNum))
										+ " Where FIELD1="
										+ sqlText(GoodNoEdit.getText().toString())
										+ " And DANCODE="
										+ sqlText(DanCode)
										+ " And OptDate=" + sqlText(DanDate);
								PubFunc.createOrOpenDatabase();
								PubFunc.ExecSql(InsertDetailSQL);
								PubFunc.closeDatabase();
							}
						}

						// Mode 2 overwrites the count with the entered value instead of adding to
						// it. A line that was deleted in the meantime is inserted again by the
						// branch above.
						if (AddOrChg == 2) {
							String newcountbox = CountEdit.getText().toString();
							InsertDetailSQL = "Update OUT_BASICDATA Set FIELDPRICE="
									+ PriceEdit.getText().toString()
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
									+ sqlText(GoodNoEdit.getText().toString())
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
					// The database stays open across the count query and the following insert or
					// update, and is closed once after both.
					PubFunc.createOrOpenDatabase();
					List<String> FlowCount = PubFunc.getOneLineInfo(UpdateCusFlow, BackInfo);
					// A positive count updates the existing price row. Otherwise a new row is
					// inserted.
					if (Integer.valueOf(FlowCount.get(0)) > 0) {
						UpdateCusFlow = "Update TB_CUSFLOW SET FIELD3="
								+ sqlText(PriceEdit.getText().toString())
								+ " Where FIELD1=" + sqlText(CUSTOMID.toString())
								+ " And FIELD2="
								+ sqlText(FIELDVALUE[0].toString());
					} else {
						UpdateCusFlow = "Insert Into TB_CUSFLOW"
								+ "(FIELD1,FIELD2,FIELD3)Values" + "("
								+ sqlText(CUSTOMID.toString()) + ","
								+ sqlText(FIELDVALUE[0].toString()) + ","
								+ sqlText(PriceEdit.getText().toString()) + ")";
					}
					PubFunc.ExecSql(UpdateCusFlow);
					PubFunc.closeDatabase();

					// Commits an empty edit to the Text preferences. The result code is set only
					// when the commit reports success, but the activity finishes either way.
					SharedPreferences myPreferences = getSharedPreferences(
							"Text", MODE_PRIVATE);
					SharedPreferences.Editor editor = myPreferences.edit();
					if (editor.commit()) {
						GoodInfo.this.setResult(RESULT_OK);
					}
					GoodInfo.this.finish();
				}
				// Cancel writes nothing to the database and returns RESULT_CANCELED to the caller.
				if (v == ButtonCancel) {// 放弃
					SharedPreferences myPreferences = getSharedPreferences(
							"Text", MODE_PRIVATE);
					SharedPreferences.Editor editor = myPreferences.edit();
					if (editor.commit()) {
						GoodInfo.this.setResult(RESULT_CANCELED);
					}
					GoodInfo.this.finish();
				}
			} catch (Exception e) {
				// Every failure ends up here, including parse errors, missing extras and index
				// errors. The screen stays open, but any statements already executed are not
				// undone; for example, if the TB_CUSFLOW step fails, the OUT_BASICDATA change is
				// kept.
				MessageBox("操作失败：" + e);
			}
		}
	}
}
