/*
 * Binds HomeFeedModel items to home feed cards that show a title, description, publisher, date and
 * image. A card tap is reported through WasiunClick with the row position and the item's content
 * id. The adapter reads the list given to its constructor directly. setOnWasiunClickListener must
 * be called before any tap, since the click handler uses the callback unchecked.
 */
package com.alvemex.edutube;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvemex.edutube.Model.HomeFeedModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterHome extends RecyclerView.Adapter<AdapterHome.MyViewHolder> {


    private List<HomeFeedModel> moviesList;
    static String TAG = "logged";
    Context context;
    /**
     * Null until setOnWasiunClickListener assigns it.
     */
    WasiunClick wasiunClick;

    public interface WasiunClick {
        void OnWasiunClick(int position,String Wasiun_URL);
    }

    public AdapterHome(List<HomeFeedModel> moviesList, Context context) {
        this.moviesList = moviesList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title,desc,publisher,date;
        public ImageView RowImage;
        public CardView cardView;

        public MyViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.homeFeedRowTitle);
            desc = view.findViewById(R.id.homeFeedRowDesc);
            publisher = view.findViewById(R.id.homeFeedRowPublisher);
            date = view.findViewById(R.id.homeFeedRowDate);
            RowImage=view.findViewById(R.id.homeFeedRowImage);
            cardView = view.findViewById(R.id.card_view);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_feed_row_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {



        final HomeFeedModel movie = moviesList.get(position);
        holder.title.setText(movie.getTitle());

        holder.desc.setText(movie.getDescription());

        holder.publisher.setText(movie.getPublisher());
        holder.date.setText(movie.getDate());

        // getImage() is dereferenced here and on the next line, so it must not be null. Spaces are
        // encoded the same way in both places, e.g. "x y.png" becomes "x%20y.png". An empty string
        // is not mapped to null here as it is in AdapterBlog.
        Log.d(TAG, "onBindViewHolder: "+movie.getImage().replace(" ","%20"));
        Picasso.with(context).load(movie.getImage().replace(" ","%20")).placeholder(R.drawable.content).into(holder.RowImage);
        // Rebinding replaces the listener, so a recycled card reports the position and content id
        // of the item it now shows.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes getContentid as the second argument, which the interface names
                // Wasiun_URL.
                wasiunClick.OnWasiunClick(position,movie.getContentid());
            }
        });

    }


    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    public void setOnWasiunClickListener(WasiunClick wasiunClick) {



        this.wasiunClick = wasiunClick;
    }
}
