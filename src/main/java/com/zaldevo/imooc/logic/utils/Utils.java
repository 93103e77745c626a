/*
 * Static helpers for parsing numbers, converting dp to pixels, building a network-unavailable
 * dialog, guarding against repeated clicks within one second, and starting dial or mail intents
 * from encoded URLs. Several methods ignore their arguments and return fixed values (0, null,
 * true, false) or have empty bodies.
 */
package com.zaldevo.imooc.logic.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.model.MCUserModel;
import com.zaldevo.imooc.ui.view.ExitDailogView;

import java.net.URLDecoder;
import java.util.List;

public class Utils {
	private static long lastClickTime;
    
	/**
	 * String类型转换为Long类型
	 * @return
	 */
	public static long stringToLong(String numberStr) {
		// Long.valueOf throws NumberFormatException for both null and non-numeric text, so either
		// case returns 0 without logging.
		long ret = 0;
		try {
			ret = Long.valueOf(numberStr);
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * String类型转换为int类型
	 * @return
	 */
	public static int stringToInt(String numberStr){
		int ret = 0;
		try{
			// Same rule as stringToLong: null or bad input gives 0, but here the stack trace is
			// printed.
			ret = Integer.parseInt(numberStr);
		}catch(NumberFormatException ne){
			ne.printStackTrace();
		}
		return ret;
	}
	
	public static float readPictureDegree(String filepath) {
		return 0;
		
	}
	
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	
	public static void showOrHideImage(final Context mContext , View view , MCUserModel user){
		
		
	}
	
	public static Object getExpressionString(Context mContext,String content,
			String spannableString, int scaleWidth) {
		return null;
	}
	
	/**
	 * 显示网络不可用的提示对话框
	 */
	public static void showAlertDialog(Context context) {
		// The listener callbacks are empty, and the cancel button and divider are hidden, leaving
		// a single confirm button.
		ExitDailogView exitView = new ExitDailogView(context,
				R.layout.normal_exit_dialog);
		exitView.setIExitListener(new ExitDailogView.IExitListener() {
			@Override
			public void exit() {
			}

			@Override
			public void cancel() {
			}

			@Override
			public void runback() {
			}

		});
		exitView.setTitle(context.getResources().getString(R.string.alert_title_label));
		exitView.setContent(context.getResources().getString(R.string.wifi_not_use_alert));
		exitView.setSubmmitButtonName(context.getResources().getString(R.string.yes_label));
		exitView.showCancelButton(false);
		exitView.showDivieLine(false);
	}
	
	/**
	 * 判断日期是否是否是一天
	 * 
	 * @param day
	 * @return
	 */
	public static boolean isSameToday(String day) {
		return false;
	}
	
	/**
	 * 判断当前用户是否已经存在了
	 * @return
	 */
	public static boolean checkUserExist(Context mContext ,String id){
		return true;
	}
	
	/**
	 * 获取所有的用户信息用来比较网课是否已经下载
	 * @return
	 */
	public static List getAllUserUid(Context context){
		return null;
	}
	
	/** 
	 * 防止连续点击 
	 */  
   public static boolean isFastDoubleClick() {  
           long time = System.currentTimeMillis();    
           long timeD = time - lastClickTime;    
           // A click within 1000 ms of the last accepted one returns true and leaves lastClickTime
           // unchanged, so a burst is timed from its first click: accepted at 0, a click at 600 is
           // rejected and one at 1100 is accepted. A zero or negative gap counts as a new click.
           if ( 0 < timeD && timeD < 1000) {     
                   return true;    
           }    
           lastClickTime = time;   
           return false;  
   }
   
   
   public static void callPhone(Context context,String url){
	   try {

		   String realUrl = URLDecoder.decode(url,"utf-8");

		   // The number is the decoded text after the first marker; without a marker, str[1]
		   // throws, and that exception, like a SecurityException from ACTION_CALL, is caught and
		   // printed.
		   String[] str = realUrl.split("打电话");

		   Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
		   +str[1]));  
		   context.startActivity(intent);   
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
   }
   
   public static void sendEmail(Context context, String url){
	   try{
		   String realUrl = URLDecoder.decode(url, "utf-8");
		   // The address is the decoded text after the first marker, used as the mailto target; a
		   // missing marker throws and is caught like any other failure.
		   String[] str = realUrl.split("发邮件");
		   Uri uri = Uri.parse("mailto:"+str[1]);  
		   Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
		   context.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
	   }catch(Exception e){
		   e.printStackTrace();
		}
   }

}
