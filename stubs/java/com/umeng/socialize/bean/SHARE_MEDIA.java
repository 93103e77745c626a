/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA: the platforms that the
 * app offers in its share panel.
 */
package com.umeng.socialize.bean;

/**
 * Only these five platforms are defined here, unlike the SDK's enum, which lists many more.
 */
public enum SHARE_MEDIA {
	SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
