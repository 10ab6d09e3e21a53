/*
 * Shows NewsModel items as cards with a thumbnail, title and date, using the same row layout and
 * view ids as AdapterBlog but a different placeholder drawable. Taps go to a RecyclerClick
 * callback with the position, type, link and image string. The owner changes the shared list and
 * calls notifyDataSetChanged to refresh. It must set the callback before the first tap.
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

import com.alvemex.edutube.Model.NewsModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterNews extends RecyclerView.Adapter<AdapterNews.MyViewHolder> {


    /**
     * The caller's list, held by reference; this adapter never modifies it.
     */
    private List<NewsModel> moviesList;
    static String TAG = "logged";
    Context context;
    /**
     * Stays null until setOnItemClickListener runs.
     */
    RecyclerClick recyclerClick;

    public interface RecyclerClick {
        void OnItemClickListener(int position, String type,String file_link,String content_id);
    }

    public AdapterNews(List<NewsModel> moviesList, Context context) {
        this.moviesList = moviesList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, date;
        public ImageView RowImage;
        public CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.newsRowTitle);
            date = view.findViewById(R.id.newsRowDate);
            RowImage = view.findViewById(R.id.newsRowImage);
            cardView = view.findViewById(R.id.card_viewnews);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_row_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        final NewsModel movie = moviesList.get(position);

        // An empty image string is passed to Picasso as null, which skips the request and leaves
        // the media placeholder. A non-empty one has each space replaced by %20, e.g. "a b.jpg"
        // becomes "a%20b.jpg". It is resized to 300 pixels wide with proportional height.
        Picasso.with(context)
                .load(movie.getImage().isEmpty() ? null : movie.getImage().replace(" ", "%20"))
                .resize(300, 0)
                .placeholder(R.drawable.media)
                .into(holder.RowImage);

        holder.title.setText(movie.getTitle());

        holder.date.setText(movie.getDate());

        Log.d(TAG, "onBindViewHolder: " + movie.getImage().replace(" ", "%20"));

        // The listener is replaced on each bind, so recycled cards report the row they currently
        // display.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerClick.OnItemClickListener(position,movie.getType(),movie.getLink(),movie.getImage());
            }
        });

    }


    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    public void setOnItemClickListener(final RecyclerClick recyclerClick) {
        this.recyclerClick = recyclerClick;
    }
}
