/*
 * Key names shared by senders and receivers of a file's name and path extras.
 */
package com.solmevel.mp3cutter.util;

public class IntentExtras {
    public static final String fileNameKey = "file_name";
    public static final String filePathKey = "file_path";
}
