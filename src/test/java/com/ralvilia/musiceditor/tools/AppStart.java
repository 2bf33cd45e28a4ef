/*
 * Launches the main screen on the host and checks its 14-tile grid and first title after the tile
 * images load, then draws the whole window into a bitmap and writes it as a PNG.
 */
package com.ralvilia.musiceditor.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvilia.musiceditor.tools.host.Host;
import com.ralvilia.musiceditor.tools.host.HostTest;

import org.junit.Test;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * The start: launches the app's launcher activity on the host and writes a picture of the home
 * screen to target/home.png.
 */
public class AppStart extends HostTest {
    @Test
    public void start() throws Exception {
        Activity main = Host.launch();
        final RecyclerView grid = main.findViewById(R.id.recycler_view);
        assertEquals(14, grid.getAdapter().getItemCount());
        // Waits until at least one tile is laid out and each laid-out tile shows a drawable; the
        // final count check keeps an empty grid from passing the loop.
        Host.idleUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) {
                    return false;
                }
            }
            return grid.getChildCount() > 0;
        });
        assertEquals("Trim Audio", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());

        View root = main.getWindow().getDecorView();
        // Sized to the decor view, so it holds the window as laid out on the host.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
