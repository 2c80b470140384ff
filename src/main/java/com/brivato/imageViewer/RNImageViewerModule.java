/*
 * Opens a full-screen image viewer activity from JavaScript: the passed map is converted to a
 * HashMap, its "images" list and the selected index become intent extras, and the activity is
 * started from the application context.
 */
package com.brivato.imageViewer;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.HashMap;

import com.brivato.ReadableMapUtil;

public class RNImageViewerModule extends ReactContextBaseJavaModule {

  private ReactApplicationContext reactContext;
  public RNImageViewerModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @ReactMethod
  public void launchImageViewer(ReadableMap imagesArrayMap, int selectedIndex, String sourceType, int screenWidth, int screenHeight, Callback setCallback){
    HashMap<String, Object> hashMap = ReadableMapUtil.toHashMap(imagesArrayMap);
    // The map is expected to hold an "images" key whose converted value is a list of strings.
    ArrayList<String> arrayList = (ArrayList<String>) hashMap.get("images");
    try {
      showFullImage(arrayList, selectedIndex);
    }catch (Exception e){

    }
  }


  public void showFullImage(ArrayList<String> imagesList, int selectedIndex){
    Intent mIntent = new Intent(reactContext, ImageViewerView.class);
    // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on a context that is not an
    // Activity; without it Android throws.
    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // These extra keys, "Images" and "selected", are what the launched activity receives, so
    // changing them changes that contract.
    mIntent.putStringArrayListExtra("Images", imagesList);
    mIntent.putExtra("selected", selectedIndex);
    reactContext.startActivity(mIntent);
  }

  @Override
  public String getName() {
    // Return the name of the native module
    return "RNImageViewer";
  }
}
