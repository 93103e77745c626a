/*
 * Holds the custom JPush message permission name as a string constant.
 */
package cn.com.jalnorio.xlzx;

public final class Manifest {

	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "cn.com.jalnorio.xnkj.permission.JPUSH_MESSAGE";
	}
}
