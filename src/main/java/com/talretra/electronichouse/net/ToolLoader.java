/*
 * Builds the tool list from a JSON array asset. It keeps only entries whose show flag is true and
 * attaches each kept tool's stored click count.
 */
package com.talretra.electronichouse.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talretra.electronichouse.common.ToolItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolLoader {

    public static List<ToolItem> loadTools(Context context, String fileName) {
        JSONArray list;
        JSONObject jsonObject;
        List<ToolItem> toolList = new ArrayList<>();
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            list = new JSONArray(CacheStorage.readAsset(context.getAssets(), fileName));
            int len = list.length();
            for (int i = 0; i < len; i++) {
                jsonObject = list.getJSONObject(i);
                // optBoolean returns false when show is missing or not a boolean, so such entries
                // stay hidden.
                boolean isShow = jsonObject.optBoolean("show");
                if (isShow) {
                    ToolItem item = new ToolItem(context, list.getJSONObject(i));
                    // Reads the count from the default SharedPreferences under "toolsClickTimes"
                    // plus the item id, with 0 when nothing was stored.
                    item.flag = sharedPreferences.getInt(String.format("toolsClickTimes%1$s", item.itemId), 0);
                    toolList.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toolList;
    }

}
