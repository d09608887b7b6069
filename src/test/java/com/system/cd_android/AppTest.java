package com.system.cd_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ShopServer;

/** Shared setup: clean storage, the shop data, and moving between screens as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private final Map<Activity, Object[]> callers = new HashMap<Activity, Object[]>();

	@Before
	public void cleanStorage() {
		// PubFunc's paths are fixed by the first test: clear what an earlier test left there.
		PubFunc.dbfilepath.mkdirs();
		PubFunc.sqlitedbfile.delete();
		new File(PubFunc.syssetini).delete();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4");
	}

	/** Builds a database from stubs/syswx.sql, as the server hands it out. */
	static void loadShopData(File db) throws Exception {
		SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
		for (String statement : new String(Files.readAllBytes(Paths.get("stubs/syswx.sql")), "UTF-8").split(";\n")) {
			if (statement.replaceAll("--.*", "").trim().length() > 0) sql.execSQL(statement);
		}
		sql.close();
	}

	static List<String> query(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(PubFunc.sqlitedbfile.getPath(), null, 0);
		Cursor cur = db.rawQuery(sql, null);
		List<String> rows = new ArrayList<String>();
		while (cur.moveToNext()) {
			StringBuilder row = new StringBuilder(cur.getString(0));
			for (int i = 1; i < cur.getColumnCount(); i++) row.append("|").append(cur.getString(i));
			rows.add(row.toString());
		}
		cur.close();
		db.close();
		return rows;
	}

	/** The launcher activity of the manifest, started as the device starts it. */
	static Syslogin start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Syslogin.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(Syslogin.class, launch).setup().get();
	}

	Main login() throws Exception {
		Syslogin login = start();
		type(login, R.id.editText1, "9002");
		type(login, R.id.EditText01, "9002");
		click(login, R.id.button1);
		return open(login, Main.class);
	}

	/** Server settings through Main's 服务器设置 screen. */
	void setServer(Main main, ShopServer server) {
		click(main, R.id.button5);
		ServerSet set = open(main, ServerSet.class);
		type(set, R.id.edit1, "127.0.0.1");
		type(set, R.id.edit2, String.valueOf(server.uploadPort()));
		type(set, R.id.edit3, String.valueOf(server.dataPort()));
		click(set, R.id.radio1);
		assertEquals("系统信息设置成功", messageAfter(() -> click(set, R.id.button1)));
	}

	/** The screen that caller started last, created from the Intent the caller sent. */
	<T extends Activity> T open(Activity caller, Class<T> screen) {
		IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, next.intent).setup().get();
		callers.put(activity, new Object[] { caller, next.requestCode });
		return activity;
	}

	/** Hands a finished screen's result back to the screen that started it, and on up while those finish. */
	void back(Activity screen) {
		Object[] caller = callers.get(screen);
		Activity to = (Activity) caller[0];
		shadowOf(to).callOnActivityResult((Integer) caller[1], shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		if (to.isFinishing() && callers.containsKey(to)) back(to);
	}

	/** Picks a row of the ViewProp picker that button opens. */
	void pick(Activity caller, int button, int row) {
		click(caller, button);
		ViewProp picker = open(caller, ViewProp.class);
		clickRow(picker, R.id.lvSearchResult, row);
		back(picker);
	}

	/** A new slip from OutStore with the first store and salesperson and the given customer. */
	Masterlist newSlip(OutStore out, int customerRow) {
		click(out, R.id.button1);
		Master master = open(out, Master.class);
		pick(master, R.id.button1, 0);
		pick(master, R.id.button3, 0);
		pick(master, R.id.button5, customerRow);
		click(master, R.id.button7);
		return open(master, Masterlist.class);
	}

	/** Searches a ViewProp picker and returns how many rows it lists. */
	static int search(ViewProp picker, String keyword) {
		type(picker, R.id.etKeyword, keyword);
		click(picker, R.id.btnSearch);
		return rows(picker, R.id.lvSearchResult);
	}

	GoodInfo scan(Masterlist list, String code) {
		type(list, R.id.etKeyword, code);
		click(list, R.id.btnSearch);
		return open(list, GoodInfo.class);
	}

	void save(GoodInfo good, String count) {
		type(good, R.id.editText10, count);
		click(good, R.id.button1);
		back(good);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a row of a list, laid out as on a 480x800 screen. */
	static View clickRow(Activity a, int list, int row) {
		ListView lv = (ListView) a.findViewById(list);
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		View child = lv.getChildAt(row - lv.getFirstVisiblePosition());
		lv.performItemClick(child, row, row);
		return child;
	}

	static int rows(Activity a, int list) {
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog (-1 positive, -2 negative), as a tap does. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message() {
		CharSequence m = shadowOf(dialog()).getMessage();
		return m == null ? null : m.toString();
	}

	static String title() {
		return shadowOf(dialog()).getTitle().toString();
	}

	/** Runs the action and waits for the next message box, past progress dialogs. */
	static String messageAfter(Runnable action) {
		AlertDialog before = dialog();
		action.run();
		await(() -> dialog() != before && !(dialog() instanceof ProgressDialog));
		return message();
	}

	/** Runs an action whose network work belongs on a worker thread: no result shows at once, then its message box. */
	static String messageLater(Runnable action) {
		AlertDialog before = dialog();
		action.run();
		assertTrue("the UI thread waited on the network", dialog() == before || dialog() instanceof ProgressDialog);
		return messageAfter(() -> {});
	}

	/** Lets worker threads finish, running what they post to the main looper. */
	static void await(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
