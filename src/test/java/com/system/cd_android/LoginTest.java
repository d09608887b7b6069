/*
 * Drives Syslogin end to end: trial records kept in the settings file, login field checks, the
 * help and registration screens, and the exit prompt. The encrypted ini values are read back
 * through IniFileIO and EncodeString, with the same key text each time.
 */
package com.system.cd_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateFormat;

import org.junit.Test;

public class LoginTest extends AppTest {

	@Test
	public void firstStartGrantsTrialThenCountsDaysLeft() throws Exception {
		Syslogin login = start();
		// AppTest sets ANDROID_ID to "a1b2c3d4", and the shown ID is "MS" plus its last six
		// characters in upper case.
		assertEquals("设备ID：MSB2C3D4", text(login, R.id.textView1));
		assertEquals("可以试用15天", message());
		IniFileIO ini = new IniFileIO(PubFunc.syssetini);
		EncodeString des = new EncodeString("7879123456");
		// The raw ini value must differ from the plain day count, which proves it is stored
		// encrypted.
		assertNotEquals("15", ini.getValue("RegInfo", "RegDayLeft"));
		assertEquals("15", des.decrypt(ini.getValue("RegInfo", "RegDayLeft")));
		assertEquals("15000008", des.decrypt(ini.getValue("RegInfo", "RegDayRegInfo")));
		assertTrue(des.decrypt(ini.getValue("RegInfo", "RegBegin")).startsWith(PubFunc.GetCurrDate().trim()));

		// The second start finds the existing trial, so it reports the days left instead of
		// granting a new trial.
		start();
		assertEquals("还可以用15天", message());
		assertEquals(15, PubFunc.systryday);
	}

	@Test
	public void expiredTrialRefusesLogin() throws Exception {
		EncodeString des = new EncodeString("7879123456");
		IniFileIO ini = new IniFileIO(PubFunc.syssetini);
		// The start date is set 16 days back, one day past the 15-day trial.
		String begin = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis() - 16L * 24 * 3600 * 1000).toString();
		ini.putValue("RegInfo", "RegDayLeft", des.encrypt("15"));
		ini.putValue("RegInfo", "RegBegin", des.encrypt(begin));
		ini.putValue("RegInfo", "RegDayRegInfo", des.encrypt("15000008"));
		// The file must be flushed before start(), because Syslogin reads the settings file
		// itself.
		ini.flush();

		Syslogin login = start();
		assertEquals("试用期已过", message());
		type(login, R.id.editText1, "9002");
		type(login, R.id.EditText01, "9002");
		click(login, R.id.button1);
		assertEquals("请注册后再使用", message());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginChecksUserAndPassword() throws Exception {
		Syslogin login = start();
		click(login, R.id.button1);
		assertEquals("用户名称不能为空", message());
		type(login, R.id.editText1, "9002");
		click(login, R.id.button1);
		assertEquals("用户密码不能为空", message());
		type(login, R.id.EditText01, "9001");
		click(login, R.id.button1);
		// A wrong password and an unknown user both give the same message, and no screen is
		// started.
		assertEquals("密码不正确", message());
		type(login, R.id.editText1, "nobody");
		click(login, R.id.button1);
		assertEquals("密码不正确", message());
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.editText1, "9002");
		type(login, R.id.EditText01, "9002");
		click(login, R.id.button1);
		Main main = open(login, Main.class);
		assertEquals("9002", main.getIntent().getStringExtra("username"));
		assertEquals("9002", PubFunc.CurOptUser);
		// A successful login also finishes the login screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void helpOpensAndGoesBack() throws Exception {
		Syslogin login = start();
		click(login, R.id.button2);
		ShuoMing help = open(login, ShuoMing.class);
		click(help, R.id.button1);
		assertTrue(help.isFinishing());
	}

	@Test
	public void registrationRefusesEmptyAndWrongCodes() throws Exception {
		Syslogin login = start();
		// The stored value is saved before registering, to prove a refused code writes nothing.
		String stored = new IniFileIO(PubFunc.syssetini).getValue("RegInfo", "RegDayRegInfo");
		click(login, R.id.Button01);
		SysReg reg = open(login, SysReg.class);
		click(reg, R.id.button1);
		assertEquals("请先输入注册码", message());
		// The trial marker itself is not accepted as a registration code.
		type(reg, R.id.editText1, "15000008");
		click(reg, R.id.button1);
		assertEquals("注册失败", message());
		assertEquals(stored, new IniFileIO(PubFunc.syssetini).getValue("RegInfo", "RegDayRegInfo"));
		click(reg, R.id.button2);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void exitAsksFirst() throws Exception {
		Syslogin login = start();
		click(login, R.id.button5);
		assertEquals("确定要退出系统吗？", title());
		Main main = login();
		click(main, R.id.button6);
		assertEquals("确定要退出系统吗？", title());
		// The exit button only asks, so Main keeps running until the prompt is answered.
		assertFalse(main.isFinishing());
	}
}
