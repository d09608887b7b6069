/*
 * Lets the user pick an image and uploads its bytes to the server's data port, then shows the
 * server's reply on screen. A tap on the pick button opens the system content picker, and
 * onActivityResult stores the chosen Uri and its display name. A tap on upload checks that an
 * image and server settings exist, then a worker thread reads the image, posts it and reports back
 * through SendMsg. myHandler runs that report on the main thread, where it hides the progress bar
 * and fills the result text.
 */
package com.system.cd_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Image upload: picks an image and posts its bytes to the server's data port
 * (uploadimage.asp?filename=NAME); the server's answer is shown in uploadImageResult.
 */
public class FileImage extends Activity {
	private ImageView PreviewImage;
	private ProgressBar UploadProgress;
	private TextView NameText, ResultText;
	private Button ButtonPick, ButtonUpload;
	/**
	 * Stays null until a pick succeeds; the upload button refuses to start while it is null.
	 */
	private Uri ImageUri = null;
	private String ImageName = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_image);
		setTitle(PubFunc.SYSTEMNAME);
		FaceInitView();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage can touch views even though
	 * SendMsg is called from the upload thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 直接获取传递过来的值
			UploadProgress.setVisibility(View.GONE);
			// Key 0 shows the fixed network-failure text and key 1 shows the server's reply; the
			// progress bar is hidden in both cases.
			int key = msg.getData().getInt("key");
			if (key == 0) {
				ResultText.setText("上传失败，检测网络");
			}
			if (key == 1) {
				ResultText.setText(msg.getData().getString("result"));
			}
		}
	};

	private void SendMsg(int key, String result) {
		Message msg = myHandler.obtainMessage();
		Bundle b = new Bundle();// 存放数据
		b.putInt("key", key);
		b.putString("result", result);
		msg.setData(b);
		myHandler.sendMessage(msg); // 向Handler发送消息
	}

	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == ButtonPick) {// 选择图片
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Request code 1 must match the check in onActivityResult, or the pick is ignored.
				startActivityForResult(intent, 1);
			}
			if (v == ButtonUpload) {// 上传图片
				if (ImageUri == null) {
					MessageBox("请先选择图片");
					return;
				}
				if (PubFunc.CurIP.length() < 1 || PubFunc.CurDBPort < 1) {
					MessageBox("请先对服务器进行设置");
					return;
				}
				UploadProgress.setVisibility(View.VISIBLE);
				// The result text is cleared first, so an empty result means the upload is still
				// running.
				ResultText.setText("");
				new Thread() {
					public void run() {
						try {
							String ip = PubFunc.CurIP;
							// When CurIPType is anything but 1, the host is resolved by DNS here
							// on the worker thread, and a failed lookup goes to the catch as a
							// failure.
							if (PubFunc.CurIPType != 1) {
								// 将域名转换成IP
								ip = InetAddress.getByName(PubFunc.CurIP).getHostAddress();
							}
							InputStream is = getContentResolver().openInputStream(ImageUri);
							// The whole image is buffered in memory and sent as the raw request
							// body, not as a multipart form.
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							byte[] buffer = new byte[8192];
							int len;
							while ((len = is.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
							is.close();
							String url = "http://" + ip + ":" + String.valueOf(PubFunc.CurDBPort)
									+ "/uploadimage.asp?filename=" + URLEncoder.encode(ImageName, "UTF-8");
							HttpPost httpPost = new HttpPost(url);
							httpPost.setEntity(new ByteArrayEntity(out.toByteArray()));
							DefaultHttpClient client = new DefaultHttpClient();
							// The same SocketTimeOut limits both connecting and waiting for data.
							client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, PubFunc.SocketTimeOut);
							client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, PubFunc.SocketTimeOut);
							HttpResponse httpResponse = client.execute(httpPost);
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								SendMsg(1, EntityUtils.toString(httpResponse.getEntity(), "UTF-8").trim());
							} else {
								SendMsg(0, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							SendMsg(0, null);
						}
					}
				}.start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a result with no data leaves the previous image and name in place.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			ImageUri = data.getData();
			// 文件名：能查到显示名就用显示名
			ImageName = ImageUri.getLastPathSegment();
			Cursor cursor = getContentResolver().query(ImageUri, null, null, null, null);
			if (cursor != null) {
				int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (index >= 0 && cursor.moveToFirst()) {
					ImageName = cursor.getString(index);
				}
				cursor.close();
			}
			NameText.setText(ImageName);
			try {
				InputStream is = getContentResolver().openInputStream(ImageUri);
				PreviewImage.setImageBitmap(BitmapFactory.decodeStream(is));
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void MessageBox(String MessStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示信息");
		builder.setMessage(MessStr);
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void FaceInitView() {
		PreviewImage = (ImageView) findViewById(R.id.imageView);
		UploadProgress = (ProgressBar) findViewById(R.id.progressBar1);
		NameText = (TextView) findViewById(R.id.txt1);
		ResultText = (TextView) findViewById(R.id.uploadImageResult);
		ButtonPick = (Button) findViewById(R.id.button1);
		ButtonUpload = (Button) findViewById(R.id.button2);
		// Both buttons share one listener class, which tells them apart by comparing the clicked
		// view with each field.
		ButtonPick.setOnClickListener(new ClickEvent());
		ButtonUpload.setOnClickListener(new ClickEvent());
	}
}
