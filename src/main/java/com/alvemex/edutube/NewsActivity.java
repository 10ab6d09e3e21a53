/*
 * Lists recent news posts and opens a tapped post's link with ACTION_VIEW. onCreate wires the list
 * to modelList through AdapterNews, then starts LoadNewsFeed. That task fetches and parses the
 * posts in the background into its own list and hands them over on the main thread.
 */
package com.alvemex.edutube;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.alvemex.edutube.Json.JSONParser;
import com.alvemex.edutube.Model.NewsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {

    private JSONParser jParser = new JSONParser();
    /**
     * Shared with the adapter and changed only on the main thread, in onPostExecute.
     */
    private List<NewsModel> modelList = new ArrayList<>();
    private static final String url = "http://news-feed.example/view/api/get_recent_posts/";
    private RecyclerView recyclerView;
    private AdapterNews mAdapter;
    private static final String TAG_DATE = "date";
    private static final String TAG_LINK = "url";
    private static final String TAG_TYPE = "type";
    private static final String TAG_IMAGE = "thumbnail";
    private static final String TAG_TITLE = "title";
    private static final String TAG_PRODUCTS = "posts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);

        recyclerView = findViewById(R.id.recycler_view_blog);
        mAdapter = new AdapterNews(modelList, NewsActivity.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(NewsActivity.this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new AdapterNews.RecyclerClick() {
            @Override
            public void OnItemClickListener(int position, String type, String file_link, String content_id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file_link)));
            }
        });

        // execute runs on AsyncTask's serial executor, one task at a time after any other task
        // started that way.
        new LoadNewsFeed().execute();
    }

    class LoadNewsFeed extends AsyncTask<String, String, String> {
        /**
         * Parsed posts are collected here rather than in modelList, so the background thread never
         * changes the list the adapter is reading.
         */
        private final List<NewsModel> loaded = new ArrayList<>();

        protected String doInBackground(String... args) {
            // An empty param map leaves the URL unchanged.
            JSONObject json = jParser.makeHttpRequest(url, "GET", new HashMap<String, String>());
            Log.d("TAGGED", "json News: " + json);

            if (json != null) {
                try {
                    JSONArray posts = json.getJSONArray(TAG_PRODUCTS);
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject c = posts.getJSONObject(i);
                        // title, date, url and type are required: getString throws for a missing
                        // key, which ends the loop and keeps the posts before it. thumbnail is
                        // optional and becomes an empty string when absent.
                        loaded.add(new NewsModel(c.getString(TAG_TITLE), c.optString(TAG_IMAGE),
                                c.getString(TAG_DATE), c.getString(TAG_LINK), c.getString(TAG_TYPE)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            // Appends rather than replaces, then redraws; a failed load adds nothing and leaves
            // the list as it was.
            modelList.addAll(loaded);
            mAdapter.notifyDataSetChanged();
        }
    }
}
