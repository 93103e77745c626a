/*
 * Tests MCHttpClient's cookie capture and multipart upload, and MCNetwork's upload calls without a
 * network. The cookie test gives saveCookies a response with two Set-Cookie headers and reads the
 * static Const.COOKIE_VALUE. The upload test runs a JDK HttpServer on a free loopback port, stores
 * a login token, and inspects the raw body the handler captured. The offline test has no assertion
 * and passes if none of the three upload calls throws.
 */
package com.zaldevo.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.utils.Const;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session cookies of an answer, an upload's form fields, and an upload made offline. */
@RunWith(RobolectricTestRunner.class)
public class MCHttpClientTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void everyCookieOfAnAnswerIsSentAgain() {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.addHeader("Set-Cookie", "JSESSIONID=s1; Path=/");
		response.addHeader("Set-Cookie", "UC00OOIIll11=u1; Path=/");
		MCHttpClient.saveCookies(response);
		// Both cookies must appear with their values, so a second Set-Cookie header must not
		// replace the first.
		assertTrue(Const.COOKIE_VALUE, Const.COOKIE_VALUE.contains("JSESSIONID=s1") && Const.COOKIE_VALUE.contains("UC00OOIIll11=u1"));
	}

	@Test
	public void uploadSendsTheLoginTokenOnceAndTextAsUtf8() throws Exception {
		final String[] body = { null };
		// Port 0 lets the system choose a free port, read back below for the request address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			body[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Length 2 matches the two bytes of "ok", which the upload call must return.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		server.start();
		try {
			// The upload takes the token from the user info defaults and adds it as a form field.
			MCUserDefaults.getUserDefaults(context, Contants.USERINFO_FILE).putString(MCSaveData.LOGIN_TOKEN, "t1");
			MCBaseRequest request = new MCBaseRequest();
			request.requestUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile/upload.action";
			request.requestParams = new HashMap<String, String>();
			request.requestParams.put("content", "课堂笔记");
			assertEquals("ok", MCHttpClient.getResponseFromHttpOfUpload(request, MCNetwork.getMCNetworkConfig(), context));
		} finally {
			// The server is stopped even if the call or its assertion fails.
			server.stop(0);
		}
		assertTrue(body[0], body[0].contains("课堂笔记"));
		// Splitting on the field name gives two parts only if the token field occurs exactly once.
		assertEquals(body[0], 2, body[0].split("name=\"token\"").length);
		// Multipart layout: the part header, a blank line of CRLF CRLF, then the value t1 and
		// CRLF.
		assertTrue(body[0], body[0].contains("name=\"token\"\r\n\r\nt1\r\n"));
	}

	@Test
	public void offlineUploadWithoutListenerIsDropped() {
		// A null active network means offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MCBaseRequest request = new MCBaseRequest();
		request.requestUrl = "http://learn.site.example/mobile/upload.action";
		MCNetwork.upload(request, context);
		MCNetwork.upload(request);
		// The third form passes a null listener along with the request.
		MCNetwork.upload(null, context, request);
	}
}
