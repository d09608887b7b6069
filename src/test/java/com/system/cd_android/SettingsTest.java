/*
 * Checks that the server settings and the system settings screens validate their input, save it to
 * the settings file and load it again on the next login. The in-memory PubFunc values are cleared
 * between the two logins, so the values that come back can only come from the file.
 */
package com.system.cd_android;

import static org.junit.Assert.*;

import android.widget.RadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.ShopServer;

public class SettingsTest extends AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void serverSettingsAreCheckedTestedAndKept() throws Exception {
		// This test starts and stops its own server, because only ServerTest does so for every
		// test.
		ShopServer server = new ShopServer(folder.getRoot());
		server.start(0, 0);
		Main main = login();
		click(main, R.id.button5);
		ServerSet set = open(main, ServerSet.class);
		type(set, R.id.edit1, "127.0.0.1");
		// An empty upload port is refused before anything is saved.
		type(set, R.id.edit2, "");
		click(set, R.id.button1);
		assertEquals("请先对服务器进行设置", message());
		type(set, R.id.edit2, String.valueOf(server.uploadPort()));
		type(set, R.id.edit3, String.valueOf(server.dataPort()));
		click(set, R.id.radio1);
		// button3 only tests the connection with the typed values and saves nothing.
		assertEquals("连接成功", messageLater(() -> click(set, R.id.button3)));
		click(set, R.id.button1);
		assertEquals("系统信息设置成功", message());
		server.stop();
		assertEquals("无法与远程服务器连接", messageLater(() -> click(set, R.id.button3)));

		// a restart reads them back from sysset.ini
		PubFunc.CurIP = null;
		// Clearing the statics forces the next login to read the settings back from sysset.ini.
		PubFunc.CurPort = PubFunc.CurDBPort = PubFunc.CurIPType = 0;
		main = login();
		click(main, R.id.button5);
		ServerSet kept = open(main, ServerSet.class);
		assertEquals("127.0.0.1", text(kept, R.id.edit1));
		assertEquals(String.valueOf(server.uploadPort()), text(kept, R.id.edit2));
		assertEquals(String.valueOf(server.dataPort()), text(kept, R.id.edit3));
		assertTrue(((RadioButton) kept.findViewById(R.id.radio1)).isChecked());
	}

	@Test
	public void systemSettingsArePickedSavedAndKept() throws Exception {
		loadShopData(PubFunc.sqlitedbfile);
		Main main = login();
		click(main, R.id.button4);
		SystemSet set = open(main, SystemSet.class);
		type(set, R.id.edit1, "CJQ01");
		// Row 1 of the store picker is 门店仓 with code 02, as loaded from syswx.sql.
		pick(set, R.id.button1, 1);
		assertEquals("门店仓", text(set, R.id.edit2));
		assertEquals("02", text(set, R.id.edit3));
		pick(set, R.id.button3, 1);
		assertEquals("赵丽", text(set, R.id.edit4));
		assertEquals("1002", text(set, R.id.edit5));
		click(set, R.id.radio2);
		click(set, R.id.button5);
		assertEquals("系统信息设置成功", message());
		// the choice takes effect at once, as the ini has it: 二维码 replaces a repeated line's count
		assertEquals(0, PubFunc.CurBarcodeType);
		click(set, R.id.button2);
		click(set, R.id.button4);
		// button2 and button4 clear the store and salesperson fields.
		assertEquals("", text(set, R.id.edit2) + text(set, R.id.edit3) + text(set, R.id.edit4) + text(set, R.id.edit5));

		// The statics are set to other values first, so the checks after login show they were
		// loaded from the file.
		PubFunc.CurBarcodeType = 1;
		PubFunc.CurStoreID = PubFunc.CurYYName = PubFunc.CurCjqCode = null;
		main = login();
		assertEquals("CJQ01", PubFunc.CurCjqCode);
		assertEquals("02", PubFunc.CurStoreID);
		assertEquals("赵丽", PubFunc.CurYYName);
		click(main, R.id.button4);
		set = open(main, SystemSet.class);
		assertEquals("门店仓", text(set, R.id.edit2));
		assertTrue(((RadioButton) set.findViewById(R.id.radio2)).isChecked());
	}
}
