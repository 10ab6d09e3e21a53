/*
 * Searches content by the typed words and shows the results in a two-column AdapterHome grid. Each
 * tap on the search button runs LoadSearch, which builds the result list in the background and
 * swaps it into modelList on the main thread. A tap on a card branches on the item's type. Type 3
 * only shows a toast, and type 4 opens ContentDetails with the link and title. Other types are
 * looked up through a Home instance in the background, then opened as a video, an image or a
 * document viewer.
 */
package com.alvemex.edutube;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alvemex.edutube.Json.JSONParser;
import com.alvemex.edutube.Model.HomeFeedModel;
import com.alvemex.edutube.app.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds content by words and shows it in Home's grid; a card opens as on Home.
 * Activities that contain this fragment must implement the
 * {@link Search.OnFragmentInteractionListener} interface.
 */
public class Search extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private JSONParser jParser = new JSONParser();
    /**
     * Backs the adapter; it is only replaced in onPostExecute on the main thread, and card taps
     * index into it by adapter position.
     */
    private List<HomeFeedModel> modelList = new ArrayList<>();
    private AdapterHome mAdapter;
    private EditText searchText;

    private OnFragmentInteractionListener mListener;

    public Search() {
        // Required empty public constructor
    }

    public static Search newInstance(String param1, String param2) {
        Search fragment = new Search();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        searchText = rootView.findViewById(R.id.searchText);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        mAdapter = new AdapterHome(modelList, getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(mAdapter);

        rootView.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new search task on the thread pool; the last one to finish
                // decides what the grid shows.
                new LoadSearch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchText.getText().toString());
            }
        });

        mAdapter.setOnWasiunClickListener(new AdapterHome.WasiunClick() {
            @Override
            public void OnWasiunClick(int position, final String id) {
                // Items come from LoadSearch, which sets the type on every model, so getType is
                // not null here.
                String type = modelList.get(position).getType();
                if (type.equals("3")) {
                    Toast.makeText(getActivity(), "Zip file cannot be opened at the moment", Toast.LENGTH_SHORT).show();
                } else if (type.equals("4")) {
                    Intent intent = new Intent(getActivity(), ContentDetails.class);
                    // Type 4 passes the stored link itself, not the content id, to ContentDetails.
                    intent.putExtra("data", modelList.get(position).getLink());
                    intent.putExtra("title", modelList.get(position).getTitle());
                    startActivity(intent);
                } else {
                    // Home's lookup of the content's type and file, then its way of opening them.
                    final Home lookup = new Home();
                    new AsyncTask<String, String, String>() {
                        @Override
                        protected String doInBackground(String... param) {
                            try {
                                // onPostExecute reads lookup.type and lookup.link once this call
                                // returns or throws; any exception becomes the text of the toast
                                // shown there.
                                lookup.run(param[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return "Content Not Available";
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String error) {
                            // Skips everything when the fragment has lost its activity while the
                            // lookup ran.
                            if (getActivity() == null) return;
                            if (error != null) {
                                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                            }
                            // Spaces in the file path become '+' before it goes into a URL, so
                            // 'unit 1.pdf' becomes 'unit+1.pdf'. The video branch uses the link as
                            // it was.
                            String link = lookup.link.replace(" ", "+");
                            if (lookup.type.equals("2")) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + lookup.link)));
                            } else if (lookup.type.equals("1") && (link.endsWith(".png") || link.endsWith(".jpg") || link.endsWith(".gif"))) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://learnhub.example/file_resource/" + link)));
                            } else if (lookup.type.equals("1")) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/gview?embedded=true&url=http://learnhub.example/file_resource/" + link)));
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
                }
            }
        });
        return rootView;
    }

    /**
     * Sends the words as one more "string" parameter of URL_SEARCH_CONTENT (the server takes the
     * last one) and shows the items found.
     */
    class LoadSearch extends AsyncTask<String, String, List<HomeFeedModel>> {

        @Override
        protected List<HomeFeedModel> doInBackground(String... words) {
            // Starts from a fresh list, which stays empty when the request fails or the JSON has
            // no data array, so onPostExecute always gets a list.
            List<HomeFeedModel> found = new ArrayList<>();
            HashMap<String, String> params = new HashMap<>();
            params.put("string", words[0]);
            JSONObject json = jParser.makeHttpRequest(AppConfig.URL_SEARCH_CONTENT, "GET", params);
            if (json != null) {
                try {
                    JSONArray items = json.getJSONArray("data");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject c = items.getJSONObject(i);
                        String desc = c.getString("content_description");
                        // getString turns a JSON null value into the string "null", so this test
                        // catches a null description.
                        if (desc.equals("null")) {
                            desc = "Sorry no description available.";
                        }
                        String image = c.getString("thumbnail_image");
                        // There are three cases. A null thumbnail becomes the subject's icon, with
                        // spaces in the subject name as %20, so "Basic Math" gives
                        // Basic%20Math.jpg. A bare file name gets the thumbnail folder prefixed,
                        // and an http or https URL is kept.
                        if (image.equals("null")) {
                            image = "http://learnhub.example/common_icon/thumbnail/" + c.getString("subject_name").replace(" ", "%20") + ".jpg";
                        } else if (!image.startsWith("http://") && !image.startsWith("https://")) {
                            image = "http://learnhub.example/file_resource/thumbnail/" + image;
                        }
                        // Every field read here is required: a missing key throws JSONException,
                        // which ends the loop and keeps the items parsed before it.
                        HomeFeedModel model = new HomeFeedModel(c.getString("content_title"), desc, image, c.getString("name"),
                                c.getString("create_date"), c.getString("content_file_path"), c.getString("content_id"));
                        model.setType(c.getString("content_type_id"));
                        found.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return found;
        }

        @Override
        protected void onPostExecute(List<HomeFeedModel> found) {
            if (getActivity() == null) return;
            // Replaces rather than appends, so each search shows only its own results; an empty
            // result also clears the grid before the toast.
            modelList.clear();
            modelList.addAll(found);
            mAdapter.notifyDataSetChanged();
            if (found.isEmpty()) {
                Toast.makeText(getActivity(), "Content Not Available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws a RuntimeException.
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
        // Dropped so the detached fragment keeps no reference to the activity.
        mListener = null;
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
}
