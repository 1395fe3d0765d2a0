/*
 * Two no-argument void callbacks, one for each list gesture.
 */
package com.mivono.parking.listener;

/**
 * 下拉刷新 / 上拉加载更多回调。
 */
public interface OnRefreshListener {

    void onDownPullRefresh();

    void onLoadingMore();
}
