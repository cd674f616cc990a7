/*
 * Fragment base that lazily fetches and caches the HTTP executor, and empties its map cache each
 * time the fragment's view is destroyed, while the fragment object itself may remain.
 */
package com.talretra.electronichouse.activity;

import androidx.fragment.app.Fragment;

import com.xiaotian.net.HttpAsyncExecutor;

import java.util.HashMap;

public class BaseFragment extends Fragment {
    private HttpAsyncExecutor httpExecutor;
    private HashMap cache;

    public HttpAsyncExecutor getHttpExecutor() {
        if (httpExecutor != null) {
            return httpExecutor;
        }
        httpExecutor = HttpAsyncExecutor.getInstance();
        return httpExecutor;
    }

    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
