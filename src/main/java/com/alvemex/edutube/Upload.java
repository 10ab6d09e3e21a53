/*
 * Posts one content entry for the user id it was created with. onCreateView reuses
 * Subject.LoadPickers to fill the class and subject spinners and keep the upload button disabled
 * until both lists have loaded. A tap gathers the user id, the chosen class and subject ids and
 * the three text fields into a param map. UploadContent posts that map in the background and
 * reports the answer in a toast.
 */
package com.alvemex.edutube;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alvemex.edutube.Json.JSONParser;
import com.alvemex.edutube.app.AppConfig;
import com.alvemex.edutube.app.JsonField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Uploads a content entry (title, description, link, class and subject) for the logged-in user.
 * Activities that contain this fragment must implement the
 * {@link Upload.OnFragmentInteractionListener} interface.
 */
public class Upload extends Fragment {
    private static final String ARG_USER_ID = "user_id";

    private String mUserId;

    private JSONParser jParser = new JSONParser();
    private EditText title, description, link;
    private Spinner classSpinner, subjectSpinner;
    private List<String> classIds = new ArrayList<>();
    private List<String> subjectIds = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    public Upload() {
        // Required empty public constructor
    }

    /**
     * The user id travels in the arguments bundle, so it is still there when the framework
     * re-creates the fragment.
     */
    public static Upload newInstance(String userId) {
        Upload fragment = new Upload();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mUserId stays null, and that null is what goes into the upload
            // params.
            mUserId = getArguments().getString(ARG_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upload, container, false);
        title = rootView.findViewById(R.id.uploadTitle);
        description = rootView.findViewById(R.id.uploadDescription);
        link = rootView.findViewById(R.id.uploadLink);
        classSpinner = rootView.findViewById(R.id.classSpinner);
        subjectSpinner = rootView.findViewById(R.id.subjectSpinner);
        View button = rootView.findViewById(R.id.uploadButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the main thread because it reads the views; the task only gets the
                // finished map.
                HashMap<String, String> params = new HashMap<>();
                params.put(JsonField.USER_ID, mUserId);
                // The selected positions index into the id lists, and this runs only once
                // LoadPickers has enabled the button with both lists non-empty.
                params.put("class_id", classIds.get(classSpinner.getSelectedItemPosition()));
                params.put("subject_id", subjectIds.get(subjectSpinner.getSelectedItemPosition()));
                params.put("content_title", title.getText().toString());
                params.put("content_description", description.getText().toString());
                params.put("content_file_path", link.getText().toString());
                new UploadContent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        });
        // Disables the button at once and re-enables it only if both pickers got items.
        new Subject.LoadPickers(classSpinner, subjectSpinner, classIds, subjectIds, button)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    class UploadContent extends AsyncTask<HashMap<String, String>, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(HashMap<String, String>... params) {
            return jParser.makeHttpRequest(AppConfig.URL_UPLOAD_CONTENT, "POST", params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A detached fragment has no activity to toast in.
            if (getActivity() == null) return;
            if (json == null) {
                Toast.makeText(getActivity(), "Server not reachable", Toast.LENGTH_SHORT).show();
            } else if (json.optBoolean("error", true)) {
                Toast.makeText(getActivity(), json.optString("message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Content uploaded", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching throws.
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
        // Cleared so the fragment holds no activity after detaching.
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
