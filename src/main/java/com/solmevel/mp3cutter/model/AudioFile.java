/*
 * Holds one audio track's MediaStore fields, a type that picks its ringtone, notification, alarm
 * or music flag, and a public selection flag. Instances sort by title and are Serializable.
 */
package com.solmevel.mp3cutter.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class AudioFile implements Comparable<AudioFile>, Serializable {
    /**
     * The seven-argument constructor fills all five from MediaStore columns. The five-argument
     * constructor leaves id, albumId and dateAdded at 0.
     */
    private long id, albumId, duration, size, dateAdded;

    /**
     * addToMediaStore turns these values into the IS_RINGTONE, IS_NOTIFICATION, IS_ALARM and
     * IS_MUSIC columns. A value outside 0 to 3 sets all four to false.
     */
    public static final int TYPE_MUSIC = 0;
    public static final int TYPE_ALARM = 1;
    public static final int TYPE_NOTIFICATION = 2;
    public static final int TYPE_RINGTONE = 3;

    /**
     * The seven-argument constructor does not set type, so rows read from MediaStore stay
     * TYPE_MUSIC.
     */
    public int type = TYPE_MUSIC;
    private String title, path;
    public boolean checked = false;

    public AudioFile() {
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Compares titles as case-sensitive Strings, so "Zed" sorts before "abc". A null title on this
     * object throws NullPointerException.
     */
    @Override
    public int compareTo(@NonNull AudioFile another) {
        return title.compareTo(another.getTitle());
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public AudioFile(String title, String path, long size, long duration, int type) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.type = type;
    }

    public AudioFile(long id, String title, String path, long albumId, long duration, long size, long dateAdded) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.albumId = albumId;
        this.duration = duration;
        this.size = size;
        this.dateAdded = dateAdded;
    }
}
