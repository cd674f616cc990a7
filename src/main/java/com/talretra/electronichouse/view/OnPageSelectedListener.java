package com.talretra.electronichouse.view;

/**
 * 页面选中监听器
 */
public interface OnPageSelectedListener {
    /**
     * 页面被选中时回调
     *
     * @param position 选中页面的位置
     */
    void onPageSelected2(int position);
}
