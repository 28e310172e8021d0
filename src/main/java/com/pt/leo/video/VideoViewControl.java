/*
 * Callbacks a player controller uses to move its host view between inline, full-screen and
 * floating modes; startFloat takes the container to float into.
 */
package com.pt.leo.video;

import android.view.View;
import android.view.ViewGroup;

/**
 * What the controller asks of its host video view: full screen, floating window and share clicks.
 */
public interface VideoViewControl {
    boolean isFullScreen();

    void startFullScreen();

    void exitFullScreen();

    void startFloat(ViewGroup container);

    void exitFloat();

    void onShareViewClicked(View view);
}
