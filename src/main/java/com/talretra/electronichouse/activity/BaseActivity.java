/*
 * Shared base for the app's screens. It lazily creates and caches per-activity helpers:
 * preferences, the broadcast manager, the HTTP executor and the loading dialog. It also starts
 * other activities with optional extras and locks the screen to portrait on create. If a subclass
 * calls initBaseLayout before setContentView, its layout is inflated inside the common base
 * layout, whose title and right button setTitleText and setRightButton drive; otherwise
 * setContentView behaves as usual. uploadFile runs an image upload on the HTTP executor and hands
 * the returned URL to a callback.
 */
package com.talretra.electronichouse.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.AppPreferences;
import com.talretra.electronichouse.common.BaseRequestTask;
import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.entity.HttpResult;
import com.talretra.electronichouse.net.ImageUploader;
import com.talretra.electronichouse.view.ActivityViewHelper;
import com.talretra.electronichouse.widget.SweetAlert.LoadingDialog;
import com.xiaotian.net.HttpAsyncExecutor;
import com.xiaotian.util.XiaoTianBroadcastManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null until initBaseLayout runs, and setRightButton and setTitleText need it set first.
     */
    protected ActivityViewHelper baseLayout;
    /**
     * Time in milliseconds of the back press that opened the current two-second exit window. It
     * starts at 0, so the first check always opens a new window.
     */
    private long lastBackPressTime;
    private SharedPreferences preferences;
    private boolean destroyed;
    private LoadingDialog loadingDialog;
    private XiaoTianBroadcastManager broadcastManager;
    private HttpAsyncExecutor httpExecutor;

    public void showLoading() {
        // The dialog is built once and reused. It cannot be cancelled by back or by an outside
        // touch, so it stays up until hideLoading runs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), LoadingDialog.PROGRESS_TYPE).setCancelableFlag(false).setCanceledOnTouchOutsideFlag(false).setBackgroundColorRes(android.R.color.transparent);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog == null) {
            return;
        }
        // A dialog that exists but is not showing is kept for the next showLoading. Only a shown
        // one is dismissed and dropped, so the next call builds a fresh one.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }

    public XiaoTianBroadcastManager getBroadcastManager() {
        if (broadcastManager != null) {
            return broadcastManager;
        }
        broadcastManager = XiaoTianBroadcastManager.getInstance(this);
        return broadcastManager;
    }

    /**
     * The background step uploads the file with the saved login token. The callback receives the
     * URL read from response.map.url, or null when the upload reports failure or that field cannot
     * be parsed; a parse error is only logged. On a failed upload the server message is passed on
     * as a progress update.
     */
    protected void uploadFile(File file, ImageUploader.ImageUploadCallback callback) {
        getHttpExecutor().execute(this, new BaseRequestTask(this) {
            String url;

            protected Boolean upload(String... strings) {
                HttpResult result = new ImageUploader().uploadImage(AppPreferences.loginToken.getPreference(BaseActivity.this.getDefaultPreferences()), file, null);
                if (result.flag) {
                    try {
                        JSONObject mapObject = result.response.getJSONObject("map");
                        url = mapObject.getString("url");
                    } catch (JSONException e) {
                        LogUtil.printException(e);
                    }
                } else {
                    sendProgressUpdate(new String[]{result.message});
                }
                return result.flag;
            }

            @Override
            protected void onResult(Boolean result) {
                super.onResult(result);
                callback.onResult(url);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return upload(params);
            }

            // onPostExecute routes through onResult so that the base task's handling runs before
            // the caller's callback.
            @Override
            public void onPostExecute(Boolean result) {
                onResult(result);
            }
        }, new String[0]);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void openActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(getActivity(), cls), requestCode);
    }

    public void openActivityForResultWithExtras(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void openActivityWithExtras(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void setRightButton(String text, View.OnClickListener listener) {
        // A null text hides the button, but the listener is still attached.
        baseLayout.rightText.setVisibility(text == null ? View.GONE : View.VISIBLE);
        baseLayout.rightText.setText(text);
        baseLayout.rightText.setOnClickListener(listener);
    }

    protected void setTitleText(String title) {
        baseLayout.titleView.setText(title);
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void onClickBack(View view) {
        finish();
    }

    public void onClickFinish(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResId) {
        // Before initBaseLayout, the layout replaces the whole content. After it, the layout is
        // inflated into the base layout and the status bar spacing is adjusted.
        if (baseLayout == null) {
            super.setContentView(layoutResId);
        } else {
            baseLayout.inflateContent(layoutResId);
            baseLayout.adjustStatusBarHeight();
        }
    }

    protected void initBaseLayout() {
        // Calls the superclass directly so the base layout itself becomes the content instead of
        // being routed into the override.
        super.setContentView(R.layout.activity_base);
        baseLayout = new ActivityViewHelper(this);
    }

    public BaseActivity getActivity() {
        return this;
    }

    public HttpAsyncExecutor getHttpExecutor() {
        if (httpExecutor != null) {
            return httpExecutor;
        }
        httpExecutor = HttpAsyncExecutor.getInstance();
        return httpExecutor;
    }

    public SharedPreferences getDefaultPreferences() {
        if (preferences != null) {
            return preferences;
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences;
    }

    /**
     * Returns true only for a second press within 2000 ms. Example: with the window opened at
     * 10000 ms, a press at 11500 ms returns true, while one at 12500 ms returns false and opens a
     * new window.
     */
    public boolean checkDoubleBackExit() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            // The toast asks the user to press back once more to exit.
            showToast("请再按一次退出程序");
            return false;
        } else {
            return true;
        }
    }
}
