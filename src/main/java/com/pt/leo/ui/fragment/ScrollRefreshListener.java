/*
 * Single-method callback that a tab owner can call on whichever list implements it.
 */
package com.pt.leo.ui.fragment;

/**
 * A list that can scroll back to its top and refresh there.
 */
public interface ScrollRefreshListener {
    void scrollToHeader(boolean smooth);
}
