/*
 * Base for HTTP tasks run by HttpAsyncExecutor that ties the request lifecycle to a BaseActivity.
 * onPreExecute shows the loading indicator, progress values are routed to handleValues, and
 * onPostExecute hands the Boolean result to onResult, which hides the indicator. A subclass
 * overriding onResult must call super or the indicator stays on screen.
 */
package com.talretra.electronichouse.common;

import androidx.annotation.NonNull;

import com.talretra.electronichouse.activity.ActivityLogin;
import com.talretra.electronichouse.activity.BaseActivity;
import com.talretra.electronichouse.entity.HttpResult;
import com.xiaotian.net.HttpAsyncExecutor;

public abstract class BaseRequestTask extends HttpAsyncExecutor.RequestTask<String, String, Boolean> {

    private BaseActivity activity;

    public BaseRequestTask(@NonNull BaseActivity activity) {
        this.activity = activity;
    }

    public final BaseActivity getActivity() {
        return activity;
    }

    protected void onResult(Boolean result) {
        activity.hideLoading();
    }

    /**
     * An invalid-token result opens ActivityLogin with request code 544; any other result shows
     * the first value as a toast, so at least one value must be published.
     */
    protected void handleValues(String... values) {
        if (HttpResult.isTokenInvalid(values)) {
            activity.openActivityForResult(ActivityLogin.class, 544);
        } else {
            activity.showToast(values[0]);
        }

    }

    @Override
    public void onPostExecute(Boolean result) {
        onResult(result);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoading();
    }

    @Override
    public void onProgressUpdate(String... values) {
        handleValues(values);
    }
}
