/*
 * Downloads recent posts as JSON on a background thread, turns each entry of the "posts" array
 * into a BlogModel and shows them through AdapterBlog. onCreate wires the RecyclerView and the
 * click handler before it starts LoadNewsFeed. doInBackground fills a list owned by the task, and
 * onPostExecute, back on the UI thread, appends it to modelList, the same list the adapter reads,
 * and refreshes. A tap opens ContentDetails with the post's content and title.
 */
package com.alvemex.edutube;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.alvemex.edutube.Json.JSONParser;
import com.alvemex.edutube.Model.BlogModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Blog extends AppCompatActivity {

    private JSONParser jParser = new JSONParser();
    /**
     * Shared by reference with mAdapter; it changes only in onPostExecute, on the UI thread.
     */
    private List<BlogModel> modelList = new ArrayList<>();
    private static final String url = "http://blog-feed.example/view/api/get_recent_posts/";
    private RecyclerView recyclerView;
    private AdapterBlog mAdapter;
    private static final String TAG_DATE = "date";
    private static final String TAG_LINK = "url";
    private static final String TAG_TYPE = "type";
    private static final String TAG_IMAGE = "thumbnail";
    private static final String TAG_TITLE = "title";
    /**
     * Written on the background thread and read only within doInBackground.
     */
    private JSONArray catagoriesArray = null;
    private static final String TAG_PRODUCTS = "posts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);

        recyclerView = findViewById(R.id.recycler_view_blog);
        mAdapter = new AdapterBlog(modelList, Blog.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Blog.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The handler ignores the strings the adapter passes. It fetches the post from modelList
        // by position and sends its content and title.
        mAdapter.setOnItemClickListener(new AdapterBlog.RecyclerClick() {
            @Override
            public void OnItemClickListener(int position, String type, String url, String name) {
                Intent intent = new Intent(Blog.this, ContentDetails.class);
                // The post's HTML body from the "content" key, or "" when that key is absent;
                // ContentDetails renders it in a WebView.
                intent.putExtra("data", modelList.get(position).getContent());
                intent.putExtra("title", modelList.get(position).getTitle());
                startActivity(intent);


            }
        });


        // Calling async task to get json
        new LoadNewsFeed().execute();

    }

    class LoadNewsFeed extends AsyncTask<String, String, String> {
        /**
         * Parsed posts collect here off the UI thread, so the list the RecyclerView reads changes
         * only in onPostExecute.
         */
        private final List<BlogModel> loaded = new ArrayList<>();

        @Override

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... args) {



            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url, "GET", params);
            Log.d("TAGGED", "json BLog: " + json);


            // When makeHttpRequest returns null nothing is parsed, and onPostExecute appends an
            // empty list.
            if (json != null) {
                try {

                    // getJSONArray throws JSONException when "posts" is missing or not an array,
                    // and the catch then skips every post.
                    catagoriesArray = json.getJSONArray(TAG_PRODUCTS);
                    Log.d("TAGGED", "doInBackground: " + catagoriesArray);

                    for (int i = 0; i < catagoriesArray.length(); i++) {

                        JSONObject c = catagoriesArray.getJSONObject(i);

                        // Storing each json item in variable
                        String title = c.getString(TAG_TITLE);
                        // getString throws on a missing key while optString returns "". A post
                        // without a thumbnail still loads, but one missing date, url or type ends
                        // the loop. Posts parsed before it stay in loaded, e.g. if the fourth post
                        // lacks "date", only the first three are shown.
                        String date = c.getString(TAG_DATE);
                        String image = c.optString(TAG_IMAGE);
                        String link = c.getString(TAG_LINK);
                        String type = c.getString(TAG_TYPE);

                        BlogModel model = new BlogModel(title, image,date, link, type);
                        model.setContent(c.optString("content"));
                        // Add model into the list that onPostExecute hands to modelList
                        loaded.add(model);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // The return value is unused; onPostExecute reads the task's own list instead.
            return null;
        }

        protected void onPostExecute(String file_url) {
            // Each run appends rather than replaces, so running the task twice on this activity
            // would show every post twice.
            modelList.addAll(loaded);
            mAdapter.notifyDataSetChanged();

        }

    }


}
