/*
 * Adds no behaviour to SlidingPaneLayout: its constructors forward their arguments unchanged, so
 * sliding, touch handling and layout are all the parent's.
 */
package com.talretra.electronichouse.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * Side pane of the main screen: the first child is the menu, the second the content that slides
 * aside to show it. isOpen / openPane / closePane and the slide listener come from
 * SlidingPaneLayout.
 */
public class ResideLayout extends SlidingPaneLayout {

    public ResideLayout(Context context) {
        super(context);
    }

    public ResideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Told when the pane slides, opens and closes.
     */
    public interface PanelSlideListener extends SlidingPaneLayout.PanelSlideListener {
    }
}
