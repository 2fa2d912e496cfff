/*
 * Builds a two-part form from userCode and phone, posts it through ApiClient, and checks the
 * answer before passing it to the caller's callback on the main thread.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Logs a verified phone in at the backend. The answer is the user info JSON, which is stored in
 * AppPrefs; an answer with "logoff" (a deregistered phone) is handed on without storing.
 */
public class LoginRequest {
    /**
     * userCode and phone must be set before send; both go out as text/plain parts.
     */
    public String userCode;
    public String phone;
    public Context context;

    public LoginRequest(Context context) {
        this.context = context;
    }

    public void send(final ApiCallback callback) {
        Map<String, RequestBody> map = new HashMap<>();
        MediaType textType = MediaType.parse("text/plain");
        map.put("usercode", RequestBody.create(textType, userCode));
        map.put("num", RequestBody.create(textType, phone));
        ApiClient.post(context, "https://api.example/privatespace/login", map, new ApiCallback() {
            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }

            @Override
            public void onSuccess(String response) {
                // A plain substring test on the raw text, done before any parsing, so the word
                // anywhere in the answer counts.
                if (response.contains("logoff")) {
                    callback.onSuccess(response);
                    return;
                }
                try {
                    // An answer that is not a JSON object, or that has no mobilePhone key, is a
                    // failure whose message is the raw body.
                    if (!new JSONObject(response).has("mobilePhone")) {
                        callback.onFailure(response);
                        return;
                    }
                } catch (Exception e) {
                    callback.onFailure(response);
                    return;
                }
                // Stored before onSuccess, so the callback can already read the new info.
                AppPrefs.setTheUserInfo(context, response);
                callback.onSuccess(response);
            }
        });
    }
}
