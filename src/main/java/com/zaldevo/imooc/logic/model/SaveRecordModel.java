/*
 * Holds a start and end index passed to the constructor; serializable, both fields public and
 * writable.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

public class SaveRecordModel implements Serializable {
	public long startIndex;
	public long endIndex;
	public SaveRecordModel(long startIndex,long endIndex){
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}
}
