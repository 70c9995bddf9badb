/*
 * Unit tests for the CutterUtils helpers that the screens rely on: file naming, the size and time
 * labels, and conversions between percent and time used by the progress and seek bars.
 */
package com.solmevel.mp3cutter;

import static org.junit.Assert.assertEquals;

import com.solmevel.mp3cutter.util.CutterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutterUtilsTest {
    @Test
    public void savedFilesGetTheFirstFreeNumberedName() throws Exception {
        String dir = CutterUtils.getMergeDirectory();
        // A free name is used as it is. Taken names get (1), (2) and so on, and the first free
        // number wins.
        assertEquals(dir + "song.mp3", CutterUtils.nextAvailableFilePath("song", ".mp3"));
        new File(dir, "song.mp3").createNewFile();
        new File(dir, "song(1).mp3").createNewFile();
        assertEquals(dir + "song(2).mp3", CutterUtils.nextAvailableFilePath("song", ".mp3"));
    }

    @Test
    public void sizesAndDurationsAreFormattedForTheLists() {
        assertEquals("1.5 KB", CutterUtils.formatFileSize(1536));
        assertEquals("5.0 MB", CutterUtils.formatFileSize(5242880));
        // Durations of an hour or more add an hours field; shorter ones show minutes and seconds.
        assertEquals("1:02:05", CutterUtils.formatDuration(3725000));
        assertEquals("01:05", CutterUtils.formatDuration(65000));
    }

    @Test
    public void progressAndSeekPositionsConvertBetweenPercentAndTime() {
        // 1:05.5 is 65.5 s of 130 s, which is 50 percent. Each of the other three lines gives 0.
        assertEquals(50, CutterUtils.getProgressPercent("size= 512kB time=00:01:05.50 bitrate=64k speed=20x", 130));
        assertEquals(0, CutterUtils.getProgressPercent("Stream #0:0: Audio: mp3, time=00:01:05", 130));
        assertEquals(0, CutterUtils.getProgressPercent("time=00:01:05 speed=20x", 0));
        assertEquals(0, CutterUtils.getProgressPercent("size=N/A time=N/A bitrate=N/A speed=N/A", 130));
        // 50 percent of 125500 ms is expected as 62000 ms, and 45600 ms of 120000 ms as 37
        // percent.
        assertEquals(62000, CutterUtils.percentToMillis(50, 125500));
        assertEquals(37, CutterUtils.getTimePercent(45600, 120000));
    }
}
