/*
 * Shows a two-column grid of content items for the class and subject passed in the launching
 * intent, and opens a viewer when an item is tapped. onCreate passes the two ids to getContent,
 * which posts them with Volley and turns the response's "data" array into HomeFeedModel objects in
 * modelList. initializeRecyclerView then builds a fresh adapter, and a tap listener is attached to
 * it. Taps branch on content type: "3" shows a toast, "4" opens ContentDetails, and any other type
 * starts GetDetails. Its background call to run fills the shared type and link fields, which its
 * onPostExecute reads on the main thread.
 */
package com.alvemex.edutube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.alvemex.edutube.Model.HomeFeedModel;
import com.alvemex.edutube.app.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentViewActivity extends AppCompatActivity {

    /**
     * Application context set in onCreate. It is used for toasts and for starting the viewer
     * intents, which is why those intents carry FLAG_ACTIVITY_NEW_TASK.
     */
    Context context;
    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to the adapter, so positions reported by tap callbacks
     * index straight into it.
     */
    private List<HomeFeedModel> modelList = new ArrayList<>();

    /**
     * Replaced by initializeRecyclerView on each call, so the tap listener must be set on the
     * adapter after that call.
     */
    private AdapterHome mAdapter;

    // JSON Node names
    private static final String TAG_PRODUCTS = "data";
    /**
     * Keys read from every object in the "data" array. A missing key makes getString throw
     * JSONException, which ends parsing of the whole response.
     */
    private static final String TAG_TITLE = "content_title";
    private static final String TAG_DESC = "content_description";
    private static final String TAG_IMAGE = "thumbnail_image";
    private static final String TAG_LINK = "content_file_path";
    private static final String TAG_DATE = "create_date";
    private static final String TAG_PUBLISHER = "name";
    /**
     * Holds the last parsed "data" array; it is only read inside the response handler.
     */
    private JSONArray catagoriesArray = null;
    /**
     * Written by run on a worker thread and read by GetDetails.onPostExecute. For type "2" it
     * holds only the last path segment; otherwise it holds the raw file path.
     */
    String link = "";

    /**
     * One client shared by every run call.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Content type of the last detail item run parsed. It is reset to "" at the start of each run,
     * so a request that fails before any item is read opens nothing.
     */
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_view);

        recyclerView = findViewById(R.id.recycler_view);

        context = getApplicationContext();

        // The intent must carry extras. The strings under "class" and "sub" are sent unchanged as
        // class_id and subject_id.
        String class_id = getIntent().getExtras().getString("class");
        String sub_id = getIntent().getExtras().getString("sub");

        // The request is asynchronous, so the grid stays empty until the response arrives.
        getContent(class_id, sub_id);
    }

    /**
     * Called once per successful response with the filled list. It builds a new adapter around
     * that list and a two-column grid layout.
     */
    public void initializeRecyclerView(List<HomeFeedModel> modelList)
    {
        Log.e("---modelList2--->", "" + modelList);
        mAdapter = new AdapterHome(modelList, context);

        // two-column grid
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void getContent(String class_id, String sub_id) {

        // A new Volley queue is created per call. Volley delivers callbacks on the main thread, so
        // the listeners below may touch views and start activities directly.
        RequestQueue queue = Volley.newRequestQueue(this);

        // Becomes the POST body, e.g. {"class_id":"5","subject_id":"12"} for extras "5" and "12".
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("class_id", class_id);
        jsonParams.put("subject_id", sub_id);

        Log.e("putjson", "" + jsonParams);

        JsonObjectRequest postRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, AppConfig.URL_VIEW_CONTENT,
                new JSONObject(jsonParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("JsonResponsViewContent", "" + response.toString());

                if (response.toString() != null) {
                    try {
                        // getJSONArray throws if "data" is missing or is not an array. The catch
                        // below only prints the trace, so in that case no items and no toast are
                        // shown.
                        catagoriesArray = response.getJSONArray(TAG_PRODUCTS);
                        Log.d("TAGGED", "doInBackground: " + catagoriesArray);

                        if (catagoriesArray != null) {
                            for (int i = 0; i < catagoriesArray.length(); i++) {

                                JSONObject c = catagoriesArray.getJSONObject(i);
                                String title = c.getString(TAG_TITLE);
                                String desc = c.getString(TAG_DESC);
                                // getString returns the text "null" for a JSON null, so this
                                // covers both a null value and that literal string.
                                if (desc.equals("null")) {
                                    desc = "Sorry no description available.";
                                }
                                String date = c.getString(TAG_DATE);
                                String publisher = c.getString(TAG_PUBLISHER);

                                String image = c.getString(TAG_IMAGE);
                                String contentid = c.getString("content_id");
                                // Thumbnail choice: a null image falls back to a per-subject icon
                                // named after subject_name with spaces as %20 ("General Science"
                                // gives "General%20Science.jpg"). An absolute http or https value
                                // is used as is. Anything else is treated as a file name in the
                                // server's thumbnail folder.
                                if (image.equals("null")) {
                                    String subjectName = c.getString("subject_name").replace(" ", "%20");
                                    image = "http://learnhub.example/common_icon/thumbnail/" + subjectName + ".jpg";
                                } else if (image.startsWith("http://") || image.startsWith("https://")) {
                                    image = c.getString(TAG_IMAGE);
                                } else {
                                    image = "http://learnhub.example/file_resource/thumbnail/" + c.getString(TAG_IMAGE);
                                }

                                // This local shadows the link field. It keeps the item's full file
                                // path, while the field is set only by run.
                                String link = c.getString(TAG_LINK);
                                Log.e("---AllDATA--->", title + desc + image + publisher + date + link + contentid);

                                // initilize homefeed obj and add to the list
                                HomeFeedModel model = new HomeFeedModel(title, desc, image, publisher, date, link, contentid);
                                // The type is kept as text, and the tap branch below compares it
                                // with "3" and "4".
                                model.setType(c.getString("content_type_id"));
                                // Items accumulate in the field; getContent is only called once,
                                // from onCreate.
                                modelList.add(model);

                            }

                            // An empty array still reaches initializeRecyclerView, leaving an
                            // empty grid after the toast.
                            if (modelList.size() == 0) {
                                Toast.makeText(getApplicationContext(), "Content Not Available", Toast.LENGTH_LONG).show();
                            }
                            initializeRecyclerView(modelList);
                            // Registered only after initializeRecyclerView, because that call
                            // creates the adapter. Position indexes modelList, and id is handed on
                            // to run.
                            mAdapter.setOnWasiunClickListener(new AdapterHome.WasiunClick() {
                                @Override
                                public void OnWasiunClick(final int position, final String id) {
                                    Log.d("ContentDetails", "Type cilck: " + modelList.get(position).getType());
                                    if (modelList.get(position).getType().equals("3")) {
                                        Toast.makeText(context, "Zip file cannot be opened at the moment", Toast.LENGTH_SHORT).show();
                                    } else if (modelList.get(position).getType().equals("4")) {
                                        Log.d("ContentDetails", "linkk"+modelList.get(position).getLink());
                                        Toast.makeText(context, "WP", Toast.LENGTH_SHORT).show();
                                        // Type "4" needs no second request: the stored file path
                                        // and title go to ContentDetails as "data" and "title".
                                        Intent intent = new Intent(getApplicationContext(), ContentDetails.class);
                                        intent.putExtra("data", modelList.get(position).getLink());
                                        intent.putExtra("title", modelList.get(position).getTitle());
                                        startActivity(intent);

                                    } else {
                                        // Other types need run's response. The task runs on the
                                        // thread pool rather than the default serial executor.
                                        // super.onPostExecute first shows the error toast if run
                                        // threw, and a failure before any item is read leaves type
                                        // "", so nothing opens.
                                        new GetDetails() {
                                            @Override
                                            protected void onPostExecute(String s) {
                                                super.onPostExecute(s);
                                                if (type.equals("2")) {
                                                    // run reduced the path to its last segment, so a
                                                    // server path "videos/abc123" becomes the watch id
                                                    // "abc123".
                                                    Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + link));
                                                    videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(videoIntent);
                                                } else if (type.equals("1")) {
                                                    // The suffix check is case-sensitive: only .png,
                                                    // .jpg and .gif open the file directly, and
                                                    // everything else goes through the Google Docs
                                                    // viewer. Spaces become "+", e.g. "unit 1.pdf"
                                                    // becomes "unit+1.pdf".
                                                    if (link.endsWith(".png") || link.endsWith(".jpg") || link.endsWith(".gif")) {
                                                        Intent imageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://learnhub.example/file_resource/" + link.replace(" ", "+")));
                                                        imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(imageIntent);
                                                    } else {
                                                        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/gview?embedded=true&url=http://learnhub.example/file_resource/" + link.replace(" ", "+")));
                                                        browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(browser);
                                                    }
                                                }
                                            }
                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
                                    }
                                }
                            });

                        } else {
                            Toast.makeText(getApplicationContext(), "Content Not Available", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Content Not Available", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure, error status or unparsable response lands here and shows
                // the same generic toast.
                Log.e("check", "error");
                Toast.makeText(getApplicationContext(), "Content Not Available", Toast.LENGTH_SHORT).show();
            }
        }) {

            // Sends a JSON content type, and the device's default http.agent string as User-agent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("User-agent", System.getProperty("http.agent"));
                return params;
            }

        };
        // Adding the request to the queue starts it; nothing is sent before this line.
        queue.add(postRequest);
    }

    /**
     * Blocking request through OkHttp's execute, so this must run off the main thread, as
     * GetDetails does. A non-success status closes the response and throws IOException.
     */
    public void run(String id) throws Exception {
        Log.d("ContentDetails", "run:ing ");
        type = "";
        Request request = new Request.Builder()
                .url("http://192.168.1.33/learnhub/index.php?r=site/sendContentInfo&content_id=" + id)
                .build();

        okhttp3.Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        // The body must be a JSON object with a "data" array; otherwise JSONException propagates
        // to GetDetails.
        JSONObject json = new JSONObject(response.body().string());
        JSONArray jsonArray = json.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject explrObject = jsonArray.getJSONObject(i);
            // Every item overwrites type, so the last item in "data" decides the branch. An empty
            // array leaves type "".
            type = explrObject.getString("content_type_id");
            if (explrObject.getString("content_type_id").equals("2")) {
                link = explrObject.getString("content_file_path");
                // keep only the video id, the last path segment
                final String[] x = link.split("/");
                // split drops trailing empty strings, so both "a/b/abc123" and "a/b/abc123/" give
                // "abc123". A path with no slash is kept whole.
                link = x[x.length - 1];
                Log.d("ContentDetails", "link " + link);
            } else if (explrObject.getString("content_type_id").equals("1")) {
                link = explrObject.getString("content_file_path");
            } else if (explrObject.getString("content_type_id").equals("4")){
                link = explrObject.getString("content_file_path");
            }
        }
    }


    /**
     * Runs run with the item's id on a worker thread. It returns null on success, or the toast
     * text on any exception, which onPostExecute then shows.
     */
    private class GetDetails extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... param) {
            try {
                run(param[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return "Content Not Available";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
