/*
 * Reads audio rows from external MediaStore into AudioFile lists and writes rows for files the app
 * creates. Each written row is tagged with ARTIST_NAME so getAppRecordings can find it later. The
 * class also sets the default ringtone, deletes and renames rows, and reads durations from files.
 * The three list methods share the same projection and row mapping, and differ only in their
 * filter and sort order.
 */
package com.solmevel.mp3cutter.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.solmevel.mp3cutter.R;
import com.solmevel.mp3cutter.model.AudioFile;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper {

    /**
     * Compared with endsWith, which is case-sensitive, so a ".MP3" path is not kept by
     * getMp3Files.
     */
    public static final String MP3_EXTENSION = ".mp3";

    /**
     * Get all available audio file from device
     */
    static public List<AudioFile> getAllAudioFiles(Context context) {
        // A null context returns this empty list, never null. A null cursor also leaves the list
        // empty.
        List<AudioFile> list = new ArrayList<>();
        if (context == null) {
            return list;
        }

        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_ADDED
        };
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Sorted by title at the database, so the list comes back in title order without calling
        // compareTo.
        Cursor cursor = resolver.query(uri,
                projection,
                null,
                null,
                MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Rows with a null or empty DATA path are skipped. Inside do-while, continue jumps
                // to moveToNext, so the loop still advances.
                final String rawPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                if (TextUtils.isEmpty(rawPath)) {
                    continue;
                }

                final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                // A missing title becomes "Unknown", so AudioFile.compareTo never sees a null
                // title from these lists.
                if (TextUtils.isEmpty(title)) {
                    title = "Unknown";
                }
                final long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                final long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                final long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                final long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                list.add(new AudioFile(id, title, rawPath, albumId, duration, size, dateAdded));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * Get mp3 audio file from device
     */
    static public List<AudioFile> getMp3Files(Context context) {
        // Same query as getAllAudioFiles. The mp3 filter runs in Java on each row, not in SQL, so
        // every audio row is still read.
        List<AudioFile> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_ADDED
        };
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(uri,
                projection,
                null,
                null,
                MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // Both checks use short-circuit evaluation, so endsWith is never called on a null
                // path.
                if (TextUtils.isEmpty(path) || !path.endsWith(MP3_EXTENSION)) {
                    continue;
                }

                final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                if (TextUtils.isEmpty(title)) {
                    title = "Unknown";
                }
                final long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                final long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                final long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                final long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                list.add(new AudioFile(id, title, path, albumId, duration, size, dateAdded));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * fetch all audio files saved by this app (tagged with its artist name)
     */
    static public List<AudioFile> getAppRecordings(Context context) {
        // Returns only rows whose ARTIST equals ARTIST_NAME, which is the value addToMediaStore
        // writes.
        List<AudioFile> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATE_ADDED
        };
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The artist is passed as a bound argument. Results are ordered by _ID descending, highest
        // id first.
        Cursor cursor = resolver.query(uri, projection, MediaStore.Audio.Media.ARTIST + "=?", new String[]{ARTIST_NAME}, MediaStore.Audio.Media._ID + " DESC");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                final long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                final long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                final long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                final long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));

                if (TextUtils.isEmpty(title)) {
                    title = "Unknown";
                }
                list.add(new AudioFile(id, title, path, albumId, duration, size, dateAdded));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * Get uri for album id
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * add audio file to MediaStore
     */
    public static Uri addToMediaStore(Context context, AudioFile audioFile) {
        // The MIME type is fixed at audio/mp4a-latm whatever the file's extension. The title is
        // taken from the AudioFile, not from the file.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, audioFile.getPath());
        values.put(MediaStore.MediaColumns.TITLE, audioFile.getTitle());
        values.put(MediaStore.MediaColumns.SIZE, audioFile.getSize());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp4a-latm");
        values.put(MediaStore.Audio.Media.ARTIST, ARTIST_NAME);
        values.put(MediaStore.Audio.Media.DURATION, audioFile.getDuration());
        // Each flag is true only for its matching type, so a valid type sets exactly one of the
        // four.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, audioFile.type == AudioFile.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, audioFile.type == AudioFile.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, audioFile.type == AudioFile.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, audioFile.type == AudioFile.TYPE_MUSIC);

        // getContentUriForPath picks the internal or external table from the path. insert may
        // return null, and that null is then broadcast and returned.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getPath());
        uri = context.getContentResolver().insert(uri, values);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        return uri;
    }

    /**
     * Set as ringtone for audio
     */
    public static void setAsRingtone(Context context, AudioFile audioFile) {
        // First marks the row as a ringtone by id, then sets it as the system default. The
        // update's row count is ignored. Only the RingtoneManager call decides which toast
        // appears.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media._ID, audioFile.getId());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.MediaColumns._ID + "=" + audioFile.getId(), null);

        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), audioFile.getId());
        try {
            // Any Throwable from this call or from the success toast shows the failure message
            // instead of propagating.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtils.show(context, R.string.msg_set_as_ringtone_success, Toast.LENGTH_SHORT);
        } catch (Throwable error) {
            ToastUtils.show(context, R.string.msg_cannot_set_ringtone, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Get duration in millisecond for audio file
     */
    public static long getAudioDurationMs(String file) {
        // Returns the duration in milliseconds. Any failure returns 0, including an unreadable
        // file or missing duration metadata, where parseLong throws.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(file);
            return Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever holds native resources until it is released.
            try {
                // Runs on both the success and the failure path, after the return value has been
                // computed.
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Delete from MediaStore
     */
    public static long deleteAudioById(Context context, long audioId) {
        // A null context returns the id itself, and -1 returns -1. Otherwise the result is the
        // number of rows deleted.
        if (context == null || audioId == -1) {
            return audioId;
        }
        return context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + " ='" + audioId + "'", null);
    }

    /**
     * Written by addToMediaStore and matched by getAppRecordings. Changing it hides rows saved
     * under the old value from getAppRecordings.
     */
    public static final String ARTIST_NAME = "Example Studio";

    /**
     * Update audio title and path for audio file has id
     */
    public static int updateTitleAndPath(Context context, String name, String newFilePath, long id) {
        // Changes only the MediaStore row, not the file on disk. It returns the number of rows
        // updated, which is 0 when no row has this id.
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.Audio.Media.DATA, newFilePath);
        return context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                values,
                MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(id)});
    }
}
