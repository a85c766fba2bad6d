/*
 * Both values are top offsets, so the scroll delta is newTop minus oldTop.
 */
package com.dalvivo.cocoarsdk.scan.view;

/**
 * Hears the vertical scroll of a ScrollWebView: the new and the old top offset.
 */
public interface IOnScrollListner {
    void onScrollChanged(int newTop, int oldTop);
}
