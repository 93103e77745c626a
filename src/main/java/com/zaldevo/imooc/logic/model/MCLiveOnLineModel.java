/*
 * Parses one live-session entry from JSON and derives the text shown for it: a button label from
 * its status and a time range from its start and end strings. modelWithData returns a new model on
 * each call, even when parsing fails, and never reads itemId from the JSON. The time helpers need
 * startTime and endTime to be non-null strings.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCDataModel;
import com.zaldevo.base.utils.DateUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MCLiveOnLineModel extends MCDataModel {
	private String startTime;
	private String liveLink;
	private String endTime;
	private String itemId;
	private String title;
	private String note;
	private int status;

	@Override
	public MCDataModel modelWithData(Object data) {
		// Only a JSONException is caught, so a null data throws from toString. When the JSON fails
		// to parse, this model is returned with null strings and status 0.
		MCLiveOnLineModel liveOnLineModel = new MCLiveOnLineModel();
		try {
			JSONObject jsonObject = new JSONObject(data.toString());
			liveOnLineModel.setStartTime(jsonObject.optString("startTime"));
			liveOnLineModel.setEndTime(jsonObject.optString("endTime"));
			// optInt gives 0 for a missing or non-numeric status, which getButtonText treats as
			// the replay state.
			liveOnLineModel.setStatus(jsonObject.optInt("status"));

			liveOnLineModel.setLiveLink(jsonObject.optString("liveLink"));
			liveOnLineModel.setTitle(jsonObject.optString("title"));
			liveOnLineModel.setNote(jsonObject.optString("note"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return liveOnLineModel;
	}

	public String getStartTime() {
		return this.startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getItemId() {
		return this.itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLiveLink() {
		return this.liveLink;
	}

	public void setLiveLink(String liveLink) {
		this.liveLink = liveLink;
	}

	@Override
	public String getId() {
		return null;
	}

	/**
	 * Maps status -1 to the not-started text, 0 to the replay text and 1 to the enter-live-room
	 * text. Any other value gets a fallback label.
	 */
	public String getButtonText() {
		return getStatus() == -1 ? "直播未开始哦~" : getStatus() == 0 ? "查看回放回放" : getStatus() == 1 ? "进入直播室"
				: "暂无的状态";
	}

	/**
	 * Uses FORMAT_MM_DD_CN when startTime contains the current year, otherwise
	 * FORMAT_yyyy_MM_DD_CN.
	 */
	public String showTime() {
		return showTime(oneY() ? DateUtil.FORMAT_MM_DD_CN
				: DateUtil.FORMAT_yyyy_MM_DD_CN);
	}

	// Compares the date parts, with the trailing " HH:mm:ss.S" stripped
	public boolean oneDate() {
		// For example, a value ending in " 19:30:00.0" loses that suffix, leaving only the text
		// before the space. A value without that exact suffix is compared whole.
		return startTime.replaceAll("\\s([\\d]{2}:){2}\\d{2}\\.\\d$", "")
				.equals(endTime.replaceAll("\\s([\\d]{2}:){2}\\d{2}\\.\\d$", ""));
	}

	/**
	 * The start is rendered in dateFormat. A dash and the end time in FORMAT_HH_MM_CN are added
	 * only when start and end share a date; otherwise the end is not shown.
	 */
	public String showTime(String dateFormat) {
		return DateUtil.getFormatfromTimeStr(startTime, DateUtil.FORMAT_FULL, dateFormat)
				+ (oneDate() ? "-"
						+ DateUtil.getFormatfromTimeStr(endTime,
								DateUtil.FORMAT_FULL, DateUtil.FORMAT_HH_MM_CN) : "");
	}

	/**
	 * This is a plain substring test of the year from DateUtil.getYear against the raw startTime
	 * text, so those digits match wherever they appear in it.
	 */
	public boolean oneY() {
		return startTime.contains(DateUtil.getYear(new Date()));
	}
}
