/*
 * Performs HTTP requests natively for JavaScript: call() reads method, body, headers, redirect and
 * debug options from the config map, builds a fresh OkHttp client and request, and enqueues it.
 * The callback resolves the promise with the map from successResponse or rejects with
 * "Native_Api_Error". Every call builds its own client, so no connections or cookies are shared
 * between calls.
 */
package com.brivato.nativeApiClient;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import com.brivato.ReadableMapUtil;

@Instrumented
public class RNNativeApiClientModule extends ReactContextBaseJavaModule {

  private ReactApplicationContext reactContext;

  public RNNativeApiClientModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }


  /**
   * Joins values with "; " in list order, e.g. ["a=1; Path=/", "b=2"] becomes "a=1; Path=/; b=2";
   * an empty list gives "".
   */
  private String buildCookieHeader(List<String> cookies) {
    StringBuilder cookieHeader = new StringBuilder();
    boolean first = true;
    for (String cookie : cookies) {
      if (first) {
        first = false;
      } else {
        cookieHeader.append("; ");
      }
      cookieHeader.append(cookie);
    }
    return cookieHeader.toString();
  }

  @ReactMethod
  public void call(String url, ReadableMap config, final Promise promise){
    HashMap<String, Object> hashMap = ReadableMapUtil.toHashMap(config);
    String method = (String) hashMap.get("method");
    // The default is "Get"; the checks below ignore case, so "GET" and "post" match as well.
    method = method != null ? method : "Get";
    String body = (String) hashMap.get("body");
    Boolean followRedirects = (Boolean) hashMap.get("followRedirects");
    followRedirects = followRedirects != null ? followRedirects : true;

    Boolean isDebug = (Boolean) hashMap.get("debug");
    isDebug = isDebug != null ? isDebug : false;

    if(isDebug) {
      LogInstrumentation.d(getName(), "RNNativeApiClient : Url --> " + url);
    }
    if(isDebug) {
      LogInstrumentation.d(getName(), "RNNativeApiClient : Readable Map --> " + config.toString());
    }

    // Create client
    OkHttpClient.Builder builder = new OkHttpClient.Builder();

    // Turning off both switches hands 3xx responses, including http-to-https ones, straight back
    // to the caller.
    if(!followRedirects){
      builder.followRedirects(false);
      builder.followSslRedirects(false);
    }
    if(isDebug) {
        // BASIC logs only the request line and the response status with timing, not headers or
        // bodies.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(logging);
    }
    OkHttpClient client = builder.build();
    // Create Request
    final Request.Builder requestBuilder = new Request.Builder();
    String contentType =  null;
    Iterator<String> headerKeys= null;

    // Each header is added as given; a Content-Type key, matched case-insensitively, also sets the
    // media type used for the body.
    if(hashMap.get("headers")!=null) {
        HashMap<String, String> headerMap = (HashMap<String, String>) hashMap.get("headers");
        if (headerMap != null) {
            headerKeys = headerMap.keySet().iterator();
        }
        while (headerKeys != null && headerKeys.hasNext()) {
            String key = headerKeys.next();
            String value = headerMap.get(key);
            requestBuilder.addHeader(key, value);
            if (key.equalsIgnoreCase("Content-Type")) {
                contentType = value;
            }
        }
    }
    contentType =  contentType == null ? "application/json" : contentType;

    RequestBody requestBody =  null;
    if(body != null){
      // With a String, OkHttp encodes as UTF-8 and adds that charset when the media type names
      // none.
      requestBody = RequestBody.create(MediaType.parse(contentType), body);
    }

    if(method.equalsIgnoreCase("Get")){
      requestBuilder.get();
    }
    if(method.equalsIgnoreCase("Post")){
      // OkHttp needs a body for POST, so a call without one sends an empty body.
      requestBuilder.post(requestBody != null ? requestBody : RequestBody.create(MediaType.parse(contentType), ""));
    }
    requestBuilder.url(url);

    // Building the request and the call through the instrumentation helpers lets the monitoring
    // agent record them.
    Request request = OkHttp3Instrumentation.build(requestBuilder);
    Call call = client instanceof OkHttpClient ? OkHttp3Instrumentation.newCall(client,request) : client.newCall(request);
    // enqueue runs on OkHttp's dispatcher threads, so both callbacks settle the promise off the
    // JavaScript thread.
    call.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        LogInstrumentation.e(getName(), "Error doing Native Network Api Reques --> ");
        e.printStackTrace();
        // Only transport failures such as no connection or a timeout arrive here; HTTP error
        // statuses come to onResponse.
        promise.reject("Native_Api_Error", e);
      }

      @Override
      public void onResponse(Call call, Response response) {
        try {
          // Redirect responses are passed through as they are
          if(response.code() == 301 || response.code() == 302 || response.code() == 303){

          }
          else if(!response.isSuccessful()){
            // Statuses outside 2xx other than 301, 302 and 303 (e.g. 404, 307) are closed, since
            // their body is never read, and thrown so the catch rejects.
            response.close();
            throw new IOException("Unexpected code " + response);
          }

          // If reading fails, successResponse rejects first; a React Native promise settles only
          // once, so this resolve is then ignored.
          promise.resolve(successResponse(response, promise));
        }catch (Exception e){
          LogInstrumentation.e(getName(), "Error doing Native Network Api Reques --> ");
          e.printStackTrace();
          promise.reject("Native_Api_Error", e);
        }
      }
    });
  }


  /**
   * Builds the map with code, body, headers and cookies; headers.get keeps the last of repeated
   * values, and "set-cookie" carries every Set-Cookie value joined.
   */
  public WritableMap successResponse(Response response, Promise promise){
    WritableMap resultMap = new WritableNativeMap();
    try{
      WritableMap headersMap = new WritableNativeMap();
      String cookies = "";
      List<String> cookiesList = response.headers("Set-Cookie");
      if(cookiesList != null){
        cookies = buildCookieHeader(cookiesList);
      }
      LogInstrumentation.d(getName(), "All Cookies --->" + cookies);

      Headers headers = response.headers();
      for(String key: headers.names()){
        String value = headers.get(key);
        headersMap.putString(key, value);
      }
      headersMap.putString("set-cookie", cookies);

      ResponseBody responseBody = response.body();
      // string() reads the whole body into memory and closes it, so it works only once per
      // response.
      String body = responseBody != null ? responseBody.string() : "";
      resultMap.putInt("code", response.code());
      resultMap.putString("body", body);
      resultMap.putMap("headers", headersMap);
      resultMap.putString("cookies", cookies);

    }catch (Exception e){
      // The partly filled map is still returned after this rejection.
      promise.reject("Native_Api_Error", e);
    }
    return resultMap;
  }

  @Override
  public String getName() {
    // Return the name of the native module
    return "RNNativeApiClient";
  }

}
