package com.ralvilia.musiceditor.tools.host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * Host stand-in for the device's media decoder behind MediaMetadataRetriever: a file's duration
 * is read with ffprobe when the app opens it. Registered in robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class ProbingMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    @Implementation
    @Override
    protected void setDataSource(String path) {
        long duration = Host.durationMs(new File(path));
        if (duration > 0) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        }
        super.setDataSource(path);
    }
}
