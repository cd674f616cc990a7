/*
 * Holds the views of one tool card in a RecyclerView row: the constructor looks up the card, flag
 * strip, icon, title and description once, and bind copies a ToolItem's fields into them.
 */
package com.talretra.electronichouse.activity.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.ToolItem;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    private CardView cardView;
    private View flagView;
    private TextView nameView;
    private TextView descView;
    private ImageView iconView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        this.findViews();
    }

    public void findViews() {
        this.cardView = this.itemView.findViewById(R.id.cv);
        this.flagView = this.itemView.findViewById(R.id.v_flag);
        this.iconView = this.itemView.findViewById(R.id.iv_logo);
        this.nameView = this.itemView.findViewById(R.id.tv_title);
        this.descView = this.itemView.findViewById(R.id.tv_desc);
    }

    public void bind(ToolItem data) {
        // Storing the item as a tag under R.id.value lets code that holds only the card view read
        // back which ToolItem it shows.
        this.cardView.setTag(R.id.value, data);
        this.nameView.setText(data.name);
        this.descView.setText(data.description);
        this.iconView.setImageResource(data.imageResId);
        // color is applied as a color int, not as a resource id.
        this.flagView.setBackgroundColor(data.color);
    }
}
