/*
 * Shows the note screen: it inflates the layout, installs the toolbar as the action bar, and makes
 * the toolbar's navigation button finish the activity. Views come through findCachedViewById,
 * which stores each lookup by id. The toolbar is requested twice but found by findViewById only
 * once, and both requests come after setContentView.
 */
package com.talretra.electronichouse.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.talretra.electronichouse.R;

import java.util.HashMap;

public final class ActivityNote extends BaseActivity {
    // 已查找过的视图缓存, 按视图 id 索引
    private HashMap<Integer, View> viewCache;

    /**
     * Creates the map on first use; a null lookup result is not reused, so a missing id is
     * searched again on every call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));
        ((Toolbar) findCachedViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
