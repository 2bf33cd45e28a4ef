package com.ralvilia.musiceditor.tools.interfaces;

import java.util.ArrayList;

/**
 * Callbacks of the saved-files list: a row tap and the delete action of multi-select.
 */
public interface FolderList {
    void onClick(int position);

    void onMultiDelete(ArrayList<Integer> positions);
}
