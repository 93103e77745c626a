/*
 * Sends form-encoded POST, GET and multipart upload requests through Apache HttpClient and reports
 * each outcome to the request's listener. Each public entry point (post, post_notice, postSFP,
 * get, upload) wraps a blocking helper in an MCAsyncTask on THREAD_POOL_EXECUTOR. The helper runs
 * in DoInBackground, and DoAfterExecute turns the returned string, or a recorded exception, into
 * an MCResultCode for the listener. The POST helpers put login-type and login-token fields ahead
 * of the request's own parameters and send the cookie string held in Const.COOKIE_VALUE, which
 * saveCookies rebuilds and persists from Set-Cookie headers. getResponseFromHttpClient_Notice,
 * getResponseFromHttpClientSFP and getResponseOfGetMethod share the lazily built client from
 * getHttpClient, while getResponseFromHttpClient and getResponseFromHttpOfUpload build a fresh
 * DefaultHttpClient on every call.
 */
package com.zaldevo.base.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.MCNetworkDefine.MCNetworkStatus;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAsyncTask;
import com.zaldevo.imooc.logic.service_.MCAsyncTaskInterface;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.StringUtils;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.File;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MCHttpClient {
	/**
	 * When true, the entry points log each request URL and each response body through MCLog.
	 */
	public static boolean HTTP_LOG = true;
	/**
	 * Set to 15000 ms by the static block below; getHttpClient falls back to it whenever the
	 * config reports a connect timeout of 0.
	 */
	private static int DEFAULT_TIMEOUT = 0;
	private static String TAG = "MCHttpClient";
	/**
	 * Built on the first getHttpClient call and reused afterwards, so the config passed on later
	 * calls no longer changes its timeouts.
	 */
	private static HttpClient mHttpClient;
	/**
	 * Runs every MCAsyncTask started by this class, so all requests made here share one pool.
	 */
	public static Executor THREAD_POOL_EXECUTOR;
	static {
		DEFAULT_TIMEOUT = 15000;
	}
	/**
	 * Pool sizing follows ThreadPoolExecutor rules: the first 20 tasks each get a core thread, the
	 * next 10 wait in the bounded queue, and further tasks add threads up to 128. Past 128 running
	 * plus 10 queued, that is at the 139th concurrent request, the default abort policy throws
	 * RejectedExecutionException from executeOnExecutor.
	 */
	private final static int CORE_POOL_SIZE = 20;
	private final static int MAXIMUM_POOL_SIZE = 128;
	// 设置线程池空闲线程存活时间
	private final static int KEEP_ALIVE = 1;
	/**
	 * Capacity 10 is what lets the pool grow past its 20 core threads, because extra threads are
	 * only created once this queue is full.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private AtomicInteger mCount = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			// Threads are numbered from 0, so they appear in thread dumps as "AsyncTask #0",
			// "AsyncTask #1" and so on.
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};
	static {
		// 创建ThreadPoolExecutor
		THREAD_POOL_EXECUTOR =
				new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
						TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

	}
	/**
	 * Creates the shared client once and returns the cached one afterwards. If any Throwable
	 * escapes setup before the assignment, null is returned and mHttpClient stays null, so the
	 * next call tries again.
	 */
	private static HttpClient getHttpClient(Context context, MCNetwokConfigInteface networkConfig, String userAgent) {
		try {

			if (mHttpClient == null) {
				HttpParams params = new BasicHttpParams();
				// 设置连接超时和 Socket 超时,以及 Socket 缓存大小
				ConnManagerParams.setTimeout(params, networkConfig.getHttpConnectTimeOut() == 0 ? DEFAULT_TIMEOUT : networkConfig.getHttpConnectTimeOut());
				HttpConnectionParams.setConnectionTimeout(params, networkConfig.getHttpConnectTimeOut() == 0 ? DEFAULT_TIMEOUT : networkConfig.getHttpConnectTimeOut());
				HttpConnectionParams.setSoTimeout(params, networkConfig.getHttpConnectTimeOut() == 0 ? DEFAULT_TIMEOUT : networkConfig.getHttpConnectTimeOut());
				// Entity-carrying requests send an "Expect: 100-continue" header and wait for the
				// server's go-ahead before sending the body.
				HttpProtocolParams.setUseExpectContinue(params, true);
				// Connections are not checked for staleness before reuse; this skips a read per
				// request.
				HttpConnectionParams.setStaleCheckingEnabled(params, false);
				// 设置 HttpClient 支持 HTTP 和 HTTPS 两种模式
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
				// Redirects start disabled here, but getResponseOfGetMethod turns them on in the
				// same shared params object, and that setting then holds for every later request
				// on this client.
				HttpClientParams.setRedirecting(params, false);
				HttpConnectionParams.setTcpNoDelay(params, true);
				// Sets an 8 KB socket buffer for each connection.
				HttpConnectionParams.setSocketBufferSize(params, 8192);
				// Registers only http on port 80 and https on port 443, so URLs with any other
				// scheme fail in execute.
				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				// The thread-safe connection manager is what lets the pool threads call execute on
				// the one shared client at the same time.
				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
				mHttpClient = new DefaultHttpClient(conMgr, params);

			}

			return mHttpClient;

		} catch (Throwable th) {

			return null;

		}

	}
	/**
	 * Uses its own client with 15-second connect and read timeouts instead of the shared one.
	 * loginToken is supplied by post, which reads it on the caller's thread. The method returns an
	 * empty string when the URL does not pass StringUtils.isNetUrl or when the status is not 200.
	 */
	private static String getResponseFromHttpClient(MCBaseRequest baseRequest, MCNetwokConfigInteface networkConfig, Context context, String loginToken) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 15000);
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);// 请求超时（15秒）
		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		String returnValue = "";
		if (StringUtils.isNetUrl(baseRequest.requestUrl)) {
			HttpPost httpPost = new HttpPost(baseRequest.requestUrl);
			String loginType = networkConfig.getLoginType(context);
			// The login type is sent twice, under "loginType" and "params.loginType", followed by
			// the token and then the caller's parameters.
			requestParams.add(new BasicNameValuePair("loginType", loginType));
			requestParams.add(new BasicNameValuePair("params.loginType", loginType));
			requestParams.add(new BasicNameValuePair("unTyxlLoginToken", loginToken));
			if (baseRequest.requestParams != null) {
				// Entries with null values are skipped; the others are sent as their toString()
				// text, in the map's iteration order.
				for (Iterator<String> iter = baseRequest.requestParams.keySet().iterator(); iter.hasNext();) {
					String key = iter.next();
					if (baseRequest.requestParams.get(key) != null)
						requestParams.add(new BasicNameValuePair(key, baseRequest.requestParams.get(key).toString()));
				}
			}

			// fileParams entries are added here as plain text form fields with their name and
			// value, not as file uploads.
			if (null != baseRequest.fileParams && baseRequest.fileParams.size() > 0) {
				for (NameValuePair nameValuePair : baseRequest.fileParams) {
					requestParams.add(new BasicNameValuePair(nameValuePair.getName(), nameValuePair.getValue()));
				}
			}

			StringUtils.printRequestInfo(baseRequest.requestUrl, requestParams);
			// Form fields are URL-encoded as UTF-8, and the current cookie string is sent as a raw
			// Cookie header.
			httpPost.setEntity(new UrlEncodedFormEntity(requestParams, HTTP.UTF_8));
			httpPost.addHeader("Cookie", Const.COOKIE_VALUE);
			HttpResponse httpResponse = client.execute(httpPost);
			logHeaders(httpResponse);
			// Cookies from the response are stored only when Const.IS_YOUXUN_DEAF is false;
			// otherwise Const.COOKIE_VALUE is left untouched.
			if (!Const.IS_YOUXUN_DEAF) {
				saveCookies(httpResponse);
			}
			// Any status other than 200 leaves returnValue empty, which post reports as
			// MC_RESULT_CODE_FAILURE.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				returnValue = EntityUtils.toString(entity, HTTP.UTF_8);
			}
			// abort releases the connection without reading any remaining body, which covers the
			// non-200 case where the entity was never consumed.
			httpPost.abort();
		}

		return returnValue;
	}
	/**
	 * Same form POST as getResponseFromHttpClient, but sent through the shared client. The login
	 * token is read here on the worker thread at send time, and the login-type fields are left out
	 * when Const.IS_BY is true.
	 */
	private static String getResponseFromHttpClient_Notice(MCBaseRequest baseRequest, MCNetwokConfigInteface networkConfig, Context context) throws Exception {
		String returnValue = "";
		HttpClient client = getHttpClient(context, networkConfig, getUserAgent(context));
		// These timeouts are written into the shared client's params, so they also apply to every
		// other request that later uses the shared client.
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 15000);
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
			List<BasicNameValuePair> requestparams = new ArrayList<BasicNameValuePair>();
			if (StringUtils.isNetUrl(baseRequest.requestUrl)) {
				HttpPost httpPost = new HttpPost(baseRequest.requestUrl);
				String loginType = networkConfig.getLoginType(context);
				if (!Const.IS_BY) {
					requestparams.add(new BasicNameValuePair("loginType", loginType));
					requestparams.add(new BasicNameValuePair("params.loginType", loginType));
				}
				// Throws NullPointerException if getUserInfo returns null; post_notice catches it
				// in its general branch and reports MC_RESULT_CODE_FAILURE.
				String loginToken = MCSaveData.getUserInfo("learloginType", context).toString();
				requestparams.add(new BasicNameValuePair("unTyxlLoginToken", loginToken));
				if (baseRequest.requestParams != null) {
					for (Iterator<String> iter = baseRequest.requestParams.keySet().iterator(); iter.hasNext();) {
						String key = iter.next();
						if (baseRequest.requestParams.get(key) != null)
							requestparams.add(new BasicNameValuePair(key, baseRequest.requestParams.get(key).toString()));
					}
				}
				if (null != baseRequest.fileParams && baseRequest.fileParams.size() > 0) {
					for (NameValuePair nameValuePair : baseRequest.fileParams) {
						requestparams.add(new BasicNameValuePair(nameValuePair.getName(), nameValuePair.getValue()));
					}
				}
				StringUtils.printRequestInfo(baseRequest.requestUrl, requestparams);
				httpPost.setEntity(new UrlEncodedFormEntity(requestparams, HTTP.UTF_8));
				httpPost.addHeader("Cookie", Const.COOKIE_VALUE);
				HttpResponse httpResponse = client.execute(httpPost);
				logHeaders(httpResponse);
				if (!Const.IS_YOUXUN_DEAF) {
					saveCookies(httpResponse);
				}
				// Non-200 responses yield an empty string.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					returnValue = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				}
				httpPost.abort();
			}
		return returnValue;
	}
	/**
	 * Form POST on the shared client that authenticates by sending the caller's token in a "token"
	 * header instead of the Cookie header. Set-Cookie headers in the response are logged but never
	 * saved.
	 */
	private static String getResponseFromHttpClientSFP(String token, MCBaseRequest baseRequest, MCNetwokConfigInteface networkConfig, Context context) throws Exception {
		HttpClient client = getHttpClient(context, networkConfig, getUserAgent(context));
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 15000);
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		String returnValue = "";
		if (StringUtils.isNetUrl(baseRequest.requestUrl)) {
			HttpPost httpPost = new HttpPost(baseRequest.requestUrl);
			String loginType = networkConfig.getLoginType(context);
			requestParams.add(new BasicNameValuePair("loginType", loginType));
			requestParams.add(new BasicNameValuePair("params.loginType", loginType));
			String loginToken = MCSaveData.getUserInfo("learloginType", context).toString();
			requestParams.add(new BasicNameValuePair("unTyxlLoginToken", loginToken));
			if (baseRequest.requestParams != null) {
				for (Iterator<String> iter = baseRequest.requestParams.keySet().iterator(); iter.hasNext();) {
					String key = iter.next();
					if (baseRequest.requestParams.get(key) != null)
						requestParams.add(new BasicNameValuePair(key, baseRequest.requestParams.get(key).toString()));
				}
			}
			if (null != baseRequest.fileParams && baseRequest.fileParams.size() > 0) {
				for (NameValuePair nameValuePair : baseRequest.fileParams) {
					requestParams.add(new BasicNameValuePair(nameValuePair.getName(), nameValuePair.getValue()));
				}
			}

			StringUtils.printRequestInfo(baseRequest.requestUrl, requestParams);
			httpPost.setEntity(new UrlEncodedFormEntity(requestParams, HTTP.UTF_8));
			// Unlike the other POST helpers, no Cookie header is added here.
			httpPost.addHeader("token", token);
			HttpResponse httpResponse = client.execute(httpPost);
			logHeaders(httpResponse);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				returnValue = EntityUtils.toString(entity, HTTP.UTF_8);
			}
			httpPost.abort();
		}

		return returnValue;
	}
	/**
	 * get请求
	 */
	public static String getResponseOfGetMethod(MCBaseRequest baseRequest, MCNetwokConfigInteface networkConfig, Context context) throws Exception {
		// Sends only the URL; baseRequest.requestParams and fileParams are ignored by this GET.
		HttpClient client = getHttpClient(context, networkConfig, getUserAgent(context));
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 15000);
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000);
		// Turns on redirect following for this and every later request on the shared client.
		client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
		HttpGet httpGet = new HttpGet(baseRequest.requestUrl);
		HttpResponse httpResponse = client.execute(httpGet);
		logHeaders(httpResponse);
		String requestResult = "";
		// Only status 200 yields a body. A 302 is printed to stdout, and every other status
		// returns an empty string without notice.
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			HttpEntity entity = httpResponse.getEntity();
			requestResult = EntityUtils.toString(entity, HTTP.UTF_8);
		} else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
			System.out.println("请求返回状态不是200：" + statusCode);
		}
		// Releases the connection whether or not the body was read.
		httpGet.abort();
		return requestResult;
	}
	/**
	 * 获取设备信息
	 */
	private static String getUserAgent(Context context) {
		// Builds a user-agent string from the app's version name, the OS release, device brand and
		// model, build ID and current network type.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifiConnected = wifi.isConnectedOrConnecting();
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean mobileConnected = false;
		if (mobile != null) {
			mobileConnected = mobile.isConnectedOrConnecting();
		}
		// Wi-Fi takes priority: with both Wi-Fi and mobile connected or connecting, the status is
		// WIFI; mobile counts only when Wi-Fi is not.
		MCNetworkStatus status = MCNetworkStatus.MC_NETWORK_STATUS_NONE;
		if (wifiConnected) {
			status = MCNetworkStatus.MC_NETWORK_STATUS_WIFI;
		} else if (mobileConnected) {
			status = MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
		} else {
			status = MCNetworkStatus.MC_NETWORK_STATUS_NONE;
		}

		// Maps the status to a label: WWAN becomes "2G/3G", WIFI becomes "WIFI", and anything else
		// becomes "Unkonw", spelled that way.
		String networkstatus = "";
		if (status == MCNetworkStatus.MC_NETWORK_STATUS_WWAN) {
			networkstatus = "2G/3G";
		} else if (status == MCNetworkStatus.MC_NETWORK_STATUS_WIFI) {
			networkstatus = "WIFI";
		} else {
			networkstatus = "Unkonw";
		}
		// Produces "<app label>/<versionName> (Android <release>; <brand> <model>
		// Build/<id>),Network WIFI" when on Wi-Fi; note there is no space before "Network".
		return String.format("%s/%s (Android %s; %s Build/%s),Network %s", "mukewang", packageInfo.versionName, Build.VERSION.RELEASE, Build.BRAND + " " + Build.MODEL, Build.ID, networkstatus);

	}
	/**
	 * Logs every other response header at info level as "Name:Value".
	 */
	private static void logHeaders(HttpResponse httpResponse) {
		Header[] headers = httpResponse.getAllHeaders();
		for (int i = 0, len = headers.length; i < len; i++) {
			// 会话 Cookie 不写入日志
			if ("Set-Cookie".equalsIgnoreCase(headers[i].getName())) {
				continue;
			}
			MCLog.i(TAG, headers[i].getName() + ":" + headers[i].getValue());
		}

	}
	// 保存cookies
	public static synchronized void saveCookies(HttpResponse httpResponse) {
		// Synchronized on the class, so responses handled on different pool threads cannot
		// interleave their updates to Const.COOKIE_VALUE. With no Set-Cookie headers the array is
		// empty and the stored cookie is left as it was.
		Header[] headers = httpResponse.getHeaders("Set-Cookie");
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				String cookies = headers[i].getValue();
				// The first header replaces the whole cookie string and later ones are appended
				// after "; ". For example, headers "A=1; Path=/" and "B=2" give "A=1; Path=/;
				// B=2", attributes included.
				Const.COOKIE_VALUE = i == 0 ? cookies : Const.COOKIE_VALUE + "; " + cookies;
				// The combined string is persisted after each header, so the stored copy always
				// matches Const.COOKIE_VALUE.
				MCUserDefaults.getUserDefaults(MoocApplication.getInstance(), Contants.USERINFO_FILE).putString(Contants.COOKIES, Const.COOKIE_VALUE);
				// Pieces after the first keep their leading space, so in "K=abc; Path=/" the
				// second key is " Path". Only the first name=value of each header is compared
				// without a leading space.
				String[] cookievalues = cookies.split(";");
				for (int v = 0; v < cookievalues.length; v++) {
					// These are substring tests on the whole piece, so a piece is skipped if
					// "HttpOnly" or "Security" appears anywhere in it, value included. Pieces
					// without "=" are skipped as well.
					if (!cookievalues[v].contains("HttpOnly") && !cookievalues[v].contains("Security") && cookievalues[v].contains("=")) {
						// Splits at the first "=", so "K=a=b" gives key "K" and value "a=b".
						String key = cookievalues[v].substring(0, cookievalues[v].indexOf("="));
						String value = cookievalues[v].substring(cookievalues[v].indexOf("=") + 1);
						// Only the two named cookie keys are stored on their own, each under its
						// key name, and only when the value is non-empty.
						if ((Const.COOKIE_KEY.equals(key) || Const.JSESSIONID_KEY.equals(key)) && !TextUtils.isEmpty(value)) {
							MCUserDefaults.getUserDefaults(MoocApplication.getInstance(), Contants.USERINFO_FILE).putString(key, value);
						}
					}

				}

			}
		}
	}

	/**
	 * 上传文件
	 */
	public static String getResponseFromHttpOfUpload(MCBaseRequest baseRequest, MCNetwokConfigInteface networkConfig, Context context) throws Exception {
		// Multipart POST on a fresh client with 8-second timeouts. Any status other than 200
		// throws a RuntimeException whose message carries the status code, and upload passes that
		// message to the listener. A URL that fails isNetUrl returns an empty string and nothing
		// is sent.
		String requestResult = "";
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 8000);
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 8000);
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		// Each fileParams value is taken as a local file path and attached as a file part under
		// its name; these parts come before all text parts.
		List<NameValuePair> pNameValuePairs = baseRequest.fileParams;
		if (pNameValuePairs != null) {
			for (NameValuePair valuePair : pNameValuePairs) {
				String value = valuePair.getValue();
				// 通过FileBody创建一个文件对象,file:用于上传的文件
				FileBody file = new FileBody(new File(value));
				entity.addPart(valuePair.getName(), file);// name:与服务端对应的字段名一致,value:文件名称
			}
		}
		List<BasicNameValuePair> requestparams = new ArrayList<BasicNameValuePair>();
		if (StringUtils.isNetUrl(baseRequest.requestUrl)) {
			String loginType = networkConfig.getLoginType(context);
			requestparams.add(new BasicNameValuePair("loginType", loginType));
			requestparams.add(new BasicNameValuePair("params.loginType", loginType));
			String loginToken = MCSaveData.getUserInfo("learloginType", context).toString();
			requestparams.add(new BasicNameValuePair("unTyxlLoginToken", loginToken));
			HttpPost httpPost = new HttpPost(baseRequest.requestUrl);
			// Besides the login fields, uploads add a "token" field obtained from the config for
			// this URL.
			requestparams.add(new BasicNameValuePair("token", networkConfig.getToken(context, baseRequest.requestUrl)));
			// requestParams is iterated with no null check here, so an upload request must carry a
			// parameter map.
			for (Iterator<String> iter = baseRequest.requestParams.keySet().iterator(); iter.hasNext();) {
				String key = iter.next();
				if (baseRequest.requestParams.get(key) != null)
					requestparams.add(new BasicNameValuePair(key, baseRequest.requestParams.get(key).toString()));
			}
			// Every collected field becomes a UTF-8 text part, in the order it was added.
			for (NameValuePair subNameValuePair : requestparams) {
				StringBody stringBody = new StringBody(subNameValuePair.getValue(), Charset.forName(HTTP.UTF_8));
				entity.addPart(subNameValuePair.getName(), stringBody);
			}
			httpPost.setEntity(entity);
			HttpResponse response = client.execute(httpPost);
			int stateCode = response.getStatusLine().getStatusCode();
			if (stateCode == HttpStatus.SC_OK) {
				HttpEntity responseEntity = response.getEntity();
				requestResult = EntityUtils.toString(responseEntity, "utf-8");
			} else {
				throw new RuntimeException("服务器错误" + stateCode);
			}
		}

		return requestResult;

	}
	public static void post(final MCBaseRequest request, final MCNetwokConfigInteface config, final Context context) {
		if (HTTP_LOG)
			MCLog.e(TAG, "请求地址： " + request.requestUrl);
		// 登录令牌在发出请求时取，之后退出登录清掉它也不影响这个请求
		final String loginToken = MCSaveData.getUserInfo("learloginType", context).toString();
		// isNetError and exception are written in DoInBackground and then read in DoAfterExecute,
		// which carries the background outcome over to the listener callback.
		MCAsyncTask asyncTask = new MCAsyncTask(new MCAsyncTaskInterface() {
			public boolean isNetError = false;
			public String exception;
			@Override
			public String DoInBackground(MCAsyncTask task) {
				String postStr = null;
				try {
					postStr = getResponseFromHttpClient(request, config, context, loginToken);
				} catch (UnknownHostException | ConnectException | ConnectTimeoutException e) {
					e.printStackTrace();
					exception = e.getMessage();
					isNetError = true;
				} catch (Exception e) {
					exception = e.getMessage();
					e.printStackTrace();

				}
				return postStr;
			}
			@Override
			public void DoAfterExecute(String result) {
				if (HTTP_LOG)
					MCLog.e(TAG, "返回内容： " + result);
				if (request.listener != null) {
					MCResultCode resultCode;
					// Network errors map to NETWORK_FAILURE, a null or empty body to FAILURE, and
					// anything else to SUCCESS. For example, an HTTP 500 returns "" with no
					// exception, so the listener gets FAILURE with null data.
					if (isNetError) {
						resultCode = MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE;
					} else {
						if (TextUtils.isEmpty(result)) {
							resultCode = MCResultCode.MC_RESULT_CODE_FAILURE;
						} else {
							resultCode = MCResultCode.MC_RESULT_CODE_SUCCESS;
						}
					}
					// The exception message, possibly null, goes in as the result data, and the
					// raw body as the second argument.
					request.listener.onNetworkBackListener(MCCommonResult.resultWithData(resultCode, exception), result);
				}
			}
			@Override
			public void onProgressUpdate(Integer values) {
			}
		});
		// Runs on the shared pool rather than a serial executor, so requests from this class can
		// finish in any order.
		asyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR, 0);
	}
	/**
	 * Same flow as post, but the token is read later on the worker thread, and only
	 * UnknownHostException counts as a network failure. A refused connection or connect timeout is
	 * reported as plain FAILURE.
	 */
	public static void post_notice(final MCBaseRequest request, final MCNetwokConfigInteface config, final Context context) {
		if (HTTP_LOG)
			MCLog.e(TAG, "请求地址： " + request.requestUrl);
		MCAsyncTask asyncTask = new MCAsyncTask(new MCAsyncTaskInterface() {
			public boolean isNetError = false;
			public String exception;
			@Override
			public String DoInBackground(MCAsyncTask task) {
				String postStr = null;
				try {
					postStr = getResponseFromHttpClient_Notice(request, config, context);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					exception = e.getMessage();
					isNetError = true;
				} catch (Exception e) {
					exception = e.getMessage();
					e.printStackTrace();
				}
				return postStr;
			}
			@Override
			public void DoAfterExecute(String result) {
				if (HTTP_LOG)
					MCLog.e(TAG, "返回内容： " + result);
				if (request.listener != null) {
					MCResultCode resultCode;
					if (isNetError) {
						resultCode = MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE;
					} else {
						if (TextUtils.isEmpty(result)) {
							resultCode = MCResultCode.MC_RESULT_CODE_FAILURE;
						} else {
							resultCode = MCResultCode.MC_RESULT_CODE_SUCCESS;
						}
					}
					request.listener.onNetworkBackListener(MCCommonResult.resultWithData(resultCode, exception), result);
				}
			}
			@Override
			public void onProgressUpdate(Integer values) {
			}
		});
		asyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR, 0);
	}
	/**
	 * Same result mapping as post_notice; the caller's token travels to
	 * getResponseFromHttpClientSFP unchanged and is sent as a header.
	 */
	public static void postSFP(final String token, final MCBaseRequest request, final MCNetwokConfigInteface config, final Context context) {
		if (HTTP_LOG)
			MCLog.e(TAG, "请求地址： " + request.requestUrl);
		MCAsyncTask asyncTask = new MCAsyncTask(new MCAsyncTaskInterface() {
			public boolean isNetError = false;
			public String exception;
			@Override
			public String DoInBackground(MCAsyncTask task) {
				String postStr = null;
				try {
					postStr = getResponseFromHttpClientSFP(token, request, config, context);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					exception = e.getMessage();
					isNetError = true;
				} catch (Exception e) {
					exception = e.getMessage();
					e.printStackTrace();
				}
				return postStr;
			}
			@Override
			public void DoAfterExecute(String result) {
				if (HTTP_LOG)
					MCLog.e(TAG, "返回内容： " + result);
				if (request.listener != null) {
					MCResultCode resultCode;
					if (isNetError) {
						resultCode = MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE;
					} else {
						if (TextUtils.isEmpty(result)) {
							resultCode = MCResultCode.MC_RESULT_CODE_FAILURE;
						} else {
							resultCode = MCResultCode.MC_RESULT_CODE_SUCCESS;
						}
					}
					request.listener.onNetworkBackListener(MCCommonResult.resultWithData(resultCode, exception), result);
				}
			}
			@Override
			public void onProgressUpdate(Integer values) {
			}
		});
		asyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR, 0);
	}
	/**
	 * GET whose result is turned from HTML into text before delivery. This path never reports
	 * NETWORK_FAILURE; every failure becomes MC_RESULT_CODE_FAILURE.
	 */
	public static void get(final MCBaseRequest request, final MCNetwokConfigInteface config, final Context context) {
		if (HTTP_LOG)
			MCLog.d(TAG, "请求地址： " + request.requestUrl);
		MCAsyncTask asyncTask = new MCAsyncTask(new MCAsyncTaskInterface() {
			public String exception;
			@Override
			public String DoInBackground(MCAsyncTask task) {
				String postStr = null;
				try {
					// Any exception triggers exactly one immediate retry. Only the retry's
					// exception message is kept, so the first error is neither logged nor
					// reported.
					postStr = getResponseOfGetMethod(request, config, context);
				} catch (Exception e) {
					try {
						// 再试一次
						postStr = getResponseOfGetMethod(request, config, context);
					} catch (Exception e1) {
						e1.printStackTrace();
						exception = e1.getMessage();
					}

				}
				return html2Str(postStr);
			}
			@Override
			public void onProgressUpdate(Integer progress) {

			}
			@Override
			public void DoAfterExecute(String result) {
				if (HTTP_LOG)
					MCLog.d(TAG, "返回数据： " + result);
				if (request.listener != null) {
					// On failure the exception message is both the result data and the second
					// argument; on success the converted text fills both.
					if (result == null || result.isEmpty()) {
						request.listener.onNetworkBackListener(MCCommonResult.resultWithData(
								MCResultCode.MC_RESULT_CODE_FAILURE, exception), exception);
					} else {
						request.listener.onNetworkBackListener(MCCommonResult.resultWithData(
								MCResultCode.MC_RESULT_CODE_SUCCESS, result), result);
					}
				}
			}
		});
		asyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR, 0);
	}
	/**
	 * 上传文件
	 */
	public static void upload(final MCBaseRequest request, final MCNetwokConfigInteface config, final Context context) {
		// Upload wrapper: a non-200 status, an I/O error or a missing file all arrive here as an
		// exception whose message becomes the listener's data. Exceptions are not printed.
		if (HTTP_LOG)
			MCLog.d(TAG, "上传文件请求地址： " + request.requestUrl);
		MCAsyncTask asyncTask = new MCAsyncTask(new MCAsyncTaskInterface() {
			public String exception;
			@Override
			public String DoInBackground(MCAsyncTask task) {
				String postStr = null;
				try {
					postStr = getResponseFromHttpOfUpload(request, config, context);
				} catch (Exception e) {
					exception = e.getMessage();
				}
				// Applies the same HTML-to-text conversion as get, which the POST variants do not
				// use.
				return html2Str(postStr);
			}
			@Override
			public void onProgressUpdate(Integer progress) {

			}
			@Override
			public void DoAfterExecute(String result) {
				if (HTTP_LOG)
					MCLog.d(TAG, "上传文件返回数据： " + result);
				if (request.listener != null) {
					if (result == null || result.isEmpty()) {
						request.listener.onNetworkBackListener(MCCommonResult.resultWithData(
								MCResultCode.MC_RESULT_CODE_FAILURE, exception), exception);
					} else {
						request.listener.onNetworkBackListener(MCCommonResult.resultWithData(
								MCResultCode.MC_RESULT_CODE_SUCCESS, result), result);
					}
				}

			}
		});
		asyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR, 0);
	}
	/**
	 * Used only by get and upload, so their listeners receive converted text while post,
	 * post_notice and postSFP deliver the raw body.
	 */
	private static String html2Str(String htmlStr) {
		return StringUtils.htmlStrToTextStr(htmlStr);
	}
}
