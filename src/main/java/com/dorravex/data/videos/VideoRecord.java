/*
 * Plain holder for one video. catId keeps the category's id as a bare int, and nothing here checks
 * it against any VideoCategoryRecord.
 */
package com.dorravex.data.videos;

/**
 * A video of the video list: its category, title, URL and the video id taken from the URL.
 */
public class VideoRecord {

    private int id;
    private int catId;
    private String title;
    private String videoUrl;
    private String videoId;

    /**
     * The id and catId start at -1 and the texts start empty. videoId is stored as given and is
     * never derived from videoUrl, so the two agree only if the caller sets both.
     */
    public VideoRecord() {
        id = -1;
        catId = -1;
        title = "";
        videoUrl = "";
        videoId = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
