package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * One job of a user's profile (MCFullUserModel.jobs); nothing reads its fields.
 */
public class MCJobModel implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
}
