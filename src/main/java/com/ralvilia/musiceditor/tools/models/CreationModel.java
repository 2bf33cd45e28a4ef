/*
 * Plain holder for one saved-output folder in the list, filled through setters. The strings start
 * as null and length starts at 0 until they are set, so readers see those values for anything left
 * unset.
 */
package com.ralvilia.musiceditor.tools.models;

/**
 * One output folder in the saved-files list: its title, path, file count, icon and folder name.
 */
public class CreationModel {
    private String tiltle;
    private String path;
    private int length;
    private String imagepath;
    private String folderName;

    public String getTiltle() {
        return tiltle;
    }

    public void setTiltle(String tiltle) {
        this.tiltle = tiltle;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
