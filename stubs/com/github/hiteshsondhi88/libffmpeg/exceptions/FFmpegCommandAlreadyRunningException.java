/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg), whose ffmpeg is an
 * Android device binary that can't run here: it keeps the API the app calls and runs this
 * machine's ffmpeg instead.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Thrown by execute while an earlier command is still running.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
