/*
 * Routes log output and a debug text broadcast through one package-level switch.
 */
package com.dalrilor.bibinotes.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 自定义日志打印
 */
public class DebugUtil {

  /**
   * This flag is separate from Constants.isdebug, and it is the only check in the four methods.
   */
  static boolean isshowdebug=true;

  public static void showInfo(String TAG,String mess){
    if(isshowdebug)
    Log.d(TAG,mess);
  }

  public static void showError(String TAG,String mess){
    if(isshowdebug)
    Log.e(TAG,mess);
  }

  public static void showError(String TAG,String mess, Exception e){
    if(isshowdebug)
    Log.e(TAG,mess, e);
  }

  /**
   * Receivers must register for the action ACTION_TEXT_DATA and read the message from the extra
   * reciesdata.
   */
  public static void sendText(Context context, String msg) {
     if(isshowdebug){
      Intent intent=new Intent("ACTION_TEXT_DATA");
      intent.putExtra("reciesdata",msg);
      context.sendBroadcast(intent);
    }
  }
}
