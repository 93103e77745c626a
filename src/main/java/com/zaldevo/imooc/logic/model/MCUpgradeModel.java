/*
 * The result of an upgrade check, read from one JSON object. It carries the server's version, the
 * package URL, the release notes and a force flag; the caller sets type afterwards.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.define.MCBaseDefine.MCUpgradeType;
import com.zaldevo.base.model.MCDataModel;

import org.json.JSONObject;

/**
 * 升级检查的结果：服务器上的版本、安装包地址、更新说明和是否强制；type由调用方比较版本后设定
 */
public class MCUpgradeModel extends MCDataModel {
	private String appVersion;
	private String url;
	private String content;
	private int enforeUpdate;
	/**
	 * modelWithData never sets this field; it stays null until setType is called.
	 */
	private MCUpgradeType type;

	/**
	 * 空数据返回null
	 */
	@Override
	public MCUpgradeModel modelWithData(Object data) {
		MCUpgradeModel model = null;
		if (data != null && data.toString().length() > 0) {
			model = new MCUpgradeModel();
			try {
				JSONObject object = new JSONObject(data.toString());
				// optString without a fallback turns a missing key into "" rather than null,
				// unlike the course and section models.
				model.appVersion = object.optString("appVersion");
				model.url = object.optString("url");
				model.content = object.optString("content");
				// 0 when the key is missing.
				model.enforeUpdate = object.optInt("enforeUpdate");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	@Override
	public String getId() {
		// An upgrade result has no identifier, so this is always null.
		return null;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}

	public int getEnforeUpdate() {
		return enforeUpdate;
	}

	public MCUpgradeType getType() {
		return type;
	}

	public void setType(MCUpgradeType type) {
		this.type = type;
	}
}
