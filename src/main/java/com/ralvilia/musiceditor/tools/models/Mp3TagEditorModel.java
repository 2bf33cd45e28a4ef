/*
 * Plain holder for the six tag strings. Constants.getTagInfo returns one, and
 * Mp3TagEditor.setupView copies each getter into the edit field of the same name. Every field
 * starts as null until it is set.
 */
package com.ralvilia.musiceditor.tools.models;

/**
 * The six tag fields the tag editor reads and writes.
 */
public class Mp3TagEditorModel {
    private String titel;
    private String composer;
    private String artist;
    private String album;
    /**
     * Disc and track numbers are kept as text, just as they appear in the edit fields, and are not
     * parsed into numbers.
     */
    private String diskno;
    private String trakno;

    public String getTitel() {
        return titel;
    }

    public void setTitel(String titel) {
        this.titel = titel;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getDiskno() {
        return diskno;
    }

    public void setDiskno(String diskno) {
        this.diskno = diskno;
    }

    public String getTrakno() {
        return trakno;
    }

    public void setTrakno(String trakno) {
        this.trakno = trakno;
    }
}
