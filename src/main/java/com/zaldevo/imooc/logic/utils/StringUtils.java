package com.zaldevo.imooc.logic.utils;

import android.text.TextUtils;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class StringUtils {

	private static final String TAG = "StringUtils";

	/**
	 * True for an http or https address; MCHttpClient sends nothing to any other.
	 */
	public static boolean isNetUrl(String url) {
		return url != null && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"));
	}

	/**
	 * Logs the request as one GET-style line: url?key=value&..., with a password's value hidden,
	 * since MCLog also writes to a file.
	 */
	public static void printRequestInfo(String url, List<? extends NameValuePair> params) {
		StringBuilder builder = new StringBuilder(url);
		for (int i = 0; i < params.size(); i++) {
			String name = params.get(i).getName();
			// Any name containing "password", such as "newpassword", is masked. Values are not
			// encoded, and an empty list logs just the URL.
			builder.append(i == 0 ? "?" : "&").append(name).append("=").append(name.contains("password") ? "***" : params.get(i).getValue());
		}
		MCLog.d(TAG, builder.toString());
	}

	/**
	 * The text of an html answer: scripts, styles and tags removed, entities decoded.
	 */
	public static String htmlStrToTextStr(String htmlStr) {
		if (htmlStr == null) {
			return "";
		}
		// (?is) ignores case and lets . cross lines. \1 pairs each closing tag with its opening
		// one. Script and style bodies go first, so their code is not left behind as text once the
		// tags are stripped.
		String text = htmlStr.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("(?s)<[^>]*>", "");
		// &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim();
	}

	/**
	 * Adds the user's token to an address of the cloud storage that has none.
	 */
	public static String wrapUrlWithToken(String url) {
		// Any URL that already has token= is returned unchanged.
		if (url.contains("token=")) {
			return url;
		}
		String token = MCNetwork.getMCNetworkConfig().getToken(MoocApplication.getInstance(), url);
		// The token is joined with & if the URL has a query, otherwise with ?.
		return url + (url.contains("?") ? "&" : "?") + "token=" + encodeUrl(token);
	}

	/**
	 * Percent-encodes the characters of an address that may not stand in one (spaces, Chinese
	 * names), leaving its reserved characters as they are.
	 */
	public static String encodeUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Control characters, the space and everything past ASCII are encoded one char at a
			// time. A Chinese character becomes three %XX groups, and a space becomes %20 rather
			// than URLEncoder's +.
			if (c <= ' ' || c >= 0x7f) {
				try {
					builder.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
				} catch (UnsupportedEncodingException e) {
					builder.append(c);
				}
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * The drawable of that name (menu icons are named in data), 0 if there is none.
	 */
	public static int getResId(String name) {
		try {
			// The field is looked up by reflection, so a name with no drawable falls to the catch
			// and gives 0.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
