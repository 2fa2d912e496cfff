/*
 * Builds a multipart form of text/plain parts from the e-mail, the device identifiers, the model
 * and the user code, posts it through ApiClient.postMultipart, and turns any failure into a null
 * answer. The context comes from PrivateSpaceApplication.appContext, so this works only after the
 * application's onCreate has set it.
 */
package com.cy.privatespace;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import unnamed.ApiClient;
import unnamed.UserCodeUtils;

/**
 * The application's calls to the backend that screens run on worker threads.
 */
public class AppDelegate {

    /**
     * Asks the backend to bind the e-mail to this device; returns its answer, or null when the
     * request fails. Synchronous: call it off the UI thread.
     */
    public String signEmail(String email, String deviceId, String androidId, String model) {
        Map<String, RequestBody> params = new HashMap<>();
        MediaType type = MediaType.parse("text/plain");
        params.put("email", RequestBody.create(type, email));
        // String.valueOf turns a null identifier into the text "null" rather than leaving the part
        // out.
        params.put("deviceid", RequestBody.create(type, String.valueOf(deviceId)));
        params.put("androidid", RequestBody.create(type, String.valueOf(androidId)));
        params.put("model", RequestBody.create(type, String.valueOf(model)));
        params.put("usercode", RequestBody.create(type, UserCodeUtils.getUserCode(PrivateSpaceApplication.appContext)));
        try {
            return ApiClient.postMultipart(PrivateSpaceApplication.appContext,
                    "https://api.example/privatespace/signemail", params);
        } catch (Exception e) {
            // Any exception from the post, network or otherwise, is printed and reaches the caller
            // as null.
            e.printStackTrace();
            return null;
        }
    }
}
