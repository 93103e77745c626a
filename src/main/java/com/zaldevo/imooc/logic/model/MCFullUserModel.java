/*
 * Parses a user JSON response into a full user record that extends MCUserModel with contact,
 * profile and update-tracking fields. modelWithData fills the object that getInit returns. That
 * object is either the one stored in fullUserModel or a new one, so storing fullUserModel first
 * makes parsing update that shared object in place. Only the id, nickname, login type, login
 * token, head photo and update flag come from the JSON. The other fields change only through their
 * setters.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.imooc.logic.contants.Contants;

import java.util.List;

import org.json.JSONObject;

public class MCFullUserModel extends MCUserModel{
	private static final long serialVersionUID = 1L;
	private String phoneNumber;
	private MCFullUserModel fullUserModel;

	/**
	 * Returns the stored fullUserModel when one has been set, otherwise a new instance. The new
	 * instance is not stored, so repeated calls with nothing set give different objects.
	 */
	public MCFullUserModel getInit() {
		return fullUserModel == null ? new MCFullUserModel() : fullUserModel;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public String getPhoneNumber(){
		return phoneNumber;
	}
	
	private String about;
	/*
	 * 个人简介
	 */
	
	private String baseInfoLastUpdateTime;
	
	private String city;
	/*
	 * 	所在城市
	 */
	
	private String email;
	/*
	 * 	邮箱
	 */
	
	private int exist;
	
	private boolean is_friend;
	/*
	 *  是否为好友
	 */
	
	private String job;
	/*
	 * 职位
	 */
	
	private String loginChannel;
	/*
	 * 登陆渠道
	 */
	
	private List<MCJobModel> jobs;
	
	private String mark;
	
	private String pwdLastUpdateTime;
	/*
	 * 密码最后更新时间
	 */
	
	private int updateFlag = Contants.DEFAULT_UPDATE;
	
	public String getAbout() {
		return about;
	}

	public String getBaseInfoLastUpdateTime() {
		return baseInfoLastUpdateTime;
	}

	public String getCity() {
		return city;
	}

	public String getEmail() {
		return email;
	}

	public List<MCJobModel> getJobs() {
		return this.jobs;
	}
	
	public void setJobs(List<MCJobModel> jobs) {
		this.jobs = jobs;
	}

	public int getExist() {
		return exist;
	}

	public boolean getIs_friend() {
		return is_friend;
	}

	public String getJob() {
		return job;
	}

	public String getLoginChannel() {
		return loginChannel;
	}

	public String getMark() {
		return mark;
	}

	public String getPwdLastUpdateTime() {
		return pwdLastUpdateTime;
	}

	@Override
	public MCFullUserModel modelWithData(Object data) {
		MCFullUserModel userModel = null;
		// data must not be null, because toString is called before any check and outside the try
		// block.
		String dataString = data.toString();
		if (dataString != null && dataString.length() > 0) {
			userModel = getInit();
			try {
				JSONObject jsonObj = new JSONObject(dataString);
				// Any other has_update value, or no key at all, leaves the flag as it was. On a
				// reused fullUserModel that can be a NO_UPDATE left by an earlier parse.
				if (jsonObj.has("has_update") && jsonObj.getInt("has_update") == 0) {
					userModel.setUpdateFlag(Contants.NO_UPDATE);
				}
				
				// isNull is true for both a missing key and a JSON null, so these guarded fields
				// keep their previous values when the key is absent or null. This matters when
				// getInit hands back a reused object.
				if (!jsonObj.isNull("userID")) {
					userModel.setId(jsonObj.getString("userID"));
				}
				if (!jsonObj.isNull("nickName")) {
					userModel.setNickname(jsonObj.getString("nickName"));
				}
				// optString yields an empty string for a missing key, so the login type and token
				// are always overwritten, unlike the guarded fields.
				userModel.setLoginType(jsonObj.optString("loginType"));
				userModel.setLoginToken(jsonObj.optString("loginToken"));
				if (!jsonObj.isNull("headphotoURL")) {
					userModel.setImageUrl(jsonObj.getString("headphotoURL"));
				}
			} catch (Exception e) {
				// A parse or type error, such as a non-numeric has_update, stops filling partway
				// through, and the partly filled model is still returned.
				e.printStackTrace();
			}
		}
		
		return userModel;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public void setBaseInfoLastUpdateTime(String baseInfoLastUpdateTime) {
		this.baseInfoLastUpdateTime = baseInfoLastUpdateTime;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setExist(int exist) {
		this.exist = exist;
	}

	public void setIs_friend(boolean is_friend) {
		this.is_friend = is_friend;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setLoginChannel(String loginChannel) {
		this.loginChannel = loginChannel;
	}


	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setPwdLastUpdateTime(String pwdLastUpdateTime) {
		this.pwdLastUpdateTime = pwdLastUpdateTime;
	}
	
	/**
	 * Starts at Contants.DEFAULT_UPDATE. modelWithData changes it only to Contants.NO_UPDATE, when
	 * has_update is 0.
	 */
	public int getUpdateFlag() {
		return updateFlag;
	}
	
	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}
	
	public MCFullUserModel getFullUserModel() {
		return fullUserModel;
	}
	
	public void setFullUserModel(MCFullUserModel fullUserModel) {
		this.fullUserModel = fullUserModel;
	}
}
