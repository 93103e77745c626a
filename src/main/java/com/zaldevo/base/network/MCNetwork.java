/*
 * Static gateway between callers and MCHttpClient. Each request method first checks connectivity
 * through ConnectivityManager and forwards the request, with the shared static config and a
 * Context, only when a network is available. When offline it skips the call and, if the request
 * has a listener, hands it an MC_RESULT_CODE_NETWORK_FAILURE result instead, so offline callers
 * learn of the failure through that listener. The config is whatever setMCNetworkConfig last
 * stored and is null until that is called. currentNetwork separately classifies the link as wifi,
 * mobile or none.
 */
package com.zaldevo.base.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

public class MCNetwork {

  private static MCNetwokConfigInteface config;
  private static String TAG = "MCNetwork";
  /**
   * True only when an active network exists and reports isAvailable; any exception, such as from a
   * null context, leaves the result false.
   */
  public static boolean checkedNetwork(Context mContext){
    boolean checked = false;
    try{
      ConnectivityManager manager_net = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo net_info = manager_net.getActiveNetworkInfo();

      if(null != net_info){
        checked = net_info.isAvailable();
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return checked;
  }
  
  @Deprecated
  public static boolean checkDeepNetwork(){
    return true;
  }
  
  
  /**
   * Wifi is checked before mobile, so a device with both connected reports WIFI; any other
   * available active network counts as WWAN.
   */
  public static MCNetworkDefine.MCNetworkStatus currentNetwork(Context mContext){
    MCNetworkDefine.MCNetworkStatus currentNetWorkStatus = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE;
    try{
      ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info_wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      NetworkInfo info_mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      if(null != info_wifi && info_wifi.isConnectedOrConnecting()){
        //此时是wifi网络
        currentNetWorkStatus = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI;
      }else if(null != info_mobile && info_mobile.isConnectedOrConnecting()){
        //此时是移动网络
        currentNetWorkStatus = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
      }else if(manager.getActiveNetworkInfo().isAvailable()){
        //其他可用网络按移动网络处理
        currentNetWorkStatus = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
      }else{
        //此时网络不可用
        currentNetWorkStatus = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE;
      }
    }catch(Exception e){
      // getActiveNetworkInfo returns null when there is no default network, and the resulting
      // exception lands here, leaving the status NONE.
      e.printStackTrace();
    }

    return currentNetWorkStatus;
  }


  /**
   * May return null if setMCNetworkConfig has not been called.
   */
  public static MCNetwokConfigInteface getMCNetworkConfig(){
    return MCNetwork.config;
  }

  public static void setMCNetworkConfig(MCNetwokConfigInteface config){
    MCNetwork.config = config;
  }

  public static void post(MCBaseRequest baseRequest){
      // Uses the application instance as Context, so it can be called without one.
      post(baseRequest, MoocApplication.getInstance());
  }

  public static void post(MCBaseRequest baseRequest, Context context){
    if(checkedNetwork(context)){
      // The config is passed as stored, with no null check here.
      MCHttpClient.post(baseRequest, config, context);
    }else{
      // With no listener, an offline request is dropped without any notice.
      if(null != baseRequest.listener){
        baseRequest.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE, "MC_RESULT_CODE_NETWORK_FAILURE"), "MC_RESULT_CODE_NETWORK_FAILURE");
      }
    }
  }

    public static void post_notice(MCBaseRequest baseRequest,Context context){
        if(checkedNetwork(context)){
            MCHttpClient.post_notice(baseRequest, config, context);
        }else{
            if(null != baseRequest.listener){
                baseRequest.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE, "MC_RESULT_CODE_NETWORK_FAILURE"), "MC_RESULT_CODE_NETWORK_FAILURE");
            }
        }
    }

  /**
   * The token is passed straight through to MCHttpClient.postSFP.
   */
  public static void postSFP(String token,MCBaseRequest baseRequest,Context context){
    if(checkedNetwork(context)){
      MCHttpClient.postSFP(token,baseRequest, config, context);
    }else{
      if(null != baseRequest.listener){
        baseRequest.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE, "MC_RESULT_CODE_NETWORK_FAILURE"), "MC_RESULT_CODE_NETWORK_FAILURE");
      }
    }
  }
  
  public static void get(MCBaseRequest baseRequest, Context context){
      if (checkedNetwork(context)) {
        MCHttpClient.get(baseRequest, config, context);
    } else {
      if (null != baseRequest.listener) {
        baseRequest.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE,
            "MC_RESULT_CODE_NETWORK_FAILURE"), "MC_RESULT_CODE_NETWORK_FAILURE");
      }
    }
  }
  
  /**
   * Returns "" both when offline and when the request throws, so an empty result cannot be told
   * apart from an empty response body. Unlike the other methods, it never calls the listener.
   */
  public static String getWithSynchronous(MCBaseRequest baseRequest, Context context) {
    String response = "";
    if (checkedNetwork(context)) {
      try {
        response = MCHttpClient.getResponseOfGetMethod(baseRequest, config, context);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return response;
  }

  public static void upload(MCBaseRequest baseRequest, Context context){
    if(checkedNetwork(context)){
        MCHttpClient.upload(baseRequest, config, context);
    }else if(null != baseRequest.listener){
      baseRequest.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE, "MC_RESULT_CODE_NETWORK_FAILURE"), "MC_RESULT_CODE_NETWORK_FAILURE");
    }
  }
  /**
   * Same as the Context overload, but uses the application instance for both the check and the
   * upload.
   */
  public static void upload(MCBaseRequest baseRequest){
      if(checkedNetwork(MoocApplication.getInstance())){
          MCHttpClient.upload(baseRequest, config, MoocApplication.getInstance());
      }else if(null != baseRequest.listener){
          baseRequest.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE, "MC_RESULT_CODE_NETWORK_FAILURE"), "MC_RESULT_CODE_NETWORK_FAILURE");
      }
  }


    public static void upload(Bitmap bitmap,Context context,MCBaseRequest baseRequest){
        String message = null;
        if(!checkedNetwork(context) && null != baseRequest.listener){
        baseRequest.listener.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE, message), message);
    }
}
}
