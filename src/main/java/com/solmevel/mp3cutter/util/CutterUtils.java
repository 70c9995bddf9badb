/*
 * Static helpers for the cutter. They pick a free output path in a fixed merge folder, format
 * sizes and durations, and turn encoder progress lines and millisecond times into percentages.
 * They also open the store page, check the network and read free storage. The methods share no
 * state apart from the compiled time pattern.
 */
package com.solmevel.mp3cutter.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CutterUtils {

    /**
     * Tries inputName+suffix first, then inputName(1)+suffix and so on up to (99). A path counts
     * as free when opening it read-only throws any exception. For example, with "a.mp3" and
     * "a(1).mp3" present, the result is ".../a(2).mp3". If all 100 names open, it returns null.
     */
    public static String nextAvailableFilePath(CharSequence inputName, String suffix) {
        String nextPath;
        final String mergeDir = getMergeDirectory();
        for (int i = 0; i < 100; i++) {
            if (i > 0) {
                nextPath = mergeDir + inputName + "(" + i + ")" + suffix;
            } else {
                nextPath = mergeDir + inputName + suffix;
            }
            try {
                final RandomAccessFile randomAccessFile = new RandomAccessFile(new File(nextPath), "r");
                randomAccessFile.close();
            } catch (Exception e) {
                return nextPath;
            }
        }
        return null;
    }

    /**
     * The mkdirs result is ignored, so the returned path may not exist if creation fails. The
     * trailing "/" lets callers append a file name directly.
     */
    public static String getMergeDirectory() {
        String mergeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mp3CutterMerge/";
        final File dir = new File(mergeDir);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return mergeDir;
    }

    /**
     * Uses base 1024 and picks the largest unit that is at least 1. For example, 1,572,864 bytes
     * is 1536 KB, which is 1.5 MB, giving "1.5 MB". Zero gives "0.0 KB".
     */
    public static String formatFileSize(long fileSizeBytes) {
        double fileSizeKB, fileSizeMB, fileSizeGB;
        fileSizeKB = 1.0 * fileSizeBytes / 1024;
        fileSizeMB = fileSizeKB / 1024;
        fileSizeGB = fileSizeMB / 1024;
        if (fileSizeGB >= 1) {
            return roundTwoDecimals(fileSizeGB) + "GB";
        } else if (fileSizeMB >= 1) {
            return roundTwoDecimals(fileSizeMB) + " MB";
        } else {
            return roundTwoDecimals(fileSizeKB) + " KB";
        }
    }

    /**
     * Has one-second resolution, so two calls within the same second return the same name.
     */
    public static String createTimestampedName(String prefix) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
        String currentDateTime = sdf.format(new Date(System.currentTimeMillis()));
        return prefix + currentDateTime;
    }

    /**
     * Rounds half up at two decimals, for example 1.236 to 1.24.
     */
    private static double roundTwoDecimals(double d) {
        return Math.round(d * 100.0) / 100.0;
    }

    /**
     * The captured group stops at '.', so "time=00:01:05.50" yields "00:01:05". A time that is
     * not known yet, "time=N/A", doesn't match.
     */
    private static Pattern TIME_PATTERN = Pattern.compile("time=([\\d:]+)");

    /**
     * @param result
     * @param durationSeconds seconds
     * @return percent
     */
    public static int getProgressPercent(String result, long durationSeconds) {
        // Guards the division below, so zero or a negative duration gives 0.
        if (durationSeconds <= 0) {
            return 0;
        }
        // Only lines containing "speed" are treated as progress lines. Any other line returns 0.
        if (result.contains("speed")) {
            final Matcher matcher = TIME_PATTERN.matcher(result);
            if (matcher.find()) {
                // hh:mm:ss following "time=" in the progress line
                final String time = matcher.group(1);
                AppLogger.logDebug("getProgress: time " + time);
                // Expects exactly hh:mm:ss. A value with fewer than three parts throws
                // ArrayIndexOutOfBoundsException. For example, "00:01:05" is 65 s, and with a 130
                // s duration it gives 50.
                final String[] timeArray = time.split(":");
                final long hour = Long.parseLong(timeArray[0]);
                final long minute = Long.parseLong(timeArray[1]);
                final long second = Long.parseLong(timeArray[2]);
                long currentTime = TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(minute) + second;
                // The result is not clamped, so a time past the duration gives more than 100.
                int percent = (int) (currentTime * 100 / durationSeconds);
                AppLogger.logDebug("currentTime -> " + currentTime + "s % -> " + percent);
                return percent;
            }
        }
        return 0;
    }

    /**
     * Adding 0.5 and then truncating rounds non-negative results half up. For example, 0.3 × 10 /
     * 4 = 0.75, plus 0.5 is 1.25, giving 1.
     */
    public static int roundedRatio(double ratio, int multiplier, int divisor) {
        return (int) ((0.5 + (ratio * (multiplier * 1.0) / divisor)));
    }

    /**
     * Open the app's page in the Play Store, or in the browser when no store app is installed
     *
     * @param context
     */
    public static void openInMarket(Context context, String packageName) {
        // Tries the market: scheme first. If no app handles it, it falls back to the web page with
        // no extra flags. That second start is not guarded.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Check for network connectivity
     */
    public static boolean isNetworkAvailable(Context ctx) {
        // No active network gives null, which means false. A network that is still connecting
        // counts as available.
        ConnectivityManager cm = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Get available byte from SDCard
     */
    public static long getAvailableStorage() {
        // Both factors are held as long before multiplying, so large storage sizes do not overflow
        // int.
        File sdcard = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(sdcard.getPath());
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        return (blocks * blockSize);
    }

    /**
     * For example, 3,725,000 ms gives "1:02:05" and 65,000 ms gives "01:05". Hours are shown only
     * when nonzero and are never padded.
     */
    public static String formatDuration(long durationMs) {
        long seconds = (durationMs / 1000) % 60;
        long min = (durationMs / (60 * 1000)) % 60;
        long hour = (durationMs / (60 * 60 * 1000));
        String sh = "" + hour;
        String sm = min < 10 ? "0" + min : "" + min;
        String ss = seconds < 10 ? "0" + seconds : "" + seconds;
        return hour > 0 ? sh + ":" + sm + ":" + ss : sm + ":" + ss;
    }

    /**
     * @param currentTime time in millis
     * @param totalTime   time in millis
     * @return
     */
    public static int getTimePercent(long currentTime, long totalTime) {
        // Both times are cut to whole seconds before dividing. For example, 90,500 of 181,000 ms
        // is 90/181, which gives 49. A total under 1000 ms makes sMax 0. The double division then
        // gives NaN, which casts to 0, or Infinity, which casts to Integer.MAX_VALUE.
        int sMax = (int) (totalTime / 1000);
        int sCurrent = (int) (currentTime / 1000);
        double percent = (double) sCurrent / sMax * 100;
        return (int) percent;
    }

    /**
     * Convert from percent to millisecond using total duration from file info
     *
     * @param percent
     * @param durationMs
     * @return
     */
    public static int percentToMillis(int percent, int durationMs) {
        // Works in whole seconds, so the result is always a multiple of 1000. For example, 50% of
        // 125,500 ms is 50% of 125 s, which is 62.5, truncated to 62, giving 62,000.
        int totalSeconds = durationMs / 1000;
        return ((int) (percent / 100.0 * totalSeconds)) * 1000;
    }
}
