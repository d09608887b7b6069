/*
 * Robolectric tests that drive the outbound-slip screens end to end and check both the on-screen
 * text and the rows read back from the SQLite file. Each test starts from a logged-in Main whose
 * button1 has opened OutStore. From there it builds or opens slips in Master, then adds goods
 * lines through Masterlist and GoodInfo. The main and out fields are rebuilt before every test
 * from freshly loaded shop data.
 */
package com.system.cd_android;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SlipTest extends AppTest {
	/**
	 * Ordering by FIELDID keeps lines in the order they were saved, so whole lists can be
	 * compared; prices come back unpadded, as 3.5 rather than 3.50.
	 */
	private static final String LINES = "SELECT FIELD1,FIELDCOUNT,FIELDPRICE FROM OUT_BASICDATA ORDER BY FIELDID";
	private Main main;
	private OutStore out;

	@Before
	public void openTodaysSlips() throws Exception {
		loadShopData(PubFunc.sqlitedbfile);
		main = login();
		click(main, R.id.button1);
		out = open(main, OutStore.class);
	}

	@Test
	public void newSlipRefusesMissingPartsThenTakesLines() {
		click(out, R.id.button1);
		Master master = open(out, Master.class);
		assertEquals("000001", text(master, R.id.edit1));
		assertEquals("9002", text(master, R.id.edit2));
		click(master, R.id.button7);
		assertEquals("请先选择仓库", message());
		pick(master, R.id.button1, 0);
		assertEquals("01总仓", text(master, R.id.edit5) + text(master, R.id.edit4));
		click(master, R.id.button7);
		assertEquals("请先选择业务员", message());
		pick(master, R.id.button3, 0);
		assertEquals("1001王明", text(master, R.id.edit7) + text(master, R.id.edit6));
		click(master, R.id.button7);
		assertEquals("请先选择客户", message());
		pick(master, R.id.button5, 1);
		assertEquals("C002李四便利店2", text(master, R.id.edit9) + text(master, R.id.edit8) + text(master, R.id.edit10));
		click(master, R.id.button7);
		Masterlist list = open(master, Masterlist.class);

		GoodInfo good = scan(list, "6920202888883");
		assertEquals("A003老坛酸菜面", text(good, R.id.editText2) + text(good, R.id.editText3));
		assertEquals("3.50", text(good, R.id.editText9));
		click(good, R.id.button1);
		assertEquals("请正确输入数量", message());
		save(good, "2");
		// Enter in the keyword field; no barcode or brand matches, the exact name does
		type(list, R.id.etKeyword, "饮用天然水");
		list.findViewById(R.id.etKeyword).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		save(open(list, GoodInfo.class), "3");
		assertEquals(2, rows(list, R.id.lvSearchResult));
		// Every line copies the header codes of its slip (number, login, warehouse, salesman,
		// customer), and CJQCODE stays empty.
		assertEquals(Arrays.asList("A003|2|3.5|000001|9002||01|1001|C002", "A004|3|1.8|000001|9002||01|1001|C002"),
				query("SELECT FIELD1,FIELDCOUNT,FIELDPRICE,DANCODE,LOGINCODE,CJQCODE,STORECODE,PERSONCODE,CUSTOMCODE FROM OUT_BASICDATA"));
		type(list, R.id.etKeyword, "0000");
		click(list, R.id.btnSearch);
		// A keyword that matches nothing reports a bad scan rather than opening a picker.
		assertEquals("请正确扫描条码", message());

		click(list, R.id.button4);
		back(list);
		assertEquals(1, rows(out, R.id.DanDetail));
		View row = clickRow(out, R.id.DanDetail, 0);
		// The tapped slip row is highlighted blue, and since 000001 is now saved, the next new
		// slip is numbered 000002.
		assertEquals(Color.BLUE, ((ColorDrawable) row.getBackground()).getColor());
		click(out, R.id.button1);
		assertEquals("000002", text(open(out, Master.class), R.id.edit1));
	}

	@Test
	public void severalMatchesOpenTheGoodsPicker() {
		// Going by the assertions elsewhere, the second argument picks the customer row: 0 gives
		// C001 and 1 gives C002.
		Masterlist list = newSlip(out, 0);
		// This barcode prefix matches two goods, so the goods picker opens instead of GoodInfo.
		type(list, R.id.etKeyword, "6901234");
		click(list, R.id.btnSearch);
		ViewProp picker = open(list, ViewProp.class);
		assertEquals(2, rows(picker, R.id.lvSearchResult));
		// the last six digits of the barcode
		assertEquals(1, search(picker, "500028"));
		clickRow(picker, R.id.lvSearchResult, 0);
		back(picker);
		assertEquals("A002", text(open(list, GoodInfo.class), R.id.editText2));
	}

	@Test
	public void pickersSearchTheirTables() {
		click(out, R.id.button1);
		Master master = open(out, Master.class);
		click(master, R.id.button1);
		assertEquals(1, search(open(master, ViewProp.class), "2"));
		click(master, R.id.button3);
		assertEquals(1, search(open(master, ViewProp.class), "赵丽"));
		click(master, R.id.button5);
		ViewProp customers = open(master, ViewProp.class);
		assertEquals(2, rows(customers, R.id.lvSearchResult));
		assertEquals(1, search(customers, "LSB"));
		clickRow(customers, R.id.lvSearchResult, 0);
		back(customers);
		assertEquals("C002李四便利店2", text(master, R.id.edit9) + text(master, R.id.edit8) + text(master, R.id.edit10));
		// Button6 empties all three customer fields.
		click(master, R.id.button6);
		assertEquals("", text(master, R.id.edit9) + text(master, R.id.edit8) + text(master, R.id.edit10));
	}

	@Test
	public void repeatedLineIsAddedToOrReplacedByTheSetting() {
		// With the default setting a repeated scan shows the quantity already collected and adds
		// to it (2 + 3 = 5); after CurBarcodeType is set to 0, the new quantity replaces it (4).
		Masterlist list = newSlip(out, 1);
		save(scan(list, "6920202888883"), "2");
		GoodInfo again = scan(list, "6920202888883");
		assertEquals("已采集：2", text(again, R.id.textView4));
		save(again, "3");
		assertEquals(Arrays.asList("A003|5|3.5"), query(LINES));
		PubFunc.CurBarcodeType = 0;
		save(scan(list, "6920202888883"), "4");
		assertEquals(Arrays.asList("A003|4|3.5"), query(LINES));
	}

	@Test
	public void levelZeroCustomerIsOfferedTheLastPrice() {
		Masterlist list = newSlip(out, 0);
		GoodInfo good = scan(list, "6901234500011");
		assertEquals("3.50", text(good, R.id.editText9));
		type(good, R.id.editText9, "3.40");
		save(good, "1");
		assertEquals(Arrays.asList("C001|A001|3.40"), query("SELECT * FROM TB_CUSFLOW"));
		assertEquals(Arrays.asList("2"), query("SELECT MODALNUM FROM OUT_BASICDATA"));
		good = scan(list, "6901234500011");
		assertEquals("3.40", text(good, R.id.editText9));
		type(good, R.id.editText9, "3.30");
		save(good, "1");
		assertEquals(Arrays.asList("C001|A001|3.30"), query("SELECT * FROM TB_CUSFLOW"));
	}

	@Test
	public void linesAreEditedDeletedAndCleared() {
		Masterlist list = newSlip(out, 1);
		save(scan(list, "6920202888883"), "2");
		save(scan(list, "6902538004045"), "3");
		click(list, R.id.button1);
		assertEquals("请先选择要修改的内容", message());
		clickRow(list, R.id.lvSearchResult, 0);
		click(list, R.id.button1);
		GoodInfo good = open(list, GoodInfo.class);
		assertEquals("2", text(good, R.id.editText10));
		save(good, "9");
		assertEquals(Arrays.asList("A003|9|3.5", "A004|3|1.8"), query(LINES));
		clickRow(list, R.id.lvSearchResult, 1);
		click(list, R.id.button2);
		assertEquals("删除成功", message());
		assertEquals(Arrays.asList("A003|9|3.5"), query(LINES));
		assertEquals(1, rows(list, R.id.lvSearchResult));
		click(list, R.id.button1);
		assertEquals("请先选择要修改的内容", message());
		click(list, R.id.Button01);
		assertEquals(Collections.emptyList(), query(LINES));
		assertEquals(0, rows(list, R.id.lvSearchResult));
	}

	@Test
	public void slipHeaderIsEditedAndSlipDeleted() {
		// Two slips are saved: 000001 for C002 at 3.5 and 000002 for C001 at 3.8, and row 0 of
		// DanDetail is 000001.
		Masterlist list = newSlip(out, 1);
		save(scan(list, "6920202888883"), "2");
		click(list, R.id.button4);
		back(list);
		list = newSlip(out, 0);
		save(scan(list, "6920202888883"), "1");
		click(list, R.id.button4);
		back(list);
		click(out, R.id.button2);
		assertEquals("请先选择要修改的单据", message());
		clickRow(out, R.id.DanDetail, 0);
		click(out, R.id.button2);
		Master master = open(out, Master.class);
		assertEquals("000001|01|总仓|1001|王明|C002|李四便利店|2", String.join("|", text(master, R.id.edit1),
				text(master, R.id.edit5), text(master, R.id.edit4), text(master, R.id.edit7), text(master, R.id.edit6),
				text(master, R.id.edit9), text(master, R.id.edit8), text(master, R.id.edit10)));
		click(master, R.id.button8);
		back(master);

		clickRow(out, R.id.DanDetail, 0);
		click(out, R.id.button4);
		// The delete message carries a trailing space; the selection is cleared afterwards, so a
		// second delete is refused and only the 3.8 line of 000002 survives.
		assertEquals("删除成功 ", message());
		click(out, R.id.button4);
		assertEquals("请先选择要删除的单据", message());
		assertEquals(1, rows(out, R.id.DanDetail));
		assertEquals(Arrays.asList("A003|1|3.8"), query(LINES));

		// a slip listed before midnight and opened after it: the header is read with its stored date
		String yesterday = DateFormat.format("yyyy-MM-dd ", System.currentTimeMillis() - 24L * 3600 * 1000).toString();
		// Flag 0 opens the file read-write; every remaining line is moved to yesterday and the
		// handle is closed before the activity reads the file.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(PubFunc.sqlitedbfile.getPath(), null, 0);
		db.execSQL("UPDATE OUT_BASICDATA SET OPTDATE=?", new Object[] { yesterday });
		db.close();
		// The intent is built the way OutStore passes a listed slip, and the date string keeps the
		// trailing space it has in storage.
		Intent listed = new Intent(master.getIntent()).putExtra("OptDanCode", "000002").putExtra("OptDate", yesterday);
		Master earlier = Robolectric.buildActivity(Master.class, listed).setup().get();
		assertEquals(yesterday + "|C001", text(earlier, R.id.edit3) + "|" + text(earlier, R.id.edit9));
	}

	@Test
	public void clearingCollectedDataAsksFirst() {
		save(scan(newSlip(out, 0), "6920202888883"), "2");
		click(main, R.id.button3);
		assertEquals("确定要清空采集的数据吗？", title());
		// Pressing -1 leaves the collected line in place; only -2 clears it.
		press(-1);
		assertEquals(1, query(LINES).size());
		click(main, R.id.button3);
		press(-2);
		assertEquals("采集器数据清空完成", message());
		assertEquals(Collections.emptyList(), query(LINES));
	}
}
