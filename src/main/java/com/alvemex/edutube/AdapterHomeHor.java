/*
 * Shows HomeFeedHorModel items as a strip of images taken from local drawable resources, with no
 * network loading. A tap on an image goes to a RecyclerClick callback with the row position and
 * the tapped view. The callback must be registered through setOnItemClickListener before any tap.
 */
package com.alvemex.edutube;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvemex.edutube.Model.HomeFeedHorModel;

import java.util.List;

public class AdapterHomeHor extends RecyclerView.Adapter<AdapterHomeHor.MyViewHolder> {


    private List<HomeFeedHorModel> moviesList;
    static String TAG="logged";
    Context context;
    /**
     * Set only by setOnItemClickListener; the click handler calls it without a null check.
     */
    private RecyclerClick setRecyclerClick;

    public interface RecyclerClick
    {
        void OnItemClick(int position,View v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView RowImage;

        /**
         * Only the image view is looked up; title is not assigned here.
         */
        public MyViewHolder(View view){
            super(view);
            RowImage=view.findViewById(R.id.homeFeedHorImage);
        }
    }


    public AdapterHomeHor(List<HomeFeedHorModel> moviesList, Context context) {
        this.moviesList = moviesList;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_feed_horizon_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final HomeFeedHorModel movie = moviesList.get(position);

        // getImage here yields an int resource id, which setImageResource loads directly, not
        // through Picasso.
        holder.RowImage.setImageResource(movie.getImage());
        holder. RowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at this bind. Every bind replaces the listener,
                // so a recycled view reports its current row.
                setRecyclerClick.OnItemClick(position,view);
            }
        });
    }


    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    public  void setOnItemClickListener(final RecyclerClick recyclerClickListener){
          setRecyclerClick=recyclerClickListener;
    }
}
