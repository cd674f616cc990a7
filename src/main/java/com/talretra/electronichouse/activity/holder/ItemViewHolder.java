package com.talretra.electronichouse.activity.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.common.ToolItem;

/**
 * Child views are looked up once in the constructor, so bind does no view lookups each time it
 * runs.
 */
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
        View view = this.itemView.findViewById(R.id.cv);

        this.cardView = (CardView) view;

        view = this.itemView.findViewById(R.id.v_flag);
        this.flagView = view;

        view = this.itemView.findViewById(R.id.iv_logo);
        this.iconView = (ImageView) view;

        view = this.itemView.findViewById(R.id.tv_title);
        this.nameView = (TextView) view;

        view = this.itemView.findViewById(R.id.tv_desc);
        this.descView = (TextView) view;
    }

    public void bind(ToolItem data) {
        CardView cardView = this.cardView;
        // The card carries the bound item under R.id.value, so handlers can read it back from the
        // view. Rebinding a recycled holder replaces the tag.
        cardView.setTag(R.id.value, data);
        TextView textView = this.nameView;
        textView.setText(data.name);
        textView = this.descView;
        textView.setText(data.description);
        ImageView imageView = this.iconView;
        imageView.setImageResource(data.imageResId);
        View view = this.flagView;
        // data.color is a colour int, not a resource id.
        view.setBackgroundColor(data.color);
    }
}
