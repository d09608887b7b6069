/*
 * Runs the network features against a local ShopServer whose files live in a temporary folder:
 * database sync, stock update, image upload and slip upload. hangUp adds raw sockets that send a
 * bad reply or reset the connection, and tests point the app's port fields at them to check the
 * failure paths. Each test starts the server before it runs and stops it afterwards.
 */
package com.system.cd_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import stubs.ShopServer;

public class ServerTest extends AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = new ShopServer(folder.getRoot());
		// The ports are read back through uploadPort() and dataPort() instead of being fixed here.
		server.start(0, 0);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Where the server keeps uploaded files, under upload in its root folder.
	 */
	private File uploaded(String name) {
		return new File(new File(folder.getRoot(), "upload"), name);
	}

	/** A server that reads each request, answers with reply and hangs up; with no reply it resets the connection. */
	private static ServerSocket hangUp(String reply) throws IOException {
		// Port 0 lets the system pick a free port, which callers read with getLocalPort().
		ServerSocket raw = new ServerSocket(0);
		new Thread(() -> {
			while (true) {
				try (Socket s = raw.accept()) {
					// Only one read is made, so longer requests are cut off after their first
					// chunk.
					s.getInputStream().read(new byte[8192]);
					// A linger time of zero makes the close send a reset instead of an orderly
					// shutdown.
					if (reply == null) s.setSoLinger(true, 0);
					else s.getOutputStream().write(reply.getBytes("UTF-8"));
				} catch (IOException e) {
					// accept() fails once the socket is closed, which ends the thread.
					return; // closed
				}
			}
		}).start();
		return raw;
	}

	@Test
	public void syncReplacesTheDatabase() throws Exception {
		Main main = login();
		click(main, R.id.button2);
		assertEquals("请先对服务器进行设置", message());
		setServer(main, server);
		click(main, R.id.button2);
		// the server has no database yet: 404
		assertEquals("同步失败，检测网络", messageAfter(() -> press(-1)));
		loadShopData(folder.newFile("SYSWX.db"));
		click(main, R.id.button2);
		assertEquals("数据库同步结束", messageAfter(() -> press(-1)));
		List<String> stores = Arrays.asList("01|总仓", "02|门店仓");
		assertEquals(stores, query("SELECT Field1,Field2 FROM TB_STORE"));

		server.stop();
		click(main, R.id.button2);
		assertEquals("同步失败，检测网络", messageAfter(() -> press(-1)));
		// a download cut off partway leaves the database as it was
		ServerSocket raw = hangUp("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nSQLite format 3");
		PubFunc.CurDBPort = raw.getLocalPort();
		click(main, R.id.button2);
		assertEquals("同步失败，检测网络", messageAfter(() -> press(-1)));
		// The truncated download must leave the earlier synced tables unchanged.
		assertEquals(stores, query("SELECT Field1,Field2 FROM TB_STORE"));
		raw.close();
	}

	@Test
	public void stockUpdateWritesEachCount() throws Exception {
		loadShopData(PubFunc.sqlitedbfile);
		Files.write(folder.newFile("kccount.csv").toPath(), "A001,12\nA003,7.5\n".getBytes("UTF-8"));
		Main main = login();
		setServer(main, server);
		click(main, R.id.Button01);
		// The stock update starts from the prompt's negative button.
		assertEquals("库存更新成功", messageAfter(() -> press(-2)));
		// A002 is missing from the CSV and stays 0, while 7.5 keeps its decimal.
		assertEquals(Arrays.asList("A001|12", "A002|0", "A003|7.5"), query("SELECT FIELD1,FIELD28 FROM BASICDATA WHERE FIELDID<4"));

		new File(folder.getRoot(), "kccount.csv").delete();
		click(main, R.id.Button01);
		// A missing CSV gives its own message, separate from the network-failure one.
		assertEquals("库存获取失败", messageAfter(() -> press(-2)));
		server.stop();
		click(main, R.id.Button01);
		assertEquals("更新失败，检测网络", messageAfter(() -> press(-2)));
		// An HTTP 500 reply is reported as the same network failure as a stopped server.
		ServerSocket raw = hangUp("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\n\r\n");
		PubFunc.CurDBPort = raw.getLocalPort();
		click(main, R.id.Button01);
		assertEquals("更新失败，检测网络", messageAfter(() -> press(-2)));
		raw.close();
	}

	@Test
	public void imageUploadStoresThePickedFile() throws Exception {
		File image = folder.newFile("shelf.png");
		// Real PNG bytes are used, so the preview can decode them.
		byte[] bytes = Files.readAllBytes(new File("src/main/res/drawable/down.png").toPath());
		Files.write(image.toPath(), bytes);
		Main main = login();
		click(main, R.id.Button02);
		FileImage upload = open(main, FileImage.class);
		click(upload, R.id.button2);
		assertEquals("请先选择图片", message());
		click(upload, R.id.button1);
		Intent chooser = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		assertEquals("image/*", chooser.getType());
		shadowOf(upload).receiveResult(chooser, FileImage.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertEquals("shelf.png", text(upload, R.id.txt1));
		click(upload, R.id.button2);
		assertEquals("请先对服务器进行设置", message());

		setServer(main, server);
		click(upload, R.id.button2);
		// The progress bar shows at once, before the worker thread has finished.
		assertEquals(View.VISIBLE, upload.findViewById(R.id.progressBar1).getVisibility());
		// await idles the main looper, so the handler's message is run and fills the result text.
		await(() -> text(upload, R.id.uploadImageResult).length() > 0);
		assertEquals("上传成功：shelf.png，" + bytes.length + "字节", text(upload, R.id.uploadImageResult));
		assertArrayEquals(bytes, Files.readAllBytes(uploaded("shelf.png").toPath()));

		server.stop();
		click(upload, R.id.button2);
		await(() -> text(upload, R.id.uploadImageResult).length() > 0);
		assertEquals("上传失败，检测网络", text(upload, R.id.uploadImageResult));
	}

	@Test
	public void slipUploadsFromOutStoreAndMasterlist() throws Exception {
		loadShopData(PubFunc.sqlitedbfile);
		Main main = login();
		click(main, R.id.button1);
		OutStore out = open(main, OutStore.class);
		Masterlist list = newSlip(out, 1);
		click(list, R.id.button3);
		assertEquals("无数据可上传", message());
		save(scan(list, "6920202888883"), "2");
		save(scan(list, "6902538004045"), "3");
		// No server is set yet; messageLater also checks that the message did not appear on the UI
		// thread at once.
		assertEquals("无法与远程服务器连接", messageLater(() -> click(list, R.id.button3)));
		// 70000 is above the highest TCP port, 65535, so building the socket address throws
		// IllegalArgumentException.
		PubFunc.CurPort = 70000; // a mistyped port
		assertTrue(messageLater(() -> click(list, R.id.button3)).startsWith("操作失败：java.lang.IllegalArgumentException"));
		// After both failures no line is marked as uploaded.
		assertEquals(Arrays.asList("0"), query("SELECT DISTINCT UPFLAG FROM OUT_BASICDATA"));

		setServer(main, server);
		assertEquals("文件发送结束", messageLater(() -> click(list, R.id.button3)));
		File[] files = new File(folder.getRoot(), "upload").listFiles();
		assertEquals(1, files.length);
		String slip = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		String date = PubFunc.GetCurrDate();
		// One header line, then one CRLF-terminated line per saved item in the order they were
		// scanned.
		assertEquals("*|000001|01|仓库名称|C002|李四便利店|1001|业务员|" + date + "|9002|||MSB2C3D4|[[utf8]]|||01|*\r\n"
				+ "A003,6920202888883,2,3.5,1,1\r\nA004,6902538004045,3,1.8,1,1\r\n", slip);
		press(-1);
		assertTrue(list.isFinishing());
		// back() hands the finished list's result to OutStore, so the slip list there is
		// refreshed.
		back(list);

		// OutStore: the slip shows as uploaded, a re-upload asks first, then the file arrives again
		click(out, R.id.button3);
		assertEquals("请选择一单据", message());
		View row = clickRow(out, R.id.DanDetail, 0);
		// An uploaded slip's row is shown with a red background.
		assertEquals(Color.RED, ((ColorDrawable) row.getBackground()).getColor());
		click(out, R.id.button2);
		assertEquals("已经上传此单据，无法修改", message());
		click(out, R.id.button3);
		assertEquals("已经上传过此单据，是否再次上传", title());
		// Confirming the re-upload sends the slip again, as a second file.
		assertEquals("文件发送结束", messageLater(() -> press(-1)));
		assertEquals(2, new File(folder.getRoot(), "upload").listFiles().length);
	}

	@Test
	public void uploadReportsAServerThatHangsUp() throws Exception {
		loadShopData(PubFunc.sqlitedbfile);
		Main main = login();
		setServer(main, server);
		click(main, R.id.button1);
		OutStore out = open(main, OutStore.class);
		Masterlist list = newSlip(out, 1);
		save(scan(list, "6920202888883"), "2");
		// it answers something else and closes, then it resets the connection
		ServerSocket closes = hangUp("busy");
		PubFunc.CurPort = closes.getLocalPort();
		assertEquals("文件发送失败", messageLater(() -> click(list, R.id.button3)));
		click(list, R.id.button4);
		back(list);
		clickRow(out, R.id.DanDetail, 0);
		assertEquals("文件发送失败", messageLater(() -> click(out, R.id.button3)));
		ServerSocket resets = hangUp(null);
		PubFunc.CurPort = resets.getLocalPort();
		assertEquals("文件发送失败", messageLater(() -> click(out, R.id.button3)));
		// No failed send marks any line as uploaded.
		assertEquals(Arrays.asList("0"), query("SELECT DISTINCT UPFLAG FROM OUT_BASICDATA"));
		closes.close();
		resets.close();
	}

	@Test
	public void slipFileSplitAcrossChunksArrivesWhole() throws Exception {
		Main main = login();
		setServer(main, server);
		// one byte over a 1030-byte chunk, and the last character split between the chunks
		byte[] bytes = ("x".repeat(1028) + "仓").getBytes("UTF-8");
		Files.write(new File(PubFunc.sysdbpath, "a.txt").toPath(), bytes);
		Files.write(new File(PubFunc.sysdbpath, "b.txt").toPath(), bytes);
		click(main, R.id.button1);
		// Returns 1 when the file was sent whole.
		assertEquals(1, open(main, OutStore.class).StartClientAndSendFile("a.txt"));
		assertArrayEquals(bytes, Files.readAllBytes(uploaded("a.txt").toPath()));
		// Masterlist is built without an intent here, only to call its send method.
		Masterlist list = Robolectric.buildActivity(Masterlist.class).setup().get();
		assertEquals(1, list.StartClientAndSendFile("b.txt"));
		assertArrayEquals(bytes, Files.readAllBytes(uploaded("b.txt").toPath()));
	}
}
