/*
 * Checks the typed text, keeps it locally, then posts it as a multipart form with the user code
 * and a "report" or "feedback" type. The isReport extra read in onCreate picks both the title and
 * that type. The screen closes only when the post succeeds; a failure leaves the text in place for
 * another try.
 */
package com.cy.privatespace;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.AppPrefs;
import unnamed.UserCodeUtils;

/**
 * Feedback, or a report when "isReport": the text is kept with AppPrefs.setFeedbackContent and
 * posted to the backend.
 */
public class CustomerServiceActivity extends RootActivity {
    public EditText contentEdit;
    public boolean isReport;

    @Override
    public int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isReport = getIntent().getBooleanExtra("isReport", false);
        setTitle(isReport ? R.string.report_title : R.string.click_feedback);
        initTitleBar();
        contentEdit = findViewById(R.id.feedback_edit);
        findViewById(R.id.feedback_send).setOnClickListener(v -> send());
    }

    public void send() {
        String content = contentEdit.getText().toString().trim();
        // Whitespace-only input trims to empty and is refused before anything is stored or sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before the request, so the text is kept even when the post then fails.
        AppPrefs.setFeedbackContent(this, content);
        Map<String, RequestBody> params = new HashMap<>();
        MediaType type = MediaType.parse("text/plain");
        params.put("usercode", RequestBody.create(type, UserCodeUtils.getUserCode(this)));
        params.put("type", RequestBody.create(type, isReport ? "report" : "feedback"));
        params.put("content", RequestBody.create(type, content));
        ApiClient.post(this, "https://api.example/privatespace/feedback", params, new ApiCallback() {
            @Override
            public void onFailure(String msg) {
                Toast.makeText(CustomerServiceActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Toast.makeText(CustomerServiceActivity.this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                // Only success closes the screen; onFailure just shows a toast.
                finish();
            }
        });
    }
}
