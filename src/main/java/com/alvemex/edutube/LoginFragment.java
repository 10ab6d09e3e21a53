/*
 * Reads the email and password when the button is tapped and posts them in the background to the
 * login URL. The answer is handled on the main thread. No answer shows a reachability toast, and
 * an error answer shows the server's message. Success swaps this fragment in content_frame for
 * Upload, carrying the returned user id.
 */
package com.alvemex.edutube;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alvemex.edutube.Json.JSONParser;
import com.alvemex.edutube.app.AppConfig;
import com.alvemex.edutube.app.JsonField;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The Upload tab's login; a user who logs in gets the Upload screen in its place.
 */
public class LoginFragment extends Fragment {

    private JSONParser jParser = new JSONParser();
    private EditText email, password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        email = rootView.findViewById(R.id.loginEmail);
        password = rootView.findViewById(R.id.loginPassword);
        rootView.findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are read here, on the main thread, and passed as task arguments so
                // doInBackground never touches the views; each tap starts its own request.
                new Login().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        email.getText().toString(), password.getText().toString());
            }
        });
        return rootView;
    }

    class Login extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put(JsonField.E_MAIL, args[0]);
            params.put(JsonField.PASSWORD, args[1]);
            return jParser.makeHttpRequest(AppConfig.URL_LOGIN, "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The fragment may have been detached while the request ran; with no activity there is
            // nothing to toast or replace.
            if (getActivity() == null) return;
            if (json == null) {
                Toast.makeText(getActivity(), "Server not reachable", Toast.LENGTH_SHORT).show();
            } else if (json.optBoolean("error", true)) {
                Toast.makeText(getActivity(), json.optString("message"), Toast.LENGTH_SHORT).show();
            } else {
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, Upload.newInstance(json.optString(JsonField.USER_ID)))
                        .commit();
            }
        }
    }
}
