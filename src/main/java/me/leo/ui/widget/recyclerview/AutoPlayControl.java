package me.leo.ui.widget.recyclerview;

import android.view.View;

/**
 * Implemented by a ViewHolder so AutoPlayRecyclerView can drive its player.
 */
public interface AutoPlayControl {
    void play();

    void pausePlay();

    void stopPlay();

    boolean supportAutoPlay();

    // returns true to temporarily disable auto play
    boolean tempDisableAutoPlay();

    View getPlayerView();
}
