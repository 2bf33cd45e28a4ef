package com.ralvilia.musiceditor.tools.models;

import java.util.Stack;

/**
 * The folders the file manager has entered. The stack starts with the "root" marker, which stands
 * for the list of storage roots.
 */
public class FolderHistory {
    public Stack<String> getHistory() {
        Stack<String> history = new Stack<>();
        history.push("root");
        return history;
    }
}
