/*
 * Callback with a single method receiving one long time position.
 */
package com.jalnorio.media;

public interface SFPTimeInterface {
	public void getSFPTimeTotal(long timePosition);
}
