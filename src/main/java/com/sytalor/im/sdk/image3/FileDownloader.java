/*
 * Fetches server files into a local cache and sends GET and POST requests that carry device
 * information. downloadIfAbsent looks up the cache file for a URL and calls downloadToFile only
 * when that file is missing or empty. downloadToFile resolves the path through ApiUrls.toServer,
 * streams the response body to disk, and deletes files it judges incomplete. The two request
 * helpers append device id, app version and device kind to the resolved URL, pass it to
 * HttpClient, and turn IOException into SdkException.
 */
package com.sytalor.im.sdk.image3;

import android.os.Build;
import android.text.TextUtils;

import com.sytalor.im.sdk.api.ApiUrls;
import com.sytalor.im.sdk.base.App;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.base.SdkException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class FileDownloader {
	protected static final int SHORT_TIMEOUT = 8 * 1000;
	protected static final int LONG_TIMEOUT = 20 * 1000;
	protected static final int CONNECT_TIMEOUT = 5 * 1000;
	protected static final int SO_TIMEOUT = 10 * 1000;

	/**
	 * A null or empty URL returns true without any work; otherwise the result is true when the
	 * cached file already has content or the download succeeds.
	 */
	public static boolean downloadIfAbsent(String url) {
		boolean success = true;
		if (!TextUtils.isEmpty(url)) {
			File file = BitmapCache.getInstance().getFile(url);
			// A zero-length file counts as absent, so an empty leftover file is fetched again.
			success = file.exists() && file.length() > 0;
			if (!success) {
				success = downloadToFile(url, file);
			}
		}

		return success;
	}

	/**
	 * Returns false when either argument is null, on any non-200 status, or on any exception;
	 * otherwise the written file must be at least as long as the declared content length.
	 */
	public static boolean downloadToFile(String url, File file) {
		boolean success = false;
		if (url != null && file != null) {
			InputStream is = null;
			FileOutputStream fos = null;
			HttpGet httpGet = null;
			long length = 0L;
			try {
				httpGet = new HttpGet(ApiUrls.toServer(url));

				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
				DefaultHttpClient client = new DefaultHttpClient(httpParams);

				BasicHttpResponse response = (BasicHttpResponse) client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				// getContentLength gives a negative value when the server declares no length, and
				// then any existing file passes the length check below.
				length = entity.getContentLength();

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_NOT_FOUND) {
					return false;
				} else if (statusCode != HttpStatus.SC_OK) {
					return false;
				}

				is = entity.getContent();
				fos = new FileOutputStream(file);

				// 文件写入file
				byte[] buffer = new byte[4096];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
			} catch (Exception e) {
				// fos is non-null only after the output file was opened, so a file is deleted only
				// if this call created or truncated it.
				if (fos != null) {
					file.delete();
				}
				return false;
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
					if (httpGet != null) {
						// Aborting releases the connection whether or not the body was fully read.
						httpGet.abort();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			App.logDebug(url + " file_len:" + file.length() + " length:" + length);

			// Example: a declared length of 5000 with 4096 bytes written gives 4096 < 5000, so the
			// file is deleted and false is returned.
			success = file.exists() && file.length() >= length;
			if (!success) {
				file.delete();
			}
		}

		return success;
	}

	/**
	 * 发送GET请求
	 * 
	 * @param path
	 *            请求路径
	 * @return 返回网页源码
	 */
	public static String getWithDeviceInfo(String path) throws Exception {
		// Checked before the URL is built, so an offline call fails at once with SdkException.
		if (NetworkUtil.isNetworkAvailable() == false) {
			throw new SdkException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
		}

		StringBuilder url = new StringBuilder();
		url.append(ApiUrls.toServer(path));
		// Each parameter is joined with '&', never '?'.
		url.append("&udid=");
		url.append(DeviceUtil.getDeviceId());
		url.append("&version=");
		url.append(NetworkUtil.getAppVersion());
		url.append("&devicetype=");
		url.append(DeviceUtil.getDeviceKind());
		url.append("&devicemodel=");
		// Only the GET variant adds the device model, passed through ImageSizeUtil.encode.
		url.append(ImageSizeUtil.encode(android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL));

		String content = null;
		HttpClient client = new HttpClient();
		client.setConnectTimeout(LONG_TIMEOUT);
		client.setReadTimeout(SHORT_TIMEOUT);
		// At most two attempts: the first IOException leaves 1 and loops again, and the second
		// reaches 0 and throws SdkException; other exception types propagate at once.
		int attemptsLeft = 2;
		while (attemptsLeft > 0) {
			try {
				content = client.get(url.toString());
				break;
			} catch (IOException e) {
				attemptsLeft--;
				if (attemptsLeft <= 0) {
					throw new SdkException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
				}
			} finally {
				// close runs after every attempt, whether it succeeded or failed.
				client.close();
			}
		}
		return content;
	}

	/**
	 * 发送POST请求
	 * 
	 * @param path
	 *            请求路径
	 * @param data
	 *            图片数组
	 * @return 返回网页源码
	 */
	public static String postWithDeviceInfo(String path, String key, byte[] data, String filename, String contentType)
			throws Exception {
		App.getApplication();
		StringBuilder url = new StringBuilder();
		url.append(ApiUrls.toServer(path));
		url.append("&udid=");
		url.append(DeviceUtil.getDeviceId());
		url.append("&version=");
		url.append(NetworkUtil.getAppVersion());
		url.append("&devicetype=");
		url.append(DeviceUtil.getDeviceKind());

		HttpClient client = new HttpClient();
		client.setConnectTimeout(LONG_TIMEOUT);
		client.setReadTimeout(SHORT_TIMEOUT);
		try {
			// There is no retry here: one IOException becomes SdkException, and other exceptions
			// propagate unchanged.
			return client.post(url.toString(), key, data, filename, contentType);
		} catch (IOException e) {
			throw new SdkException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\uff01");
		} finally {
			client.close();
		}
	}
}
