package com.ralvilia.musiceditor.tools.interfaces;

/**
 * Called by Progress_Dialog when its Cancel is tapped.
 */
public interface CancelTask {
    void cancelTask(boolean isCancel);
}
