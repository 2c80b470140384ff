/*
 * Opens a live-chat activity from JavaScript: the props map is converted to a HashMap, four values
 * are copied as strings into intent extras under the public constant keys, the activity is started
 * in a new task, and the promise resolves true once the start request is made.
 */
package com.brivato.livechat;

import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.HashMap;

import com.brivato.ReadableMapUtil;

@Instrumented
public class RNLiveChatModule extends ReactContextBaseJavaModule {

  private ReactApplicationContext reactContext;
  /**
   * Public key names for the intent extras, so code reading the extras can use the same constants.
   */
  public static final String CUST_EMAIL = "CUST_EMAIL";
  public static final String CUST_NAME = "CUST_NAME";
  public static final String LIVE_CHAT_ID = "LIVE_CHAT_ID";
  public static final String GROUP_ID = "GROUP_ID";
  public RNLiveChatModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @ReactMethod
  public void launchLiveChat(ReadableMap liveChatPropsMap, Promise promise){
    HashMap<String, Object> hashMap = ReadableMapUtil.toHashMap(liveChatPropsMap);
    LogInstrumentation.v("RNLiveCHat", liveChatPropsMap.toString());
    Intent mIntent = new Intent(reactContext, LmsLiveChatView.class);
    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // licenseId, groupId, name and email are all required: toString on an absent entry throws a
    // NullPointerException before the activity starts.
    mIntent.putExtra(LIVE_CHAT_ID, hashMap.get("licenseId").toString());
    mIntent.putExtra(GROUP_ID, hashMap.get("groupId").toString());
    mIntent.putExtra(CUST_NAME,  hashMap.get("name").toString());
    mIntent.putExtra(CUST_EMAIL, hashMap.get("email").toString());
    reactContext.startActivity(mIntent);
    // Resolving true only means the activity start was requested, not that the chat has loaded.
    promise.resolve(true);
  }

  @Override
  public String getName() {
    // Return the name of the native module
    return "RNLiveChat";
  }
}
