// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): only the members the app calls.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** The "me" request: the local user's asked fields, for a token issued to that user. */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, as the SDK does. */
    public final void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = execute();
            callback.onCompleted(response.getJSONObject(), response);
        });
    }

    private GraphResponse execute() {
        Set<String> permissions = accessToken == null ? null : LocalUser.permissionsOf(accessToken.getToken());
        if (permissions == null) {
            return new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        JSONObject user = new JSONObject();
        String fields = parameters.getString("fields", "id,name");
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    user.put("id", LocalUser.ID);
                } else if (field.equals("name")) {
                    user.put("name", LocalUser.NAME);
                } else if (field.equals("email") && permissions.contains("email")) {
                    user.put("email", LocalUser.EMAIL);
                } else if (!field.equals("email")) {
                    // Only id, name and email are known here; any other field, such as first_name
                    // or picture, which the Graph API serves, gives error 100 in this stub.
                    return new GraphResponse(null, new FacebookRequestError(100, "Tried accessing nonexisting field (" + field + ")"));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.getMessage()));
        }
        return new GraphResponse(user, null);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
