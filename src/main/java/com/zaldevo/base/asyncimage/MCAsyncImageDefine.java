package com.zaldevo.base.asyncimage;

/**
 * Kinds of picture that the image loader makes.
 */
public class MCAsyncImageDefine {

	/**
	 * A null ImageType means no shaping; the loader checks only CICLE_IMAGE.
	 */
	public enum ImageType {
		/** Cut to a circle. */
		CICLE_IMAGE
	}
}
