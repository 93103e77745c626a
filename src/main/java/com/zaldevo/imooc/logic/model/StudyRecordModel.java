/*
 * Represents one study record parsed from JSON, carrying start and end time text, a duration, a
 * type and two numeric indexes. modelWithData builds a new instance from its argument's string
 * form and leaves the receiver untouched. getId always returns null.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCDataModel;

import java.io.Serializable;

import org.json.JSONObject;

public class StudyRecordModel extends MCDataModel implements Serializable{
	/**
	 * The parser does not read these, so a model from modelWithData has both indexes at 0; they
	 * appear only in toString.
	 */
	public long startIndex;
	public long endIndex;
	private String startTime;
	private String endTime;
	private int timeLong;
	private String type;
	
	@Override
	public String getId() {
		return null;
	}

	@Override
	public StudyRecordModel modelWithData(Object data) {
		String dataString = data.toString();
		StudyRecordModel model = null;
		if (dataString != null && dataString.length() > 0) {
			model = new StudyRecordModel();
			try {
				JSONObject json = new JSONObject(dataString);
				if(json.has("startTime")){
					model.setStartTime(json.optString("startTime"));
				}
				if(json.has("endTime")){
					model.setEndTime(json.optString("endTime"));
				}
				if(json.has("type")){
					model.setType(json.optString("type"));
				}
				if(json.has("timeLong")){
					// optInt gives 0 when the value is not a number, so a bad timeLong does not
					// fail the parse.
					model.setTimeLong(json.optInt("timeLong"));
				}
			} catch (Exception e) {
				// Unlike the user parser, any failure discards the partial result and returns
				// null, as an empty input string also does.
				e.printStackTrace();
				model = null;
			}
		}
		return model;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getTimeLong() {
		return timeLong;
	}

	public void setTimeLong(int timeLong) {
		this.timeLong = timeLong;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "StudyRecordModel{" +
				"startTime='" + startTime + '\'' +
				", endTime='" + endTime + '\'' +
				", timeLong=" + timeLong +
				", type='" + type + '\'' +
				", startIndex=" + startIndex +
				", endIndex=" + endIndex +
				'}';
	}
}
