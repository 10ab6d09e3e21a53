/*
 * Loads one page of a playlist in two YouTube Data API calls. The playlist items give the video
 * ids in page order, then a videos request fetches those videos' snippets. It returns the next
 * page token paired with the videos. It returns null instead when either call throws IOException,
 * so callers must tell a failure from an empty page.
 */
package com.alvemex.edutube.Youtube;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fetches one page of a playlist (params: playlist id, page token or null), then the details of
 * its videos. The result is the next page token with the videos, or null when a call fails.
 */
public class GetPlaylistAsyncTask extends AsyncTask<String, Void, Pair<String, List<Video>>> {
    /**
     * Page size: at most ten playlist items, and so at most ten videos, per call.
     */
    private static final Long YOUTUBE_PLAYLIST_MAX_RESULTS = 10L;

    private YouTube mYouTubeDataApi;

    public GetPlaylistAsyncTask(YouTube api) {
        mYouTubeDataApi = api;
    }

    @Override
    protected Pair<String, List<Video>> doInBackground(String... params) {
        try {
            // params[1] is null for the first page; the token returned by one call is passed back
            // here to get the next page.
            PlaylistItemListResponse playlistItems = mYouTubeDataApi.playlistItems()
                    .list(Collections.singletonList("snippet"))
                    .setPlaylistId(params[0])
                    .setPageToken(params[1])
                    .setMaxResults(YOUTUBE_PLAYLIST_MAX_RESULTS)
                    .execute();

            List<String> videoIds = new ArrayList<>();
            for (PlaylistItem item : playlistItems.getItems()) {
                videoIds.add(item.getSnippet().getResourceId().getVideoId());
            }
            List<Video> videos = mYouTubeDataApi.videos()
                    .list(Collections.singletonList("snippet"))
                    .setId(videoIds)
                    .execute()
                    .getItems();
            // The next page token is null on the last page.
            return new Pair<>(playlistItems.getNextPageToken(), videos);
        } catch (IOException e) {
            Log.e("GetPlaylistAsyncTask", "playlist not loaded", e);
            return null;
        }
    }
}
