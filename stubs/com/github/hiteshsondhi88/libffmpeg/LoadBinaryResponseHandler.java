/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg), whose ffmpeg is an
 * Android device binary that can't run here: it keeps the API the app calls and runs this
 * machine's ffmpeg instead.
 */
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Results of making the ffmpeg program ready.
 */
public interface LoadBinaryResponseHandler extends ResponseHandler {
    void onSuccess();

    void onFailure();
}
