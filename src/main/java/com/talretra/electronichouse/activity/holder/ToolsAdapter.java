/*
 * Backs a RecyclerView with its own copy of ToolItem entries, using two view types. Entries with a
 * negative index get an empty FrameLayout holder; the rest inflate item_tool into an
 * ItemViewHolder. Binding attaches a click handler that goes through openItem, which first raises
 * the entry's click counter in preferences and then picks one destination.
 */
package com.talretra.electronichouse.activity.holder;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.activity.BaseActivity;
import com.talretra.electronichouse.activity.HtmlActivity;
import com.talretra.electronichouse.common.ToolItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the entries of the tools, document and study tabs. A click opens the entry's activity,
 * else its asset page, else its url, and counts the click under "toolsClickTimes<itemId>" in the
 * default preferences (read back by ToolLoader into ToolItem.flag). ToolItem(-1) entries are ad
 * placeholders and show as an empty row.
 */
public class ToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types, chosen in getItemViewType from ToolItem.index.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PLACEHOLDER = 1;

    private final BaseActivity activity;
    /**
     * The adapter's own copy, filled by setItems, so later changes to the caller's list are not
     * seen until setItems is called again.
     */
    private final List<ToolItem> items = new ArrayList<>();

    public ToolsAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setItems(List<ToolItem> list) {
        // A null list leaves the adapter empty.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Full refresh, because the list may be replaced as a whole.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).index < 0 ? TYPE_PLACEHOLDER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_PLACEHOLDER) {
            FrameLayout empty = new FrameLayout(parent.getContext());
            empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // An anonymous subclass because RecyclerView.ViewHolder is abstract; it never binds
            // data.
            return new RecyclerView.ViewHolder(empty) { };
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows have nothing to bind and get no click handler.
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        ToolItem item = items.get(position);
        ((ItemViewHolder) holder).bind(item);
        // The handler captures this item; a recycled holder gets a new handler on its next bind.
        holder.itemView.setOnClickListener(v -> openItem(item));
    }

    private void openItem(ToolItem item) {
        SharedPreferences preferences = activity.getDefaultPreferences();
        // itemId 7, for example, gives the key toolsClickTimes7.
        String key = String.format("toolsClickTimes%1$s", item.itemId);
        // item.flag takes the new count at once, so the in-memory item matches preferences without
        // a reload; a first click stores 1.
        item.flag = preferences.getInt(key, 0) + 1;
        preferences.edit().putInt(key, item.flag).apply();

        // The first target that is set wins: activityClass, then asset page, then url. An entry
        // with none of them still counts the click but opens nothing.
        if (item.activityClass != null) {
            activity.openActivity(item.activityClass);
        } else if (!TextUtils.isEmpty(item.page)) {
            HtmlActivity.openAssetFile(activity, item.page);
        } else if (!TextUtils.isEmpty(item.url)) {
            HtmlActivity.openUrl(activity, item.url);
        }
    }
}
