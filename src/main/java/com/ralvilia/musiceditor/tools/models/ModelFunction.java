package com.ralvilia.musiceditor.tools.models;

/**
 * One tile of the home grid: its title, the asset image name and the card colour (a colour int).
 */
public class ModelFunction {
    private String title;
    private String drawable;
    private int color;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDrawable() {
        return drawable;
    }

    public void setDrawable(String drawable) {
        this.drawable = drawable;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
