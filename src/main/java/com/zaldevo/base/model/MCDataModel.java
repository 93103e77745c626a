package com.zaldevo.base.model;

/**
 * Base of every model that a service builds from the server's answer: each subclass reads one
 * element of the answer's list in modelWithData.
 */
public abstract class MCDataModel {

	/**
	 * Builds a new model from one element of the answer (a JSON object or its text).
	 */
	public abstract MCDataModel modelWithData(Object data);

	/**
	 * Identifier of the model; each subclass chooses which field it returns.
	 */
	public abstract String getId();
}
