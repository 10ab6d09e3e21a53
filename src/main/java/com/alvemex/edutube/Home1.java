/*
 * Builds the home screen: a fixed horizontal row of five shortcut tiles above a two-column grid of
 * content. The grid is filled in two chained thread-pool tasks: first the playlist named by the
 * first id in the fragment arguments is fetched through the YouTube Data API and up to two of its
 * videos are added, then LoadHomeFeed reads the server's content list and appends it. Tapping a
 * tile opens another screen. Tapping a grid item either opens it directly or asks the server for
 * its type and file path through run(), which stores them in the shared type and link fields that
 * the lookup task reads when it finishes.
 */
package com.alvemex.edutube;

import android.app.ProgressDialog;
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
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.alvemex.edutube.Json.JSONParser;
import com.alvemex.edutube.Model.HomeFeedHorModel;
import com.alvemex.edutube.Model.HomeFeedModel;
import com.alvemex.edutube.Youtube.GetPlaylistAsyncTask;
import com.alvemex.edutube.Youtube.YouTubeActivity;
import com.alvemex.edutube.Youtube.model.PlaylistVideos;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;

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

public class Home1 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Feed endpoint that LoadHomeFeed requests with GET and an empty parameter map.
     */
    private static final String url = "http://192.168.1.33/edutube/index.php?r=site/sendcontent/";

    private static final String TAG_PRODUCTS = "data";
    private static final String TAG_TITLE = "content_title";
    private static final String TAG_DESC = "content_description";
    private static final String TAG_DATE = "create_date";
    private static final String TAG_PUBLISHER= "name";
    private static final String TAG_IMAGE= "thumbnail_image";
    private static final String TAG_LINK = "content_file_path";
    private static final String TAG_SUCCESS = "success";

    public static final MediaType MEDIA_TYPE_MARKDOWN
            = MediaType.parse("text/x-markdown; charset=utf-8");

    public static boolean hasnet = true;
    /**
     * Used by getFacebookPageURL: the full page URL is returned when the app is missing and is
     * wrapped for newer app versions, while older versions get the page id form.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/learnhubpage";
    public static String FACEBOOK_PAGE_ID = "learnhubpage";

    private String mParam1;
    private String mParam2;

    private RecyclerView recyclerView,recyclerViewhorizon;
    private AdapterHomeWithYoutube mAdapter;
    private AdapterHomeHor mAdapterHor;
    private JSONParser jParser = new JSONParser();

    /**
     * Backing list of the grid adapter. Playlist videos are appended first and feed items after
     * them, and it is only changed and read on the main thread (task onPostExecute methods and
     * click listeners).
     */
    private List<HomeFeedModel> modelList = new ArrayList<>();
    private List<HomeFeedHorModel> modelListHor = new ArrayList<>();
    private JSONArray catagoriesArray = null;
    ProgressDialog dialog = null;

    /**
     * Written by run() on a background thread and read by the lookup task's onPostExecute. run()
     * resets type but not link, so a stale link can remain, but it is then paired with a type that
     * opens nothing.
     */
    String link = "";

    /**
     * One client is reused for every detail lookup made by run().
     */
    private final OkHttpClient client = new OkHttpClient();

    private OnFragmentInteractionListener mListener;

    String type = "";

    private static final String ARG_YOUTUBE_PLAYLIST_IDS = "YOUTUBE_PLAYLIST_IDS";

    private YouTube mYouTubeDataApi;
    private String[] mPlaylistIds;
    private ArrayList<String> mPlaylistTitles;
    private PlaylistVideos mPlaylistVideos;


    public Home1() {
        // Required empty public constructor
    }

    /**
     * The playlist ids go into the arguments bundle, but the API client is held only in an
     * instance field, so it is not part of the saved arguments.
     */
    public static Home1 newInstance(YouTube youTubeDataApi, String[] playlistIds) {
        Home1 fragment = new Home1();
        Bundle args = new Bundle();
        args.putStringArray(ARG_YOUTUBE_PLAYLIST_IDS, playlistIds);
        fragment.setArguments(args);
        fragment.setYouTubeDataApi(youTubeDataApi);

        return fragment;
    }

    public void setYouTubeDataApi(YouTube api) {
        mYouTubeDataApi = api;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        RecyclerViewHeader header = rootView.findViewById(R.id.header);
        mAdapterHor = new AdapterHomeHor(modelListHor, getActivity());
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        RecyclerView.LayoutManager mLayoutManagerHor = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewhorizon.setLayoutManager(mLayoutManagerHor);
        recyclerViewhorizon.setItemAnimator(new DefaultItemAnimator());
        recyclerViewhorizon.setAdapter(mAdapterHor);

        header.attachTo(recyclerView);

        // Requires arguments holding a non-empty id array; null arguments or an empty array make
        // the next lines throw.
        mPlaylistIds = getArguments().getStringArray(ARG_YOUTUBE_PLAYLIST_IDS);

        mPlaylistVideos = new PlaylistVideos(mPlaylistIds[0]) ;
        // The fetch starts before mAdapter is assigned below; this works because the task's
        // onPostExecute is posted to the main thread and runs only after onCreateView has
        // returned.
        reloadUi(mPlaylistVideos, true);

        mAdapter = new AdapterHomeWithYoutube(modelList, getActivity(),mPlaylistVideos);
        recyclerView.setAdapter(mAdapter);

        mAdapterHor.setOnItemClickListener(new AdapterHomeHor.RecyclerClick() {
            @Override
            public void OnItemClick(int position, View view) {
                Toast.makeText(getActivity(), position + "", Toast.LENGTH_SHORT).show();
                // Positions follow the tile order built in prepareHorData: 0 subject selection, 1
                // blog, 2 news, 3 Facebook, 4 YouTube. Reordering the tiles there requires
                // changing this chain too.
                if (position == 2) {
                    getActivity().startActivity(new Intent(getActivity(), NewsActivity.class));
                } else if (position == 3) {
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                    String facebookUrl = getFacebookPageURL(getActivity());
                    facebookIntent.setData(Uri.parse(facebookUrl));
                    getActivity().startActivity(facebookIntent);
                } else if (position == 4) {
                    getActivity().startActivity(new Intent(getActivity(), YouTubeActivity.class));
                }else if(position ==1){
                    getActivity().startActivity(new Intent(getActivity(), Blog.class));
                }else if(position ==0){
                    getActivity().startActivity(new Intent(getActivity(), Subject.class));
                }

            }
        });

        mAdapter.setOnWasiunClickListenerHome(new AdapterHomeWithYoutube.WasiunClickHome() {
            @Override
            public void OnWasiunClickHome(int position, String id) {
                Log.d("ContentDetails", "Type cilck: " + modelList.get(position).getType());

                // Type "3" only shows a toast, and "4" opens ContentDetails with the link already
                // held in the model. Every other type needs a server lookup to find what to open.
                if (modelList.get(position).getType().equals("3")) {
                    Toast.makeText(getActivity(), "Zip file cannot be opened at the moment", Toast.LENGTH_SHORT).show();
                } else if (modelList.get(position).getType().equals("4")) {
                    Log.d("ContentDetails", "linkk" + modelList.get(position).getLink());
                    Toast.makeText(getActivity(), "WP", Toast.LENGTH_SHORT).show();

                    Intent a = new Intent(getActivity(), ContentDetails.class);
                    a.putExtra("data", modelList.get(position).getLink());
                    a.putExtra("title", modelList.get(position).getTitle());
                    startActivity(a);
                } else {
                    // The lookup's result arrives in this anonymous override; super shows the
                    // error toast if run() failed. For type "2" link is a bare video id. For type
                    // "1", png/jpg/gif paths open directly and other files open through an
                    // embedded document viewer, with spaces turned into '+', e.g. "notes 1.pdf"
                    // becomes "notes+1.pdf".
                    new GetDetails(){
                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            // The fragment may have been detached while the lookup ran, and then
                            // there is no activity to start from.
                            if (getActivity() == null) return;

                            if (type.equals("2")) {
                                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + link)));
                            } else if (type.equals("1")) {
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
        prepareHorData();
        return rootView;
    }

    /**
     * The pair holds the next page token first and the fetched videos second. A null result leaves
     * the playlist unchanged, so nothing new is added to the grid.
     */
    private void handleGetPlaylistResult(PlaylistVideos playlistVideos, Pair<String, List<Video>> result) {
        if (result != null) {
            playlistVideos.setNextPageToken(result.first);
            playlistVideos.addAll(result.second);
        }
    }

    /**
     * With fetchPlaylist false nothing happens.
     */
    private void reloadUi(final PlaylistVideos playlistVideos, boolean fetchPlaylist) {
        if (fetchPlaylist) {
            Log.d("okay", "reloadUi: entered");

            new GetPlaylistAsyncTask(mYouTubeDataApi) {
                @Override
                public void onPostExecute(Pair<String, List<Video>> result) {
                    handleGetPlaylistResult(playlistVideos, result);

                    // Up to two videos, as many as the playlist has. The thumbnail field gets the
                    // thumbnails object's toString(), not a single URL.
                    if (playlistVideos.size() > 0) {
                        HomeFeedModel mo = new HomeFeedModel(playlistVideos.get(0).getSnippet().getTitle(), playlistVideos.get(0).getSnippet().getDescription(), playlistVideos.get(0).getSnippet().getThumbnails().toString(),"", "", "","");
                        modelList.add(mo);
                    }
                    if (playlistVideos.size() > 1) {
                        HomeFeedModel mo2 = new HomeFeedModel(playlistVideos.get(1).getSnippet().getTitle(), playlistVideos.get(1).getSnippet().getDescription(), playlistVideos.get(1).getSnippet().getThumbnails().toString(), "","","","");
                        modelList.add(mo2);
                    }
                    mAdapter.notifyDataSetChanged();

                    // Starting the feed load only after the playlist result fixes the grid order,
                    // with videos first and feed items after. It also means the progress dialog
                    // appears only at this point.
                    new LoadHomeFeed().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playlistVideos.playlistId, playlistVideos.getNextPageToken());
        }

    }



    /**
     * Builds exactly five tiles whose order defines the positions handled by the tile click
     * listener.
     */
    private void prepareHorData() {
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

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching this fragment throws.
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
        mListener = null;
    }
    /**
     * Returns a link into the Facebook app when it is installed: a version code at or above the
     * fixed threshold gets the facewebmodal form wrapping the web URL, and a lower one gets the
     * page id form. Without the app the plain web URL is returned.
     */
    public String getFacebookPageURL(Context context) {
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
     * Blocking network call, so it must run off the main thread; GetDetails calls it from
     * doInBackground. A non-success response is closed and raises IOException, and JSON errors
     * also propagate, so the caller must catch them.
     */
    public void run(String id) throws Exception {
        Log.d("ContentDetails", "run:ing ");
        type = "";

        Request request = new Request.Builder()
                .url("http://192.168.1.33/edutube/index.php?r=site/sendContentInfo&content_id=" + id)
                .build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        JSONObject root = new JSONObject(response.body().string());

        JSONArray array = root.getJSONArray("data");

        // Every element overwrites type and link, so the last element wins. An empty array leaves
        // type empty, so nothing opens.
        for (int i = 0; i < array.length(); i++) {
            JSONObject explrObject = array.getJSONObject(i);

            type = explrObject.getString("content_type_id");
            if (explrObject.getString("content_type_id").equals("2")) {
                link = explrObject.getString("content_file_path");
                // Only the last path segment is kept as the video id, e.g. "videos/abc123" gives
                // "abc123".
                String[] x = link.split("/");
                link = x[x.length - 1];
                Log.d("ContentDetails", "link " + link);
            }
            else if (explrObject.getString("content_type_id").equals("1")) {
                link = explrObject.getString("content_file_path");
            }
            else if (explrObject.getString("content_type_id").equals("4")) {
                link = explrObject.getString("content_file_path");
            }
        }
    }

    /**
     * Looks up one content id via run(). On failure type is left empty, so nothing opens, and
     * a toast says the content is not available.
     */
    private class GetDetails extends AsyncTask<String, String, String> {


        /**
         * Any exception thrown by run() becomes the message string; a null result means the lookup
         * succeeded.
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                run(params[0]);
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }



    class LoadHomeFeed extends AsyncTask<String, String, String> {
        /**
         * Items are collected here off the main thread and handed to modelList only in
         * onPostExecute, so the adapter's list is never changed from the background.
         */
        private final List<HomeFeedModel> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the fragment field so onPostExecute can dismiss it.
            dialog = ProgressDialog.show(getActivity(), "",
                    "Data Fetching...", true);
        }

        @Override
        protected String doInBackground(String... args) {

            HashMap<String, String> params = new HashMap<String, String>();

            JSONObject json = jParser.makeHttpRequest(url, "GET", params);

            Log.d("TAGGED", "json ois: " + json);

            // A null response leaves loaded empty, so the grid keeps only the playlist items and
            // the dialog is still dismissed.
            if (json != null) {
                try {

                    catagoriesArray = json.getJSONArray(TAG_PRODUCTS);

                    Log.d("TAGGED", "doInBackground: "+ catagoriesArray);

                    for (int i = 0; i < catagoriesArray.length(); i++) {

                        JSONObject c = catagoriesArray.getJSONObject(i);

                        String title = c.getString(TAG_TITLE);

                        String desc = c.getString(TAG_DESC);
                        // A JSON null read through getString arrives as the text "null" and is
                        // replaced with placeholder text.
                        if(desc.equals("null")){
                            desc = "Sorry no description available.";
                        }

                        String date = c.getString(TAG_DATE);
                        String publisher = c.getString(TAG_PUBLISHER);
                        String image = c.getString(TAG_IMAGE);
                        String contentid = c.getString("content_id");
                        // Without a thumbnail, the image is derived from the subject name with
                        // spaces encoded as %20, e.g. "Basic Math" becomes "Basic%20Math.jpg" in
                        // the common icon folder.
                        if (image.equals("null")) {
                            image = "http://learnhub.example/common_icon/thumbnail/" + c.getString("subject_name").replace(" ", "%20") + ".jpg";
                        } else {
                            // Absolute http and https URLs are kept. Any other value is treated as
                            // a path under the thumbnail folder.
                            if (image.startsWith("http://") || image.startsWith("https://")) {
                                image = c.getString(TAG_IMAGE);
                            } else {
                                image = "http://learnhub.example/file_resource/thumbnail/" + c.getString(TAG_IMAGE);
                            }
                        }
                        String link = c.getString(TAG_LINK);

                        HomeFeedModel model = new HomeFeedModel(title,desc,image,publisher,date,link,contentid);
                        model.setType(c.getString("content_type_id"));

                        loaded.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            modelList.addAll(loaded);
            mAdapter.notifyDataSetChanged();
            dialog.dismiss();

        }
    }


}
