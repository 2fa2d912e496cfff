/*
 * Runs off the main thread to add one local app into the box. First it asks the UI thread to show
 * a loading dialog. If the core is initialized, it installs the app through BoxRepository;
 * otherwise it only records the package name in preferences and counts that as success. The result
 * goes to the activity's handler as message 102, and the user code, app name and package are then
 * posted to the server as a multipart form, with failures only printed.
 */
package com.cy.privatespace;

import android.os.Message;

import com.cy.privatespace.entity.BoxInstallBean;
import com.cy.privatespace.util.BoxRepository;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import unnamed.ApiClient;
import unnamed.AppPrefs;
import unnamed.UserCodeUtils;

public class CopyAppRunnable implements Runnable {

    public final CopyAppCallback callback;

    public CopyAppRunnable(CopyAppCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.runOnUiThread(new ShowCopyDialogRunnable(this));
        Message message = new Message();
        message.what = 102;
        if (PrivateSpaceApplication.fCoreInitialized) {
            BoxInstallBean installResult = BoxRepository.INSTANCE.installApp(callback.bean.getPath(), callback.bean.getPkg(), 0);
            message.obj = installResult.getSuccess();
        } else {
            AppPrefs.setSaveReviewPackageName(callback.activity, callback.bean.getPkg(), true);
            message.obj = true;
        }
        // Sent before the network report, so the activity closes its dialogs and reacts without
        // waiting for the upload.
        callback.activity.handler.sendMessage(message);
        try {
            Map<String, RequestBody> params = new HashMap();
            MediaType mediaType = MediaType.parse("text/plain");
            params.put("userCode", RequestBody.create(mediaType, UserCodeUtils.getUserCode(callback.activity)));
            params.put("appName", RequestBody.create(mediaType, callback.bean.getName()));
            params.put("pkgName", RequestBody.create(mediaType, callback.bean.getPkg()));
            String url = "https://api.example/AppSettings.ashx?type=90";
            ApiClient.postMultipart(callback.activity, url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
