/*
 * Builds a YouTube Data API client and hands it, with the playlist ids below, to a new Home1
 * fragment placed in the activity's frame; the fragment does the fetching.
 */
package com.alvemex.edutube.Youtube;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alvemex.edutube.Home1;
import com.alvemex.edutube.R;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeRequestInitializer;

/**
 * Shows Home1: the school's playlist videos first, then the server feed.
 */
public class YouTubeActivity extends AppCompatActivity implements Home1.OnFragmentInteractionListener {

    /**
     * The playlist ids passed to Home1.newInstance each time the activity is created.
     */
    public static final String[] YOUTUBE_PLAYLISTS = {"PLedutubeDemo"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        // The null third argument leaves the transport without an HTTP request initializer; the
        // API key is added to every request by YouTubeRequestInitializer instead.
        YouTube youTubeDataApi = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setApplicationName(getString(R.string.app_name))
                .setYouTubeRequestInitializer(new YouTubeRequestInitializer(ApiKey.YOUTUBE_API_KEY))
                .build();

        // replace rather than add, so a re-created activity ends up with one fresh Home1 in
        // youtube_frame instead of stacking another.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.youtube_frame, Home1.newInstance(youTubeDataApi, YOUTUBE_PLAYLISTS))
                .commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
