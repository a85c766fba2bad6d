/*
 * Holds two public mutable boolean flags, isEdit and isShare, both false by default.
 */
package com.garvebex.tarch.entity;

public class HistoryListState {
    public boolean isEdit;
    public boolean isShare;
}
