/*
 * Turns one notice's JSON text into a model holding its id, title and time; readStatus is a public
 * field that parsing never sets, so callers fill it in.
 */
package cn.com.jalnorio.xlzx.model;

import android.text.TextUtils;

import com.zaldevo.base.model.MCDataModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notice of the site. readStatus is kept on the phone (notice_cache): "0" unread, "1" read;
 * null until the notice is stored.
 */
public class XLNoticeModel extends MCDataModel {
	private String id;
	private String title;
	private String time;
	public String readStatus;

	@Override
	public XLNoticeModel modelWithData(Object data) {
		// data must not be null, because toString() is called on it before any check.
		XLNoticeModel model = null;
		String notice = data.toString();
		// Empty text gives null. Malformed JSON still gives a model, with every field null,
		// because the exception is only printed. A key missing from valid JSON gives "" from
		// optString.
		if (!TextUtils.isEmpty(notice)) {
			model = new XLNoticeModel();
			try {
				JSONObject obj = new JSONObject(notice);
				model.setId(obj.optString("id"));
				model.setTitle(obj.optString("title"));
				model.setTime(obj.optString("time"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
