/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg), whose ffmpeg is an
 * Android device binary that can't run here: it keeps the API the app calls and runs this
 * machine's ffmpeg instead.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the machine's ffmpeg (found on PATH) with the given arguments, one command at a time, on a
 * background thread. Every callback reaches the handler on the main thread: onStart, each output
 * line to onProgress, then onSuccess (exit code 0) or onFailure with the whole output, and
 * onFinish. A command counts as running until its onFinish has been delivered. A killed command
 * reports nothing more.
 */
public class FFmpeg {
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Process process;
    private boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (findProgram() == null) {
            throw new FFmpegNotSupportedException("ffmpeg is not on PATH");
        }
        handler.onStart();
        handler.onSuccess();
        handler.onFinish();
    }

    public synchronized void execute(String[] cmd, final FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        for (String arg : cmd) {
            command.add(arg);
        }
        final Process started;
        try {
            started = new ProcessBuilder(command).redirectErrorStream(true).start();
            started.getOutputStream().close();
        } catch (IOException e) {
            handler.onStart();
            handler.onFailure(String.valueOf(e.getMessage()));
            handler.onFinish();
            return;
        }
        process = started;
        running = true;
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exitCode = -1;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String message = line;
                        post(started, new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(message);
                            }
                        });
                    }
                    exitCode = started.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e.getMessage());
                }
                final boolean success = exitCode == 0;
                post(started, new Runnable() {
                    @Override
                    public void run() {
                        synchronized (FFmpeg.this) {
                            process = null;
                            running = false;
                        }
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }

    /**
     * Delivers a callback on the main thread unless its command has been killed meanwhile.
     */
    private void post(final Process owner, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FFmpeg.this) {
                    if (process != owner) {
                        return;
                    }
                }
                callback.run();
            }
        });
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return running;
    }

    public synchronized boolean killRunningProcesses() {
        if (process == null) {
            return false;
        }
        process.destroy();
        process = null;
        running = false;
        return true;
    }

    private static String findProgram() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File candidate = new File(dir, "ffmpeg");
            if (candidate.isFile() && candidate.canExecute()) {
                return candidate.getPath();
            }
        }
        return null;
    }
}
