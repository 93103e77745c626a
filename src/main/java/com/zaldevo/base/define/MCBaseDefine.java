/*
 * Shared enums for download kinds, media kinds, upgrade need, gender and user type.
 */
package com.zaldevo.base.define;

public class MCBaseDefine {

	/**
	 * MC_SFP_AND_VIDEO_TYPE makes MCDownloadQueue.getDownloadingSize count both kinds together.
	 */
	public enum MCDownloadNodeType {
		MC_SFP_TYPE,
		MC_VIDEO_TYPE,
		MC_SFP_AND_VIDEO_TYPE
	}

	public enum MCMediaType {
		MC_COURSEWARE_TYPE,
		MC_VIDEO_TYPE,
		MC_LINK_TYPE,
		MC_PROGRAMME_TYPE,
		MC_DOC_TYPE,
		MC_RESOURCE_TYPE,
		MC_HOMEWORK_TYPE,
		MC_EVALUATION_TYPE,
		MC_TOPIC_TYPE,
		MC_LIVE_TYPE
	}

	public enum MCUpgradeType {
		MC_UPGRADE_TYPE_NO_UPGRADE,
		MC_UPGRADE_TYPE_NEED_UPGRADE,
		MC_UPGRADE_TYPE_MUST_UPGRADE
	}

	public enum MCGender {
		MC_GENDER_UNKNOWN,
		MC_GENDER_MALE,
		MC_GENDER_FEMALE
	}

	public enum MCUserType {
		MC_USER_TYPE_NORMAL,
		MC_USER_TYPE_TEACHER
	}
}
