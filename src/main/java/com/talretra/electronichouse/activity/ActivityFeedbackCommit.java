/*
 * Collects a feedback text and an optional contact and sends them, with the device info, through
 * OrderApi.submitFeedback on the executor's worker. onCreate wires the views and the prefilled
 * text. onClickSubmit checks the text, disables the button and starts the request. onPostExecute
 * runs on the main thread and either closes the screen with RESULT_OK or turns the button back on
 * so the user can try again.
 */
package com.talretra.electronichouse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.DeviceUtil;
import com.talretra.electronichouse.entity.HttpResult;
import com.talretra.electronichouse.net.OrderApi;
import com.talretra.electronichouse.net.StatusBarHelper;
import com.xiaotian.net.HttpAsyncExecutor;

/**
 * 意见反馈: sends the text and the contact to the server. Opened by ActivityFeedback for result
 * (RESULT_OK on success closes it too) and by ActivityTransistorICSearch with the extra "value",
 * a prefilled text.
 */
public final class ActivityFeedbackCommit extends BaseActivity {

    private EditText contentText;
    private EditText contactText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initBaseLayout();
        super.setTitleText("意见反馈");
        StatusBarHelper.setup(this);
        setContentView(R.layout.activity_feedback_commit);

        contentText = findViewById(R.id.et_content);
        contactText = findViewById(R.id.et_contact);
        submitButton = findViewById(R.id.btn_submit);

        String value = getIntent().getStringExtra("value");
        if (!TextUtils.isEmpty(value)) {
            contentText.setText(value);
            // Puts the cursor after the prefilled text so typing continues it; a 12-character
            // value leaves the cursor at 12.
            contentText.setSelection(value.length());
        }
        submitButton.setOnClickListener(this::onClickSubmit);
    }

    /**
     * Empty text only shows a hint. Otherwise the text, the contact and the device info are sent
     * on a worker; the button stays disabled until the answer comes.
     */
    public void onClickSubmit(View view) {
        String content = contentText.getText().toString().trim();
        if (content.isEmpty()) {
            showToast("请输入反馈内容");
            return;
        }
        String contact = contactText.getText().toString().trim();
        String deviceInfo = DeviceUtil.getDeviceInfo(this);
        // Disabled before the request starts so a second tap cannot send the same feedback twice.
        // Only the failure branch turns it back on, because success finishes the activity.
        submitButton.setEnabled(false);
        getHttpExecutor().execute(this, new HttpAsyncExecutor.RequestTask<String, Void, HttpResult>() {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected HttpResult doInBackground(String... params) {
                // The params arrive in the order passed to execute below: contact, content, then
                // device info.
                return new OrderApi().submitFeedback(ActivityFeedbackCommit.this, params[0], params[1], params[2]);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                hideLoading();
                if (result != null && result.flag) {
                    showToast("反馈成功 感谢您的宝贵意见");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    submitButton.setEnabled(true);
                    // A server message is shown when there is one. A null result (no answer) or an
                    // empty message falls back to the generic text.
                    showToast(result != null && !TextUtils.isEmpty(result.message) ? result.message : "提交失败 请稍后重试");
                }
            }
        }, contact, content, deviceInfo);
    }
}
