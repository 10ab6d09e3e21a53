/*
 * A list of fetched Video objects tagged with its playlist id, carrying the page token needed to
 * request the following page.
 */
package com.alvemex.edutube.Youtube.model;

import com.google.api.services.youtube.model.Video;

import java.util.ArrayList;

/**
 * The videos of one playlist fetched so far, and the token of the next page.
 */
public class PlaylistVideos extends ArrayList<Video> {
    public final String playlistId;
    /**
     * Null until setNextPageToken is called.
     */
    private String mNextPageToken;

    public PlaylistVideos(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getNextPageToken() {
        return mNextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        mNextPageToken = nextPageToken;
    }
}
