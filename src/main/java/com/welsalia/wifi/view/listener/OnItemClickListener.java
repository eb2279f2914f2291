package com.welsalia.wifi.view.listener;

import android.support.v7.widget.RecyclerView;

public interface OnItemClickListener {
    /**
     * 点击监听
     */
    void onItemClick(RecyclerView.ViewHolder v);

    /**
     * 长按监听
     */
    void onItemLongClick(RecyclerView.ViewHolder v);
}
