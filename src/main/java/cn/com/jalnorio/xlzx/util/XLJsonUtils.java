/*
 * Keeps one shared XLJsonUtils in a public static field, created on the first getInstance call.
 */
package cn.com.jalnorio.xlzx.util;

public class XLJsonUtils {

    public static XLJsonUtils jsonUtils;

    public XLJsonUtils getInstance() {
        if (jsonUtils == null) {
            jsonUtils = new XLJsonUtils();
        }
        return jsonUtils;
    }

}
