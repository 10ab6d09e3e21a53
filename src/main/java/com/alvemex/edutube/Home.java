/*
 * Shows the dashboard: a horizontal row of five fixed shortcut tiles, and below it a two-column
 * grid of content items loaded from the server. onCreateView binds both RecyclerViews to adapters
 * over lists the fragment owns, registers the tap handlers, starts LoadHomeFeed and fills the tile
 * row through prepareHorData. LoadHomeFeed builds items on a worker thread and copies them into
 * modelList only in onPostExecute. Grid taps choose a viewer by content type, fetching details
 * through GetDetails and run, which share the type and link fields. The host activity must
 * implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.alvemex.edutube;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.alvemex.edutube.Json.JSONParser;
import com.alvemex.edutube.Model.HomeFeedHorModel;
import com.alvemex.edutube.Model.HomeFeedModel;
import com.alvemex.edutube.Youtube.YouTubeActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link Home.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link Home#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Home extends Fragment {


    /**
     * Wraps modelList and is notified after LoadHomeFeed appends items.
     */
    private AdapterHome mAdapter;
    /**
     * Wraps modelListHor. Its tap positions map to fixed destinations in onCreateView.
     */
    private AdapterHomeHor mAdapterHor;
    private RecyclerView recyclerView, recyclerViewhorizon;

    // url to fetch dashboard json
    private static final String url = "http://192.168.1.33/learnhub/index.php?r=site/sendcontent/";

    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    /**
     * Key of the array holding the items, both in the feed response and in run's detail response.
     */
    private static final String TAG_PRODUCTS = "data";

    // JSON Node names
    private static final String TAG_TITLE = "content_title";
    /**
     * Keys read from each feed item. A missing key throws JSONException and stops parsing of the
     * remaining items.
     */
    private static final String TAG_DESC = "content_description";
    private static final String TAG_IMAGE = "thumbnail_image";
    private static final String TAG_LINK = "content_file_path";
    private static final String TAG_DATE = "create_date";
    private static final String TAG_PUBLISHER = "name";

    /**
     * Written from LoadHomeFeed's worker thread.
     */
    private JSONArray catagoriesArray = null;

    // Horizontal set
    private List<HomeFeedHorModel> modelListHor = new ArrayList<>();

    // Vertical set
    private List<HomeFeedModel> modelList = new ArrayList<>();

    /**
     * Written by run on a worker thread and read by GetDetails.onPostExecute on the main thread.
     * For type "2" only the last path segment is kept.
     */
    String link="";
    /**
     * Single client reused by every run call.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Content type of the last item run parsed; it is reset to "" at the start of each run.
     */
    String type="";

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Issues the feed request in LoadHomeFeed.doInBackground.
     */
    private JSONParser jParser = new JSONParser();


    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this constructor, so parameters must travel in the
     * arguments Bundle set by newInstance.
     */
    public Home() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Home.
     */
    public static Home newInstance(String param1, String param2) {
        Home fragment = new Home();
        // Storing the values as arguments lets onCreate read them back after the fragment is
        // recreated.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);


        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerViewhorizon = rootView.findViewById(R.id.recycler_view_horizontal);
        final RecyclerViewHeader header = rootView.findViewById(R.id.header);
        // The adapters share the fragment's lists, so items added later appear after
        // notifyDataSetChanged without rebuilding the adapters.
        mAdapter = new AdapterHome(modelList, getActivity());
        mAdapterHor = new AdapterHomeHor(modelListHor, getActivity());
        // two-column grid
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);

        // horizontal RecyclerView
        RecyclerView.LayoutManager mLayoutManagerHor = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        recyclerViewhorizon.setLayoutManager(mLayoutManagerHor);
        recyclerViewhorizon.setItemAnimator(new DefaultItemAnimator());
        recyclerViewhorizon.setAdapter(mAdapterHor);

        // Attaches the header view to the grid so that it scrolls together with the grid content.
        header.attachTo(recyclerView);

        // Tile positions follow the order of prepareHorData: 0 subjects, 1 blog, 2 news, 3
        // Facebook page, 4 YouTube. Reordering that list means changing this mapping too.
        mAdapterHor.setOnItemClickListener(new AdapterHomeHor.RecyclerClick() {
            @Override
            public void OnItemClick(int position, View view) {
                // Every tap first toasts its position number, e.g. "3" for the Facebook tile.
                Toast.makeText(getActivity(), position + "", Toast.LENGTH_SHORT).show();
                if(position==2)
                    getActivity().startActivity(new Intent(getActivity(), NewsActivity.class));
                else if(position==3){
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                    // The chosen link depends on whether the Facebook app is installed, as decided
                    // in getFacebookPageURL.
                    String facebookUrl = getFacebookPageURL(getActivity());
                    facebookIntent.setData(Uri.parse(facebookUrl));
                    getActivity().startActivity(facebookIntent);
                }else if(position==4) {
                    getActivity().startActivity(new Intent(getActivity(), YouTubeActivity.class));
                }else if(position==1){
                    getActivity().startActivity(new Intent(getActivity(), Blog.class));
                } else if (position==0){
                    getActivity().startActivity(new Intent(getActivity(), Subject.class));
                }
            }
        });

        // Position indexes modelList. Type "3" only toasts, "4" opens ContentDetails with the
        // stored path and title, and any other type looks up details by id first.
        mAdapter.setOnWasiunClickListener(new AdapterHome.WasiunClick() {
            @Override
            public void OnWasiunClick(final int position, final String id) {
                Log.d("ContentDetails", "Type cilck: "+ modelList.get(position).getType());
                if(modelList.get(position).getType().equals("3")){
                    Toast.makeText(getActivity(), "Zip file cannot be opened at the moment", Toast.LENGTH_SHORT).show();
                } else if(modelList.get(position).getType().equals("4")) {
                    Log.d("ContentDetails", "linkk"+modelList.get(position).getLink());
                    Toast.makeText(getActivity(), "WP", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), ContentDetails.class);
                    intent.putExtra("data",modelList.get(position).getLink());
                    intent.putExtra("title",modelList.get(position).getTitle());
                    startActivity(intent);
                } else{
                    // Runs on the thread pool rather than the default serial executor.
                    // super.onPostExecute shows the error toast if run failed, and a failure
                    // before any item is read leaves type "", so nothing opens.
                    new GetDetails() {
                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            // The task can finish after the fragment is detached, when getActivity
                            // returns null.
                            if (getActivity() == null) return;
                            if (type.equals("2")) {
                                // run reduced the path to its last segment, so "videos/abc123"
                                // gives the watch id "abc123". Starting from the activity needs no
                                // FLAG_ACTIVITY_NEW_TASK.
                                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + link)));
                            } else if (type.equals("1")) {
                                // The suffix check is case-sensitive: only .png, .jpg and .gif
                                // open the file directly, and others go through the Google Docs
                                // viewer. Spaces become "+", e.g. "unit 1.pdf" becomes
                                // "unit+1.pdf".
                                if (link.endsWith(".png") || link.endsWith(".jpg") || link.endsWith(".gif")) {
                                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://learnhub.example/file_resource/" + link.replace(" ", "+"))));
                                } else {
                                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/gview?embedded=true&url=http://learnhub.example/file_resource/" + link.replace(" ", "+"))));
                                }
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
                }
            }
        });

        // The feed loads in parallel with the tile setup below, and the grid stays empty until
        // onPostExecute.
        new LoadHomeFeed().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // Fills the tile row synchronously, so it shows before the feed arrives.
        prepareHorData();

        return rootView;
    }

    /**
     * Adding data for horizontal recylerview
     */
    private void prepareHorData() {
        // Only the order matters to the tap handler; each entry pairs a title with a drawable.
        HomeFeedHorModel model = new HomeFeedHorModel("Mad Max: Fury Road", R.drawable.subjectselection);
        modelListHor.add(model);

        model = new HomeFeedHorModel("123", R.drawable.blog);
        modelListHor.add(model);

        model = new HomeFeedHorModel("asdf", R.drawable.news);
        modelListHor.add(model);

        model = new HomeFeedHorModel("faw34", R.drawable.facebook);
        modelListHor.add(model);

        model = new HomeFeedHorModel("faw34", R.drawable.youtube);
        modelListHor.add(model);
        mAdapterHor.notifyDataSetChanged();
    }

    /**
     * Builds items into its own list, so the adapter's list is changed only on the main thread.
     */
    class LoadHomeFeed extends AsyncTask<String, String, String> {
        private final List<HomeFeedModel> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            JSONObject json = null;
            HashMap<String, String> params = new HashMap<>();

            // Plain GET with no parameters. A null result skips parsing, leaving the grid empty
            // with no message.
            json = jParser.makeHttpRequest(url, "GET", params);
            // Check your log cat for JSON reponse
            Log.d("TAGGED", "json ois: " + json);
            if (json != null) {
                try {
                    // A missing "data" array or item key throws JSONException. Items parsed before
                    // that point stay in loaded and are still shown.
                    catagoriesArray = json.getJSONArray(TAG_PRODUCTS);
                    Log.d("TAGGED", "doInBackground: " + catagoriesArray);

                    for (int i = 0; i < catagoriesArray.length(); i++) {
                        JSONObject c = catagoriesArray.getJSONObject(i);
                        String title = c.getString(TAG_TITLE);
                        String desc = c.getString(TAG_DESC);
                        // getString returns the text "null" for a JSON null, so both a null value
                        // and that literal get the placeholder.
                        if (desc.equals("null")) {
                            desc = "Sorry no description available.";
                        }
                        String date = c.getString(TAG_DATE);
                        String publisher = c.getString(TAG_PUBLISHER);

                        String image = c.getString(TAG_IMAGE);
                        String contentid = c.getString("content_id");
                        // Thumbnail rule: null falls back to a subject icon named after
                        // subject_name with spaces as %20 ("General Science" gives
                        // "General%20Science.jpg"). http or https values are used as is. Anything
                        // else is a file name in the server's thumbnail folder.
                        if (image.equals("null")) {
                            String subjectName = c.getString("subject_name").replace(" ", "%20");
                            image = "http://learnhub.example/common_icon/thumbnail/" + subjectName + ".jpg";
                        } else if (image.startsWith("http://") || image.startsWith("https://")) {
                            image = c.getString(TAG_IMAGE);
                        } else {
                            image = "http://learnhub.example/file_resource/thumbnail/" + c.getString(TAG_IMAGE);
                        }

                        // Local variable shadowing the link field; it keeps the full file path for
                        // the model.
                        String link = c.getString(TAG_LINK);


                        // initilize homefeed obj and add to the list
                        HomeFeedModel model = new HomeFeedModel(title, desc, image, publisher, date, link, contentid);
                        // Stored as text; the grid tap handler compares it with "3" and "4".
                        model.setType(c.getString("content_type_id"));
                        loaded.add(model);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result is ignored, so success or failure shows only in how many items were
            // loaded.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // updating UI from Background Thread
            modelList.addAll(loaded);
            // Runs on the main thread after doInBackground, so appending just before this keeps
            // modelList and the adapter in step.
            mAdapter.notifyDataSetChanged();

        }
    }



    /**
     * Forwards the Uri to the host activity only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails at once with RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops onButtonPressed from calling a host the fragment has left.
        mListener = null;
    }

    /**
     * Web address of the page. It is used directly when the Facebook app is absent, and inside the
     * facewebmodal link otherwise.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/learnhubpage";
    /**
     * Page name used in the page deep link.
     */
    public static String FACEBOOK_PAGE_ID = "learnhubpage";

    //method to get the right URL to use in the intent
    public String getFacebookPageURL(Context context) {
        // Looks up the installed Facebook app. At or above the version threshold it returns a
        // facewebmodal link wrapping FACEBOOK_URL; below it, a page link with FACEBOOK_PAGE_ID.
        // When the package is not found, it returns FACEBOOK_URL itself.
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri given to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs run with an item id on a worker thread. Null means success; any exception becomes the
     * toast text, which is shown only if the fragment is still attached.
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
            if (error != null && getActivity() != null) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Blocking request through OkHttp's execute, so it must run off the main thread, as GetDetails
     * does. A non-success status closes the response and throws IOException.
     */
    public void run(String id) throws Exception {
        Log.d("ContentDetails", "run:ing ");
        type = "";
        Request request = new Request.Builder()
                .url("http://192.168.1.33/learnhub/index.php?r=site/sendContentInfo&content_id=" + id)
                .build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        // The body must be a JSON object with a "data" array; otherwise JSONException reaches
        // GetDetails.
        JSONObject json = new JSONObject(response.body().string());
        JSONArray jsonArray = json.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject explrObject = jsonArray.getJSONObject(i);
            // Each item overwrites type, so the last item decides. An empty array leaves type "".
            type = explrObject.getString("content_type_id");
            if (explrObject.getString("content_type_id").equals("2")) {
                link = explrObject.getString("content_file_path");
                // keep only the video id, the last path segment
                final String[] x = link.split("/");
                // split drops trailing empty strings, so both "a/b/abc123" and "a/b/abc123/" give
                // "abc123". A path without slashes is kept whole.
                link = x[x.length - 1];
                Log.d("ContentDetails", "link " + link);
            } else if (explrObject.getString("content_type_id").equals("1")) {
                link = explrObject.getString("content_file_path");
            } else if (explrObject.getString("content_type_id").equals("4")){
                link = explrObject.getString("content_file_path");
            }
        }
    }

}
