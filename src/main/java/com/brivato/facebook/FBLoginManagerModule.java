/*
 * Bridges Facebook login to React Native as FBLoginManager. loginWithPermission registers a
 * LoginCallback on the base class's callback manager and starts a read-permission login from the
 * current activity. On success, LoginCallback stores the new token and fetches the user's id, name
 * and email with an async graph request. It then resolves the promise with a JSON string, while
 * cancel and error outcomes are settled by PromiseCallback. The converters turn graph JSON into
 * bridge maps and arrays for buildGraphResponse.
 */
package com.brivato.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = FBLoginManagerModule.NAME)
public class FBLoginManagerModule extends FBSDKCallbackManagerBaseJavaModule {

    public static final String NAME = "FBLoginManager";

    public FBLoginManagerModule(ReactApplicationContext reactContext, FacebookCallbackManager manager) {
        super(reactContext, manager);
    }

    /**
     * Logs out through the SDK's LoginManager singleton; nothing is returned to JS.
     */
    @ReactMethod
    public void logOut() {
        LoginManager loginManager =LoginManager.getInstance();
        loginManager.logOut();
    }

    @ReactMethod
    public void loginWithPermission(ReadableArray permissions, Promise promise) {
        LoginManager loginManager = LoginManager.getInstance();
        // An existing token leads to the same loginManager.logOut() call as logOut before login starts.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        // A new LoginCallback is registered on every call. If there is no current activity, login
        // cannot start and the promise is rejected.
        loginManager.registerCallback(getCallbackManager(), new LoginCallback(promise));
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            // reactArrayToStringList turns the JS array, for example ["email", "public_profile"],
            // into the read permissions requested.
            loginManager.logInWithReadPermissions(currentActivity, reactArrayToStringList(permissions));
        } else {
            promise.reject("FacebookSDK", "No current activity");
        }
    }

    /**
     * Callback for one loginWithPermission call. It settles the promise handed over at
     * construction, with success handled here and cancel and error in PromiseCallback.
     */
    private class LoginCallback extends PromiseCallback {

        public LoginCallback(Promise promise) {
            super(promise);
        }

        /**
         * Resolves with a JSON string holding UserData.data (the graph result), Accesstoken.token
         * and permissions (granted from getRecentlyGrantedPermissions(), declined from getRecentlyDeniedPermissions()).
         */
        public void handleLoginResult(final LoginResult loginResult) {
            // onCancel and onError set the promise to null after rejecting, so a later success on
            // the same callback is ignored.
            if (promise == null) {
                return;
            }

            WritableArray recentPermissions = Arguments.createArray();

            // Makes the new token the SDK's current token before the graph request uses it.
            AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
            WritableMap resultMap = Arguments.createMap();
            resultMap.putBoolean("isCancelled", false);
            resultMap.putArray("grantedPermissions", setToWritableArray(loginResult.getRecentlyGrantedPermissions()));
            resultMap.putArray("declinedPermissions", setToWritableArray(loginResult.getRecentlyDeniedPermissions()));

            // Get user's facebook data
            GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // A null response.getError() is treated as success; anything else rejects with its
                    // string form.
                    if (response.getError() == null) {
                        // Nesting example:
                        // {"UserData":{"data":{"id":..,"name":..,"email":..}},"Accesstoken":{"token":..},"permissions":{"grantedPermissions":[..],"declinedPermissions":[..]}}.
                        JSONObject resultMaptest=new JSONObject();
                        JSONObject accessTokenObject=new JSONObject();
                        JSONObject graphTokenObject=new JSONObject();
                        JSONObject facebookPermissions=new JSONObject();
                        try {
                            accessTokenObject.put("token",loginResult.getAccessToken().getToken());
                            graphTokenObject.put("data",object);
                            facebookPermissions.put("grantedPermissions",new JSONArray(loginResult.getRecentlyGrantedPermissions()));
                            facebookPermissions.put("declinedPermissions",new JSONArray(loginResult.getRecentlyDeniedPermissions()));
                            resultMaptest.put("UserData",graphTokenObject);
                            resultMaptest.put("Accesstoken",accessTokenObject);
                            resultMaptest.put("permissions",facebookPermissions);
                            // The promise resolves with a JSON string, not a bridge map, so the JS
                            // side must parse it.
                            promise.resolve(JSONObjectInstrumentation.toString(resultMaptest));

                        } catch (JSONException e) {
                            // Any put that throws JSONException rejects with that exception
                            // instead.
                            promise.reject(e);
                        }

                    } else {
                        promise.reject("FacebookSDK", String.valueOf(response.getError()));
                    }
                }
            });
            Bundle params = new Bundle();
            // Limits the me request to these three fields, which become UserData.data.
            params.putString("fields", "id,name,email");
            graphRequest.setParameters(params);
            graphRequest.executeAsync();
        }

        @Override
        public void onSuccess(Object result) {
            // The SDK passes the result as Object; the cast expects the LoginResult that a login
            // through LoginManager delivers.
            handleLoginResult((LoginResult) result);
        }

    }

    /**
     * Converts the graph response body into a bridge map; a response without a JSON object gives
     * an empty map.
     */
    private WritableMap buildGraphResponse(GraphResponse response) {
        if (response.getJSONObject() != null) {
            return convertJSONObject(response.getJSONObject());
        }
        return Arguments.createMap();
    }

    /**
     * Recursively copies only JSON objects, arrays, Strings, Integers, Booleans and Doubles. Other
     * values, such as Long or JSONObject.NULL, are skipped, and a JSONException stops the copy
     * while keeping earlier elements. Example: [1, "a", null, 2.5] gives [1, "a", 2.5].
     */
    private WritableArray convertJSONArray(JSONArray array) {
        WritableArray writableArray = Arguments.createArray();
        for (int i = 0; i < array.length(); i++) {
            Object current = null;
            try {
                current = array.get(i);
            } catch (JSONException e) {
                break;
            }
            if (current instanceof JSONObject) {
                writableArray.pushMap(convertJSONObject((JSONObject) current));
            } else if (current instanceof JSONArray) {
                writableArray.pushArray(convertJSONArray((JSONArray) current));
            } else if (current instanceof String) {
                writableArray.pushString((String) current);
            } else if (current instanceof Integer) {
                writableArray.pushInt((Integer) current);
            } else if (current instanceof Boolean) {
                writableArray.pushBoolean((Boolean) current);
            } else if (current instanceof Double) {
                writableArray.pushDouble((Double) current);
            }
        }
        return writableArray;
    }

    /**
     * Follows the same type rules as convertJSONArray, keyed by name. A skipped value type leaves
     * its key out, and a JSONException stops at that key while keeping keys already copied.
     */
    private WritableMap convertJSONObject(JSONObject object) {
        WritableMap map = Arguments.createMap();
        Iterator<String> keysItr = object.keys();

        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = null;
            try {
                value = object.get(key);
            } catch (JSONException e) {
                break;
            }
            if (value instanceof JSONObject) {
                map.putMap(key, convertJSONObject((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJSONArray((JSONArray)value));
            } else if (value instanceof String) {
                map.putString(key, (String)value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer)value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean)value);
            } else if (value instanceof Double) {
                map.putDouble(key, (Double)value);
            }
        }
        return map;
    }

    /**
     * Null input gives null; otherwise each element is read with getString, in order.
     */
    public static List<String> reactArrayToStringList(ReadableArray readableArray) {
        if (readableArray == null) {
            return null;
        }
        List<String> strList = new ArrayList<>(readableArray.size());
        for (int i = 0; i < readableArray.size(); i++) {
            strList.add(readableArray.getString(i));
        }
        return strList;
    }

    /**
     * Output order follows the set's iteration order.
     */
    private WritableArray setToWritableArray(Set<String> permissions) {
        WritableArray permissionsArray = Arguments.createArray();
        for (String aPermission : permissions) {
            permissionsArray.pushString(aPermission);
        }

        return permissionsArray;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
