package com.ralvilia.musiceditor.tools.utils;

import android.content.Context;

/**
 * Builders for audio command arguments, implemented in the 'native-lib' native library.
 *
 */
public class NativeUtils {

    static {
        System.loadLibrary("native-lib");
    }

    /**
     * @desc command for audio_copy
     * @param inputPath represent music file path which is to be trime
     * @param start represent starting time of trimmed audio file
     * @param duration represent length of trimmed audio file
     * @param outPutPath represent ytrimmedFile name with path which is going to be generated
     * @return it return command for cutting audio
     */
    public static native String[] copyCommand(String inputPath,String start,String duration,String outPutPath);

    /**
     * @desc command to split audio file
     */
    public static native String[] splitCommand_1(String inputPath,String start,String outPutPath);

    /**
     * @desc command for split audio file
     * @param inputPath represent audio file path which is to be split
     * @param start represent starting time of splited audio file
     * @param duration represent length of splited audio file
     * @param outPutPath represent splitedname with path which is going to be generated
     * @return it return command for splitting audio
     */
    public static native String[] splitCommand_2(String inputPath,String start,String duration,String outPutPath);

    /**
     * @desc command for merge audio files
     * @param input represent audio file path which is to be merge
     * @param output represent file name with path which is going to be generated
     * @return it return command for merging audio
     */
    public static native String[] mergeCommand(Context context, String unused,String[] input,String output);

    /**
     * @desc command for merge audio files
     * @param input represent audio file path which is to be merge
     * @param output represent file name with path which is going to be generated
     * @return it return command for merging audio
     */
    public static native String[] removePartMergeCommand(String input,String input2,String output);


    /**
     * @desc command for convert video to audio
     * @param inputFile represent video file path which is to be converted
     * @param outPutPath represent file name with path which is going to be generated
     * @return it return command for convert video to audio
     */
    public static native String[] videoToAudioCommand(String inputFile,String outPutPath);

    /**
     * @desc command for Audio Converter
     * @param inputPath represent audio file path to be converted
     * @param outPutPath represent converted file name with path which is going to be generated
     * @return it return command to convert audio format
     */
    public static native String[] audioConverterCommand(String inputPath,String outPutPath);


    /**
     * @desc command to compress audio
     * @param inputPath represents the input path from which you select audio
     * @param channels represents the number of audio channels
     * @param audioBitrate represents the bitrate after compress is applied
     * @param sampleRate represents the sample rate after compress is applied
     * @param outPutPath represents the compressed file name
     * @return return command to compress audio
     */
    public static native String[] compressCommand(String inputPath, String channels, String audioBitrate, String sampleRate, String outPutPath);

    /**
     * @desc command to reverse audio
     * @param input represent audio file path to be reverse
     * @param output represent reverse file name with file path
     * @return it return command to reverse audio
     */
    public static native String[] reverseCommand(String input,String output);

    /**
     * @desc command to boost audio
     * @param input represent audio file path to be boosted
     * @param output represent boosted file name with file path
     * @return it return command to boost audio
     */
    public static native String[] volumeBoosterCommand(String input, int volume, String output);

    /**
     * @desc command to increase or decrease speed audio
     * @param input represent audio file path whose speed is to be changed
     * @param target represent target speed
     * @return it return command to change audio speed
     */
    public static native String[] speedCommand(Context context, String input,float target, String output);


    /**
     * @desc command to mute audio
     * @param input represent audio file path to be mute
     * @param output represent mute audio file name with file path
     * @param startMuteTime represent start time to start mute
     * @param endMuteTime represent end time end muting
     * @return it return command to mute audio
     */
    public static native String[] muteCommand(String input,int startMuteTime,int endMuteTime,String output);



    public static native String[] trimeCommand(String input, String start, String duration, String output);

    /**
     * @desc command to combined two audio
     * @param inputPath represent audio file path to be mix
     * @param input2 represent audio file path with mix should be
     * @param song1voume represent volue for 1st song
     * @param song2voume represent volue for 2st song
     * @param mode represent which input sets the length, shortest or longest
     * @param output represent converted audio file name with file path
     * @return it return command to mix audio
     */
    public static native String[] mixAudioCommand(String inputPath,String input2,float song1voume, float song2voume, String mode,String output);

}
