/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg), whose ffmpeg is an
 * Android device binary that can't run here: it keeps the API the app calls and runs this
 * machine's ffmpeg instead.
 */
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Results of one ffmpeg run: each output line, then the whole output on success or failure.
 */
public interface FFmpegExecuteResponseHandler extends ResponseHandler {
    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);
}
