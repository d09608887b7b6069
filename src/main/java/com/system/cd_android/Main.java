/*
 * Main menu screen for a data collector. At startup it copies the operator name and the saved INI
 * settings into the static fields of PubFunc, then routes each button press to another screen, a
 * confirmation dialog or one of two background network jobs. Sync downloads SYSWX.db from the
 * configured server into a temporary file, then renames it onto PubFunc.sqlitedbfile. Stock update
 * fetches an HTML table, flattens it into pairs of goods code and quantity, and writes each
 * quantity into BASICDATA. Both worker threads report back only through myHandler with an integer
 * key, and the handler shows the message box on the UI thread.
 */
package com.system.cd_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EncodingUtils;

public class Main extends Activity {
	/**
	 * Bound in FaceInitView; ClickEvent tells the buttons apart by comparing the clicked view
	 * against these references, so each one must be assigned before a click can arrive.
	 */
	private Button ButtonOutStore, ButtonSync, ButtonClear, ButtonSystemSet, ButtonServerSet, ButtonExit,ButtonUpdateStock,ButtonFileImage;
	/**
	 * Shared between the UI thread, which creates and shows it, and the worker threads, which
	 * update its progress and cancel it; each job replaces it with a new dialog.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Read from the "username" intent extra and copied into PubFunc.CurOptUser by
	 * LoadDefaultValue, so it must be set before that call.
	 */
	private String OptUser = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitle(PubFunc.SYSTEMNAME);
		// Must follow setContentView, otherwise findViewById in FaceInitView cannot find the
		// buttons in the layout.
		FaceInitView();
		// 接收传入参数
		OptUser = getIntent().getStringExtra("username");
		// 加载上次默认值
		try {
			// Only IOException is caught and printed, so the screen still opens, keeping whatever
			// PubFunc fields were assigned before the failure.
			LoadDefaultValue();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show dialogs. Keys: 0 sync failed, 1 sync finished, 11 the server reply contained
	 * "error", 12 stock updated, 13 stock request failed; any other key shows nothing.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 直接获取传递过来的值
			int key = msg.getData().getInt("key");
			if (key == 0) {
				MessageBox("同步失败，检测网络");
			}
			if (key == 1) {
				MessageBox("数据库同步结束");
			}
			if (key == 11) {
				MessageBox("库存获取失败");
			}
			if (key == 12) {
				MessageBox("库存更新成功");
			}
			if (key == 13) {
				MessageBox("更新失败，检测网络");
			}
		}
	};

	/**
	 * One instance is attached to each button, and all share this dispatch. The outer catch only
	 * sees exceptions thrown while building dialogs or starting activities; errors inside the
	 * worker threads are handled by their own catch blocks.
	 */
	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (v == ButtonOutStore) {
					Intent intent = new Intent();
					intent.setClass(Main.this, OutStore.class);
					// Request codes 1, 2 and 11 are used, but onActivityResult ignores all of
					// them.
					startActivityForResult(intent, 1);
				}
				if (v == ButtonSync) {
					// Blocks syncing while no server address is stored or the database port is
					// below 1; LoadDefaultValue leaves the port at 0 when the INI has none.
					if (PubFunc.CurIP.length() < 1 || PubFunc.CurDBPort < 1) {
						MessageBox("请先对服务器进行设置");
						return;
					}

					AlertDialog.Builder builderA = new AlertDialog.Builder(
							Main.this);
					builderA.setTitle("确认要对数据库进行同步吗？建议用WIFI");
					builderA.setCancelable(false);
					builderA.setIcon(R.drawable.mainicon);
					builderA.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// 下载系统数据库
									mProgressDialog = new ProgressDialog(
											Main.this);
									mProgressDialog.setIcon(R.drawable.down);
									mProgressDialog.setTitle("正在与服务器进行同步，请等待...");
									mProgressDialog
											.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									mProgressDialog.setMax(100);
									mProgressDialog.setCancelable(false);
									mProgressDialog.show();
									// 开始下载数据库
									new Thread() {
										public void run() {
											String ip = null;
											// CurIPType 1 means CurIP is used as a literal
											// address; any other value is resolved through DNS,
											// and a failed lookup leaves ip null.
											if (PubFunc.CurIPType == 1) {
												ip = PubFunc.CurIP;
											} else {
												// 将域名转换成IP
												try {
													InetAddress x = InetAddress
															.getByName(PubFunc.CurIP);
													ip = x.getHostAddress();
												} catch (UnknownHostException e2) {
													e2.printStackTrace();
												}
											}
											// 域名无法解析时按同步失败处理
											if (ip == null) {
												mProgressDialog.cancel();
												Message msg = myHandler
														.obtainMessage();
												Bundle b = new Bundle();// 存放数据
												b.putInt("key", 0);
												msg.setData(b);
												myHandler.sendMessage(msg); // 向Handler发送消息
												return;
											}
											// 下载保存路径
											String downloadPath = PubFunc.sysdbpath;

											String url = "http://"
													+ ip + ":"
													+ String.valueOf(PubFunc.CurDBPort)
													+ "/SYSWX.db";

											// 创建保存的文件夹
											File file = new File(downloadPath);
											// mkdir creates only the last directory level, so the
											// parent of sysdbpath has to exist already.
											if (!file.exists()) {
												file.mkdir();
											}

											// 执行下载命令
											HttpGet httpGet = new HttpGet(url);
											try {
												DefaultHttpClient client = new DefaultHttpClient();
												// Both the connect timeout and the read timeout take
												// the same PubFunc.SocketTimeOut value, in
												// milliseconds as these HttpClient parameters
												// define.
												client.getParams()
														.setParameter(
																CoreConnectionPNames.CONNECTION_TIMEOUT,
																PubFunc.SocketTimeOut);
												client.getParams()
														.setParameter(
																CoreConnectionPNames.SO_TIMEOUT,
																PubFunc.SocketTimeOut);
												HttpResponse httpResponse = client
														.execute(httpGet);
												if (httpResponse
														.getStatusLine()
														.getStatusCode() == HttpStatus.SC_OK) {
													InputStream is = httpResponse
															.getEntity()
															.getContent();
													// The length is negative when the server sends no
													// Content-Length; the check in the loop then skips
													// progress updates, and the bar stays at 0.
													long FileLength = httpResponse
															.getEntity()
															.getContentLength();
													// 先下载到临时文件，完整后再替换数据库
													FileOutputStream fos = new FileOutputStream(
															downloadPath
																	+ "/"
																	+ "SYSWX.db.tmp");
													byte[] buffer = new byte[8192];
													int count = 0;
													long percent = 0;
													while ((count = is.read(buffer)) != -1) {
														// Running byte total for the bar; for example,
														// 409600 bytes read of 819200 gives 409600 * 100 /
														// 819200 = 50 percent.
														percent += count;
														if (FileLength > 0)
															mProgressDialog
																	.setProgress((int) (percent * 100 / FileLength));
														fos.write(buffer, 0,
																count);
													}
													fos.close();
													is.close();
													// The body is written in full to the temporary file
													// first, so a transfer that fails partway through
													// never reaches the database file being replaced.
													new File(downloadPath + "/SYSWX.db.tmp")
															.renameTo(PubFunc.sqlitedbfile);
													mProgressDialog.cancel();
													// -------发送消息
													Message msg = myHandler
															.obtainMessage();
													Bundle b = new Bundle();// 存放数据
													b.putInt("key", 1);
													msg.setData(b);
													myHandler.sendMessage(msg); // 向Handler发送消息
												} else {// 服务器返回错误，按同步失败处理
													// A non-200 reply is turned into an exception so
													// that it goes through the same failure path as
													// network errors and reports key 0.
													throw new IOException(httpResponse.getStatusLine().toString());
												}
											} catch (Exception e) {
												// Any exception, from the connection, the stream or
												// the file, cancels the progress dialog and reports
												// key 0.
												e.printStackTrace();
												mProgressDialog.cancel();
												// -------发送消息
												Message msg = myHandler
														.obtainMessage();
												Bundle b = new Bundle();// 存放数据
												b.putInt("key", 0);
												msg.setData(b);
												myHandler.sendMessage(msg); // 向Handler发送消息
											}
										}
									}.start();
								}
							});
					builderA.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					builderA.create().show();
				}
				if (v == ButtonClear) {
					// ///清空采集的数据
					AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
					builder.setIcon(R.drawable.mainicon);
					builder.setTitle("确定要清空采集的数据吗？");
					builder.setCancelable(false);
					// The "cancel" text is on the positive button, which does nothing. The delete
					// runs from the negative button, which carries the "confirm" text.
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// ///清除数据库（先打开数据库）
									String SearchStr = "Delete From Out_BasicData";
									// Runs on the UI thread: it opens the database, deletes every
									// row of Out_BasicData and closes the database before the
									// completion message is shown.
									PubFunc.createOrOpenDatabase();
									PubFunc.ExecSql(SearchStr);
									PubFunc.closeDatabase();
									MessageBox("采集器数据清空完成");
								}
							});
					builder.create().show();
				}
				if (v == ButtonSystemSet) {// 初始化设置
					Intent intent = new Intent();
					intent.setClass(Main.this, SystemSet.class);
					startActivityForResult(intent, 2);
				}
				if (v == ButtonServerSet) { // 服务器设置
					Intent intent = new Intent();
					intent.setClass(Main.this, ServerSet.class);
					startActivityForResult(intent, 2);
				}
				if (v == ButtonExit) {
					// ///确定是否要退出系统
					AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
					builder.setIcon(R.drawable.mainicon);
					builder.setTitle("确定要退出系统吗？");
					builder.setCancelable(false);
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 退出系统
									System.exit(0);
								}
							});
					builder.create().show();
				}
				if (v == ButtonUpdateStock) {// 更新库存
					AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
					builder.setIcon(R.drawable.mainicon);
					builder.setTitle("确定要更新采集器库存吗？建议用WIFI");
					builder.setCancelable(false);
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					// As in the clear dialog, the real action sits on the negative button, which
					// carries the "confirm" text.
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
									// 显示库存更新进度
									mProgressDialog = new ProgressDialog(
											Main.this);
									mProgressDialog.setIcon(R.drawable.down);
									mProgressDialog.setTitle("正在与服务器进行库存更新，请等待...");
									mProgressDialog
											.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									mProgressDialog.setMax(100);
									mProgressDialog.setCancelable(false);
									mProgressDialog.show();
									// 开始更新库存
									new Thread() {
										public void run() {
											String ip = null;
											if (PubFunc.CurIPType == 1) {
												ip = PubFunc.CurIP;
											} else {
												// 将域名转换成IP
												try {
													InetAddress x = InetAddress
															.getByName(PubFunc.CurIP);
													ip = x.getHostAddress();
												} catch (UnknownHostException e2) {
													e2.printStackTrace();
												}
											}
											// 域名无法解析时按更新失败处理
											if (ip == null) {
												mProgressDialog.cancel();
												Message msg = myHandler
														.obtainMessage();
												Bundle b = new Bundle();// 存放数据
												b.putInt("key", 13);
												msg.setData(b);
												myHandler.sendMessage(msg); // 向Handler发送消息
												return;
											}
											// url路径
											String url = "http://"
													+ ip
													+ ":"
													+ String.valueOf(PubFunc.CurDBPort)
													+ "/kccountpage.asp?action=UpdateGoodKCCount";

											// 执行下载命令
											HttpGet httpGet = new HttpGet(url);
											try {
												DefaultHttpClient client = new DefaultHttpClient();
												client.getParams()
														.setParameter(
																CoreConnectionPNames.CONNECTION_TIMEOUT,
																PubFunc.SocketTimeOut);
												client.getParams()
														.setParameter(
																CoreConnectionPNames.SO_TIMEOUT,
																PubFunc.SocketTimeOut);
												HttpResponse httpResponse = client
														.execute(httpGet);
												if (httpResponse.getStatusLine()
														.getStatusCode() == HttpStatus.SC_OK) {
													InputStream is = httpResponse
															.getEntity()
															.getContent();
													// The whole reply is collected in memory before
													// decoding, because the parsing below needs the
													// complete text as UTF-8.
													byte[] buffer = new byte[4096];
													int len = -1;
													ByteArrayOutputStream out = new ByteArrayOutputStream();
													while ((len = is.read(buffer)) != -1) {
														out.write(buffer, 0, len);
													}
													String strRet = EncodingUtils
															.getString(
																	out.toByteArray(),
																	"utf-8");

													// If "error" appears anywhere in the reply, no rows
													// are changed and key 11 is reported.
													if (strRet.indexOf("error") != -1) {
														mProgressDialog
																.cancel();
														// -------发送消息--------
														Message msg = myHandler
																.obtainMessage();
														Bundle b = new Bundle();// 存放数据
														b.putInt("key", 11);
														msg.setData(b);
														myHandler
																.sendMessage(msg); // 向Handler发送消息
													} else {
														// //取库存数据
														// //替换关键字
														strRet = strRet
																.replace(
																		"</TH>",
																		" | </TH>");
														strRet = strRet
																.replace(
																		"</TD>",
																		" | </TD>");

														Pattern p = Pattern
																.compile("<[^>]*>"); // 去除HTML标签
														Matcher m = p
																.matcher(strRet);
														strRet = m.replaceAll(
																"").trim();
														strRet = strRet
																.replace(" ",
																		"");
														// The scan starts at ii + 1, so each field is the
														// text between two pipes. For "A01|5|" it finds
														// pipes at 3 and 5, giving "A01" and "5"; any text
														// after the last pipe is dropped.
														int offset = 0;
														ArrayList<String> arrayList = new ArrayList<String>();// 接受数据数组
														for (int ii = 0; (ii = strRet
																.indexOf("|",
																		ii + 1)) != -1;) {
															arrayList
																	.add(strRet
																			.substring(
																					offset,
																					ii));
															offset = ii + 1;
														}
														// 字符数组
														String[] ResultArray = arrayList
																.toArray(new String[0]);
														// Even indexes hold goods codes and odd indexes hold
														// quantities, so the table is expected to have
														// exactly two columns per row. Header cells form a
														// pair too, and "Qty" then fails the number check.
														int AllFieldCount = ResultArray.length;// 全部的子项个数
														String GoodStr = "";
														// 更新库存进度数变量
														long UpKCCount = 0;
														// 依次抽取
														PubFunc.createOrOpenDatabase();
														for (int i = 0; i < AllFieldCount; i++) {
															// An odd index needs at least two fields, so the
															// divisor AllFieldCount / 2 below is at least 1.
															// With 10 fields, the third pair sets the progress
															// to 3 * 100 / 5 = 60.
															if ((i % 2) != 0) {
																UpKCCount++;
																// 直接进去按商品更新
																String kcCount = toNumberLiteral(ResultArray[i]
																		.trim());
																if (kcCount != null) {
																	// Sets Field28 on the rows whose Field1 equals the
																	// code, with single quotes doubled; a code with no
																	// matching row changes nothing.
																	PubFunc.ExecSql("Update BASICDATA Set Field28="
																			+ kcCount
																			+ " Where Field1= '"
																			+ GoodStr.replace("'", "''")
																			+ "'");
																}
																mProgressDialog
																		.setProgress((int) (UpKCCount * 100 / (AllFieldCount / 2)));
															} else {
																GoodStr = ResultArray[i]
																		.trim();
															}
														}
														PubFunc.closeDatabase();
														// // 保存完成
														mProgressDialog
																.cancel();
														// -------发送消息
														Message msg = myHandler
																.obtainMessage();
														Bundle b = new Bundle();// 存放数据
														b.putInt("key", 12);
														msg.setData(b);
														myHandler
																.sendMessage(msg); // 向Handler发送消息
													}
												} else {// 服务器返回错误，按更新失败处理
													// As in sync, a non-200 reply is sent through the
													// catch below so that it reports key 13.
													throw new IOException(httpResponse.getStatusLine().toString());
												}
											} catch (Exception e) {
												e.printStackTrace();
												mProgressDialog.cancel();
												// -------发送消息
												Message msg = myHandler
														.obtainMessage();
												Bundle b = new Bundle();// 存放数据
												b.putInt("key", 13);
												msg.setData(b);
												myHandler.sendMessage(msg); // 向Handler发送消息
											}
										}
									}.start();
								}
							});
					builder.create().show();
				}
				if (v == ButtonFileImage) {
					Intent intent = new Intent();
					intent.setClass(Main.this, FileImage.class);
					startActivityForResult(intent, 11);
				}
			} catch (Exception ex) {
				// Shows the exception's text in a dialog instead of letting it escape the click
				// handler.
				MessageBox("操作失败：" + ex);
			}
		}
	}

	/**
	 * Returns the canonical plain decimal text, or null when the value is not a number. For
	 * example, "12.50" gives "12.50", "1E+3" gives "1000", and "abc" or "" gives null. The plain
	 * form keeps exponent notation out of the SQL.
	 */
	private static String toNumberLiteral(String value) {
		try {
			return new BigDecimal(value).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Builds a non-cancelable dialog with a single OK button. It must run on the UI thread, which
	 * is why the worker threads go through myHandler.
	 */
	public void MessageBox(String MessStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示信息");
		builder.setMessage(MessStr);
		builder.setCancelable(false);
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Maps the layout ids to the fields used by ClickEvent; each button gets its own listener
	 * instance.
	 */
	private void FaceInitView() {
		ButtonOutStore = (Button) findViewById(R.id.button1);
		ButtonSync = (Button) findViewById(R.id.button2);
		ButtonClear = (Button) findViewById(R.id.button3);
		ButtonSystemSet = (Button) findViewById(R.id.button4);
		ButtonServerSet = (Button) findViewById(R.id.button5);
		ButtonExit = (Button) findViewById(R.id.button6);
		ButtonUpdateStock=(Button)findViewById(R.id.Button01);
		ButtonFileImage=(Button)findViewById(R.id.Button02);
		ButtonOutStore.setOnClickListener(new ClickEvent());
		ButtonSync.setOnClickListener(new ClickEvent());
		ButtonClear.setOnClickListener(new ClickEvent());
		ButtonSystemSet.setOnClickListener(new ClickEvent());
		ButtonServerSet.setOnClickListener(new ClickEvent());
		ButtonExit.setOnClickListener(new ClickEvent());
		ButtonUpdateStock.setOnClickListener(new ClickEvent());
		ButtonFileImage.setOnClickListener(new ClickEvent());
	}

	/**
	 * 加载上次默认值
	 * @throws IOException
	 */
	private void LoadDefaultValue() throws IOException {
		// 操作员
		PubFunc.CurOptUser = OptUser;
		//读取系统配置文件
		IniFileIO inifile = new IniFileIO(PubFunc.syssetini);
		// 加载默认终端号
		PubFunc.CurCjqCode = inifile.getValue("PRINTERINFO", "CJQNAME");
		// 加载默认上次使用的仓库号
		PubFunc.CurStoreID = inifile.getValue("OUTDAN", "OUTSTORECODE");
		// Empty values are stored as read; nothing here checks that the store or salesperson
		// entries are present.
		PubFunc.CurStoreName = inifile.getValue("OUTDAN", "OUTSTORENAME");
		// 加载默认上次使用的营业员号
		PubFunc.CurYYID = inifile.getValue("OUTDAN", "OUTPERSONCODE");
		PubFunc.CurYYName = inifile.getValue("OUTDAN", "OUTPERSONNAME");
		// 加载默认上次使用的条码规则
		if (inifile.getValue("OUTDAN", "OUTCOUNTFLAG").length() > 0) {
			// A non-numeric INI value throws NumberFormatException, which the IOException catch in
			// onCreate does not cover.
			PubFunc.CurBarcodeType = Integer.valueOf(inifile.getValue("OUTDAN",
					"OUTCOUNTFLAG"));
		} else {
			// Barcode rule 1 is the default when the key is blank.
			PubFunc.CurBarcodeType = 1;
		}
		//加载服务器设置参数
		PubFunc.CurIP = inifile.getValue("SERVERINFO", "SERVERIP");
		if (inifile.getValue("SERVERINFO", "SERVERTYPE").length() > 0) {
			PubFunc.CurIPType =Integer.valueOf( inifile.getValue("SERVERINFO",
					"SERVERTYPE"));
		} else {
			// Type 0 makes both network jobs resolve CurIP as a host name.
			PubFunc.CurIPType = 0;
		}
		// 服务器端口
		if (inifile.getValue("SERVERINFO", "SERVERPORT").length() > 0) {
			PubFunc.CurPort = Integer.valueOf(inifile.getValue("SERVERINFO",
					"SERVERPORT"));
		} else {
			PubFunc.CurPort = 0;
		}
		// 服务器数据同步端口
		if (inifile.getValue("SERVERINFO", "SERVERDBPORT").length() > 0) {
			PubFunc.CurDBPort = Integer.valueOf(inifile.getValue("SERVERINFO",
					"SERVERDBPORT"));
		} else {
			// A port of 0 makes the Sync button refuse to start until the server is configured.
			PubFunc.CurDBPort = 0;
		}
	}
	/**
	 * Returning from a child screen does nothing here, and the INI settings are read only in
	 * onCreate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
