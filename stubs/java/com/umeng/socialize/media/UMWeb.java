/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMWeb: a web page to share, with
 * its title and thumbnail.
 */
package com.umeng.socialize.media;

public class UMWeb {

	public final String url;
	public String title;
	public UMImage thumb;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}
}
