/*
 * Pairs a category id and title with its VideoRecord list. The list is made in the constructor and
 * never replaced, so getVideos never returns null, and callers fill it by adding to the returned
 * list.
 */
package com.dorravex.data.videos;

import java.util.ArrayList;

/**
 * A category of the video list and the videos filed under it.
 */
public class VideoCategoryRecord {

    private int id;
    private String title;
    private ArrayList<VideoRecord> videos;

    public VideoCategoryRecord() {
        id = -1;
        title = "";
        videos = new ArrayList<VideoRecord>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<VideoRecord> getVideos() {
        return videos;
    }
}
