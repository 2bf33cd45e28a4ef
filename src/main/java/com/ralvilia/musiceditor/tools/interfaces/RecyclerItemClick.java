package com.ralvilia.musiceditor.tools.interfaces;

/**
 * Row callbacks of the lists: a tap, a play tap (true for audio), the count left after a swipe and
 * whether the removed row was playing, and the new index of the playing row after a drag.
 */
public interface RecyclerItemClick {
    void onClick(int position);

    void deleteSize(int size, boolean isPlayed);

    void onClickPlay(int position, boolean isAudio);

    void updateIfPlayedPosition(int position);
}
