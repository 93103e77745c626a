/*
 * Parses a logged-in user's JSON into identity fields, tokens and an embedded XLSiteModel; getId
 * exposes loginId as the model's identifier.
 */
package cn.com.jalnorio.xlzx.model;

import com.zaldevo.base.model.MCDataModel;

import java.io.Serializable;

import org.json.JSONObject;

public class XLUserModel extends MCDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String nickName;
	public String photo;
	public String loginToken;
	public String loginId;
	public XLSiteModel siteModel;
	public String loginType;

    public String unTyxlLoginToken;


    @SuppressWarnings("unchecked")
	@Override
	public MCDataModel modelWithData(Object data) {
		XLUserModel userModel = null;
		String user = data.toString();
		if (user != null && user.length() > 0) {
			userModel = new XLUserModel();
			try {
				JSONObject ja = new JSONObject(user);
				userModel.loginId = ja.optString("loginId");
				// A blank nickname falls back to the login id: nickName "  " with loginId "u01"
				// gives "u01".
				userModel.nickName = (ja.optString("nickName").trim().equals("")) ? userModel.loginId : ja.optString("nickName");
				userModel.photo = ja.optString("photo");
				userModel.loginType = ja.optString("loginType");
				userModel.loginToken = ja.optString("loginToken");
                userModel.unTyxlLoginToken = ja.optString("unTyxlLoginToken");
				XLSiteModel siteModel = new XLSiteModel();
				// optString returns the nested site object as JSON text, which XLSiteModel then
				// parses; a missing "site" key gives an empty string, so siteModel ends up null.
				userModel.siteModel = (XLSiteModel) siteModel.modelWithData(ja.optString("site"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userModel;
	}

	@Override
	public String getId() {
		return this.loginId;
	}
}
