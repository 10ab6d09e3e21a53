/*
 * Binds the home grid as AdapterHome does, then turns rows whose content id is empty into playlist
 * videos. Such a row shows the video's high thumbnail and opens the video's watch page on tap.
 * Other rows keep the base binding, and the Home listener interface is adapted onto the base click
 * listener.
 */
package com.alvemex.edutube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alvemex.edutube.Model.HomeFeedModel;
import com.alvemex.edutube.Youtube.model.PlaylistVideos;
import com.google.api.services.youtube.model.Video;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * AdapterHome's grid, where the rows with an empty content id are the playlist's videos, in the
 * same order: their picture is the video's thumbnail and a tap plays the video.
 */
public class AdapterHomeWithYoutube extends AdapterHome {

    private List<HomeFeedModel> moviesList;
    /**
     * Looked up by the adapter position of the row being bound, so it must hold a video at every
     * position whose row has an empty content id.
     */
    private PlaylistVideos playlistVideos;

    public interface WasiunClickHome {
        void OnWasiunClickHome(int position, String id);
    }

    public AdapterHomeWithYoutube(List<HomeFeedModel> moviesList, Context context, PlaylistVideos playlistVideos) {
        super(moviesList, context);
        this.moviesList = moviesList;
        this.playlistVideos = playlistVideos;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The base binding runs first, so the picture and click listener set below replace what it
        // set for a video row.
        super.onBindViewHolder(holder, position);
        if (!moviesList.get(position).getContentid().isEmpty()) {
            return;
        }
        final Video video = playlistVideos.get(position);
        Picasso.with(context).load(video.getSnippet().getThumbnails().getHigh().getUrl())
                .placeholder(R.drawable.content).into(holder.RowImage);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + video.getId())));
            }
        });
    }

    /**
     * Wraps the caller's listener so the base adapter's clicks reach it with the same position and
     * id.
     */
    public void setOnWasiunClickListenerHome(final WasiunClickHome wasiunClickHome) {
        setOnWasiunClickListener(new WasiunClick() {
            @Override
            public void OnWasiunClick(int position, String id) {
                wasiunClickHome.OnWasiunClickHome(position, id);
            }
        });
    }
}
