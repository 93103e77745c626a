/*
 * Callback with three methods, each receiving one long time value.
 */
package com.jalnorio.media;

public interface MCTimeInterface {
	public void getTimeTotal(long timeTotal);
	public void getSFPTimeTotal(long timePosition);
	public void getJsonTimeTotal(long timePosition);
}
