/*
 * Lets the user pick a class and a subject, then opens ContentViewActivity with the two chosen ids
 * as the class and sub extras. LoadPickers fills both spinners from the server in one background
 * task and keeps the button disabled until both id lists have entries. Upload reuses it with its
 * own spinners and button.
 */
package com.alvemex.edutube;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.alvemex.edutube.Json.JSONParser;
import com.alvemex.edutube.app.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pick a class and a subject, then see their content in ContentViewActivity.
 */
public class Subject extends AppCompatActivity {

    private Spinner classSpinner, subjectSpinner;
    /**
     * Parallel to the spinners' items: the id at index i belongs to the name shown at position i.
     */
    private List<String> classIds = new ArrayList<>();
    private List<String> subjectIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);

        classSpinner = findViewById(R.id.classSpinner);
        subjectSpinner = findViewById(R.id.subjectSpinner);
        Button show = findViewById(R.id.subjectShowButton);
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Subject.this, ContentViewActivity.class);
                // This indexing is reached only after LoadPickers enables the button, which needs
                // both lists non-empty. A spinner with items selects position 0 by default.
                intent.putExtra("class", classIds.get(classSpinner.getSelectedItemPosition()));
                intent.putExtra("sub", subjectIds.get(subjectSpinner.getSelectedItemPosition()));
                startActivity(intent);
            }
        });

        new LoadPickers(classSpinner, subjectSpinner, classIds, subjectIds, show)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the class and subject pickers from the server, keeping their ids in the pickers'
     * order, and enables the button once both have come.
     */
    static class LoadPickers extends AsyncTask<String, String, String> {
        private JSONParser jParser = new JSONParser();
        private Spinner classSpinner, subjectSpinner;
        private List<String> classIds, subjectIds;
        private List<String> classNames = new ArrayList<>();
        private List<String> subjectNames = new ArrayList<>();
        private View button;

        LoadPickers(Spinner classSpinner, Spinner subjectSpinner, List<String> classIds, List<String> subjectIds, View button) {
            this.classSpinner = classSpinner;
            this.subjectSpinner = subjectSpinner;
            this.classIds = classIds;
            this.subjectIds = subjectIds;
            this.button = button;
        }

        @Override
        protected void onPreExecute() {
            // Disabled before loading starts, so a tap cannot index id lists that are still empty
            // or being filled.
            button.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... args) {
            // The two requests run one after the other on this background thread; a failure of one
            // does not stop the other.
            load(AppConfig.URL_CLASS, "class_id", "class_name", classIds, classNames);
            load(AppConfig.URL_SUBJECT, "subject_id", "subject_name", subjectIds, subjectNames);
            return null;
        }

        /**
         * Appends each data item's id and name to ids and names in the same order, so a position
         * in one list matches the other. A null answer or a JSON error leaves the lists with
         * whatever was added before it.
         */
        private void load(String url, String idKey, String nameKey, List<String> ids, List<String> names) {
            JSONObject json = jParser.makeHttpRequest(url, "GET", new HashMap<String, String>());
            if (json != null) {
                try {
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        ids.add(array.getJSONObject(i).getString(idKey));
                        names.add(array.getJSONObject(i).getString(nameKey));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Adapters are built here, on the main thread, from the name lists filled in the
            // background.
            classSpinner.setAdapter(new ArrayAdapter<>(classSpinner.getContext(), android.R.layout.simple_spinner_dropdown_item, classNames));
            subjectSpinner.setAdapter(new ArrayAdapter<>(subjectSpinner.getContext(), android.R.layout.simple_spinner_dropdown_item, subjectNames));
            // Stays disabled if either request failed or returned no items.
            button.setEnabled(!classIds.isEmpty() && !subjectIds.isEmpty());
        }
    }
}
