/*
 * Downloads a URL on a background thread once start is called and saves the response body under
 * the external storage root. The file is named from the URL's last path segment, with the
 * extension lower-cased. The streams and the connection are closed whether or not the copy ran.
 */
package com.syvolin.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpThread extends Thread {
	private String mUrl;
	private String fileName;
	private Context context;

	public HttpThread(String url, Context context) {
		mUrl = url;
		this.context = context;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream out = null;
		try {

			URL httpurl = new URL(mUrl);
			conn = (HttpURLConnection) httpurl
					.openConnection();
			is = conn.getInputStream();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				if (is != null) {
					// A URL ending in /files/Report.PDF gives expandName "pdf" and fileName
					// "Report", so the saved file is Report.pdf.
					String expandName = mUrl.substring(
							mUrl.lastIndexOf(".") + 1, mUrl.length())
							.toLowerCase();
					String fileName = mUrl.substring(mUrl.lastIndexOf("/") + 1,
							mUrl.lastIndexOf("."));

					File downloadfile = Environment.getExternalStorageDirectory();// 得到根目录
					File file = new File(downloadfile.getPath() + "/"
							+ fileName + "." + expandName);
					out = new FileOutputStream(file);
					byte[] b = new byte[6 * 1024];
					int len;
					// read returns -1 at the end of the stream, and only the len bytes actually
					// read are written.
					while ((len = is.read(b)) != -1) {
						if (out != null) {
							out.write(b, 0, len);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {// 出错或存储未挂载时也关掉流和连接
			try {
				if (out != null) {
					out.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
