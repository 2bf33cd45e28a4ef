/*
 * Checks that NativeUtils builds each ffmpeg command as an array with one element per argument,
 * passing paths and number strings through unchanged. Each test joins the array with "|" and
 * compares it to the expected text, so wrong element boundaries show up as a mismatch.
 */
package com.ralvilia.musiceditor.tools.utils;

import com.ralvilia.musiceditor.tools.host.HostTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * native-lib's ffmpeg argument arrays: one element per argument, paths as given.
 */
public class NativeUtilsTest extends HostTest {
    /**
     * Joining with "|" keeps element boundaries visible: a path with a space, such as "/a
     * b/in.mp3", must appear whole between two bars.
     */
    private static void assertArgs(String expected, String[] args) {
        assertEquals(expected, String.join("|", args));
    }

    @Test
    public void cutCommandsTakeStartAndDurationInSeconds() {
        assertArgs("-y|-ss|1.5|-i|/a b/in.mp3|-t|2.0|-vn|/o/out.mp3",
                NativeUtils.trimeCommand("/a b/in.mp3", "1.5", "2.0", "/o/out.mp3"));
        assertArgs("-y|-ss|0|-i|in.m4a|-t|3.0|-vn|out.m4a", NativeUtils.copyCommand("in.m4a", "0", "3.0", "out.m4a"));
        // The first part has no -ss, so it starts at 0 and runs 4.0 seconds; the second part
        // starts at that same 4.0.
        assertArgs("-y|-i|in.mp3|-t|4.0|-vn|part1.mp3", NativeUtils.splitCommand_1("in.mp3", "4.0", "part1.mp3"));
        assertArgs("-y|-ss|4.0|-i|in.mp3|-t|6.0|-vn|part2.mp3", NativeUtils.splitCommand_2("in.mp3", "4.0", "6.0", "part2.mp3"));
    }

    @Test
    public void joinCommandsConcatTheInputsInOrder() {
        // Input i becomes label [i:a] in argument order, and n=3 matches the three inputs.
        assertArgs("-y|-i|a.mp3|-i|b.aac|-i|c.m4a|-filter_complex|[0:a][1:a][2:a]concat=n=3:v=0:a=1[a]|-map|[a]|out.mp3",
                NativeUtils.mergeCommand(null, "", new String[]{"a.mp3", "b.aac", "c.m4a"}, "out.mp3"));
        assertArgs("-y|-i|one.mp3|-i|two.mp3|-filter_complex|[0:a][1:a]concat=n=2:v=0:a=1[a]|-map|[a]|out.mp3",
                NativeUtils.removePartMergeCommand("one.mp3", "two.mp3", "out.mp3"));
        // Float volumes print without a trailing ".0": 2f becomes "volume=2" and 0.6f becomes
        // "volume=0.6".
        assertArgs("-y|-i|a.mp3|-i|b.mp3|-filter_complex|[0:a]volume=2[a0];[1:a]volume=0.6[a1];[a0][a1]amix=inputs=2:duration=longest[a]|-map|[a]|out.mp3",
                NativeUtils.mixAudioCommand("a.mp3", "b.mp3", 2f, 0.6f, "longest", "out.mp3"));
    }

    @Test
    public void convertAndFilterCommands() {
        assertArgs("-y|-i|in.mp3|-vn|out.wav", NativeUtils.audioConverterCommand("in.mp3", "out.wav"));
        assertArgs("-y|-i|in.mp4|-vn|out.mp3", NativeUtils.videoToAudioCommand("in.mp4", "out.mp3"));
        assertArgs("-y|-i|in.mp3|-vn|-ac|1|-b:a|96000|-ar|22050|out.mp3",
                NativeUtils.compressCommand("in.mp3", "1", "96000", "22050", "out.mp3"));
        assertArgs("-y|-i|in.mp3|-vn|-af|areverse|out.mp3", NativeUtils.reverseCommand("in.mp3", "out.mp3"));
        // A negative integer gain is written straight into the filter with a dB suffix.
        assertArgs("-y|-i|in.mp3|-vn|-af|volume=-20dB|out.mp3", NativeUtils.volumeBoosterCommand("in.mp3", -20, "out.mp3"));
        assertArgs("-y|-i|in.mp3|-vn|-filter:a|atempo=1.3|out.mp3", NativeUtils.speedCommand(null, "in.mp3", 1.3f, "out.mp3"));
        // Start 2 and end 5 become the between(t,2,5) window where volume is 0.
        assertArgs("-y|-i|in.mp3|-vn|-af|volume=enable='between(t,2,5)':volume=0|out.mp3",
                NativeUtils.muteCommand("in.mp3", 2, 5, "out.mp3"));
    }
}
