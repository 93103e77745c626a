/*
 * Represents a user account and builds one from a JSON payload. modelWithData turns its argument's
 * string form into a new instance and leaves the receiver untouched, mapping the is_v code through
 * convertIntToType. The other members are plain accessors. The parser does not fill the gender
 * enum field; it stores the raw gender text in sex instead.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.define.MCBaseDefine.MCGender;
import com.zaldevo.base.define.MCBaseDefine.MCUserType;
import com.zaldevo.base.model.MCDataModel;

import java.io.Serializable;

import org.json.JSONObject;

public class MCUserModel extends MCDataModel implements Serializable {

	private int companyId;
	private String desc;
	private MCGender gender;
	private String id;
	private String imageUrl;
	private String nickname;
	private String mobile;
	private String sign;
	private String qq;
	private String trueName;
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	private MCUserType type;
	private String loginType;
	private String emile;
	private String sex;
	private String loginToken;
	
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getTrueName() {
		return trueName;
	}
	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getEmile() {
		return emile;
	}
	public void setEmile(String emile) {
		this.emile = emile;
	}
	public String getLoginType() {
		return loginType;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	public String getLoginToken() {
		return loginToken;
	}
	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	/**
	 * Only 1 and 2 map to male and female; 0, 3 and any other number, negatives included, give
	 * unknown.
	 */
	MCGender convertIntToGender(int gender) {
		MCGender g;
		if (gender == 0) {
			g = MCGender.MC_GENDER_UNKNOWN;
		}else if (gender == 1) {
			g = MCGender.MC_GENDER_MALE;
		}else if (gender == 2) {
			g = MCGender.MC_GENDER_FEMALE;
		}else if (gender == 3){
			g = MCGender.MC_GENDER_UNKNOWN;
		}else{
			g = MCGender.MC_GENDER_UNKNOWN;
		}
		return g;
	}

	/**
	 * Only 1 gives teacher; 0 and every other value fall back to normal.
	 */
	MCUserType convertIntToType(int type) {
		MCUserType t;
		if (type == 0) {
			t = MCUserType.MC_USER_TYPE_NORMAL;
		} else if (type == 1) {
			t = MCUserType.MC_USER_TYPE_TEACHER;
		} else {
			t = MCUserType.MC_USER_TYPE_NORMAL;
		}

		return t;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getSign() {
		return sign;
	}
	
	public int getCompanyId() {
		return companyId;
	}

	public String getDesc() {
		return desc;
	}

	public MCGender getGender() {
		return gender;
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public MCUserType getType() {
		return type;
	}

	/**
	 * dict must be non-null, because its toString is called first; an empty string returns null.
	 * Each key is copied only when present, except photo, which optString sets to an empty string
	 * when missing. A parse or type error is caught after the fields read so far are set, so the
	 * caller gets a partly filled model rather than null, and later keys such as is_v are skipped.
	 */
	public MCUserModel modelWithData(Object dict) {
		String dataString = dict.toString();
		MCUserModel model = null;
		if (dataString != null && dataString.length() > 0) {
			model = new MCUserModel();
			try {
				JSONObject json = new JSONObject(dataString);
				if(json.has("sign")){
					model.setSign(json.optString("sign"));
				}
				if (json.has("loginId")) {
					model.setId(json.getString("loginId"));
				}
				if (json.has("trueName")) {
					model.setTrueName(json.getString("trueName"));
				}
				if (json.has("mobile")) {
					// A mobile given as the text "null" is stored as an empty string; this check
					// does not trim.
					model.setMobile(json.getString("mobile").equals("null")?"":json.getString("mobile"));
				}
				if (json.has("qq")) {
					model.setQq(json.getString("qq"));
				}
				if (json.has("nickName")) {
					// loginId is read before this line so that a blank nickname can fall back to
					// the id; without loginId the fallback is null. For example, a nickName of "
					// " with loginId "u1" gives "u1".
					model.setNickname( json.getString("nickName").trim().equals("")?model.getId():json.getString("nickName"));
				}
				if (json.has("email")) {
					// Only the exact text "null", after trimming, is swapped for a fixed
					// placeholder; any other value is kept untrimmed.
					model.setEmile( json.getString("email").trim().equals("null")?"未绑定邮箱":json.getString("email"));
				}
				model.setImageUrl(json.optString("photo"));
				if (json.has("company_id")) {
					model.setCompanyId(json.getInt("company_id"));
				}
				if (json.has("gender")) {
					// The gender text "null" becomes a fixed default text; other values, numeric
					// codes included, are kept as text and not converted.
					model.setSex(json.getString("gender").trim().equals("null")?"男":json.getString("gender"));
				}
				
				if (json.has("is_v")) {
					int type = json.getInt("is_v");
					model.setType(this.convertIntToType(type));
				} else {
					model.setType(MCUserType.MC_USER_TYPE_NORMAL);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return model;
	}

	@Override
	public String toString() {
		return "MCUserModel [companyId=" + companyId + ", desc=" + desc
				+ ", gender=" + gender + ", id=" + id + ", imageUrl="
				+ imageUrl + ", nickname=" + nickname + ", loginType="
				+ loginType + ", emile=" + emile + ", sex=" + sex
				+ ", loginToken=" + loginToken + ", type=" + type + "]";
	}
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setGender(MCGender gender) {
		this.gender = gender;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setType(MCUserType type) {
		this.type = type;
	}
}
