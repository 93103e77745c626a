/*
 * Static helpers that report app and device facts, all reached through the MoocApplication
 * instance or the Build constants. The version name, version code and package name each fetch a
 * fresh PackageInfo for the app's own package through getPackageInfo and read one field from it.
 * The app label comes from the application info and the device id from TelephonyManager.
 * isAppForeground asks ActivityManager for the running processes, and toString joins the phone,
 * system and app values into one string of braced label-value pairs.
 */
package cn.com.jalnorio.xlzx.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.List;

public class DeviceUtils {
    /**
     * 获取包信息
     */
    public static PackageInfo getPackageInfo() {
        // Looks up the app's own package with flags 0. If the lookup throws NameNotFoundException,
        // the trace is printed and null is returned, and the getters below read their fields
        // straight from that result.
        PackageManager pm = MoocApplication.getInstance().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(MoocApplication.getInstance().getPackageName(),0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo;
    }

    /**
     * 系统信息管理类
     */
    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager)MoocApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * 获取版本号
     */
    public static String getVersionCode() {
        // versionCode is an int and is turned into text so that every getter returns a String; for
        // example, 12 becomes "12".
        return String.valueOf(getPackageInfo().versionCode);
    }

    /**
     * 获取应用包名
     */
    public static String getPackageName() {
        return getPackageInfo().packageName;
    }

    /**
     * 获取系统版本
     */
    public static String getPhoneVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取模型名称
     */
    public static String getPhoneName() {
        return Build.MODEL;
    }

    /**
     * 获取设备id
     */
    public static String getDeviceId() {
        return getTelephonyManager().getDeviceId();
    }

    /**
     * 应用名称
     */
    public static String getAppName() {
        PackageManager pm = MoocApplication.getInstance().getPackageManager();
        ApplicationInfo info = MoocApplication.getInstance().getApplicationInfo();
        return pm.getApplicationLabel(info).toString();
    }

    /**
     * 判断应用程序是否在前台。
     */
    public static boolean isAppForeground (){
        boolean isForeground = false;
        ActivityManager am = (ActivityManager) MoocApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningProInfos = am.getRunningAppProcesses();
        // Only the process whose name equals the package name counts, which is the app's default
        // process, and the loop stops at the first such match. The result is true only if that
        // process's importance is IMPORTANCE_FOREGROUND, so a visible but not foreground process,
        // or no match at all, gives false.
        for (RunningAppProcessInfo proInfo : runningProInfos) {
            if (proInfo.processName.equals(MoocApplication.getInstance().getPackageName())) {
                if (proInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isForeground = true;
                }
                break;
            }
        }
        return isForeground;
    }

    @Override
    public String toString() {
        String result = "";
        result += "{设备名称:"+ getPhoneName() +"}" +
                "{系统版本:"+ getPhoneVersion() +"}" +
                "{设备号:"+ getDeviceId() +"}" +
                "{App应用名称:"+ getAppName() +"}" +
                "{App应用版本:"+ getVersionName() +"}" +
                "{App versionCode:"+ getVersionCode() +"}" +
                "{App packageName:"+ getPackageName() +"}";
        return result;
    }


}
