/*
 * Hosts the main screen: a bottom bar of four icons, each swapping a different fragment into the
 * content frame. Each tap first resets all four icons to their default images, then marks the
 * tapped one with the shared highlight image and replaces the frame's fragment, so one screen and
 * one highlighted icon show at a time. onCreate triggers the home icon's listener so the home
 * screen appears at start.
 */
package com.alvemex.edutube;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class MainActivity extends AppCompatActivity implements Home.OnFragmentInteractionListener,
        Search.OnFragmentInteractionListener, Upload.OnFragmentInteractionListener, Live.OnFragmentInteractionListener{

    ImageView home;
    ImageView search;
    ImageView upload;
    ImageView live;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        home = findViewById(R.id.bottomHome);
        search = findViewById(R.id.bottomSearch);
        upload = findViewById(R.id.bottomUpload);
        live = findViewById(R.id.bottomLive);
        // Listeners must be set before callOnClick, which does nothing on a view without a
        // listener.
        setBottomPanelOnClick();
        home.callOnClick();
    }

    private void setBottomPanelOnClick()
    {
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBottomPanel();
                home.setImageResource(R.drawable.ic_face_black_24dp);

                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction fragmentTx = manager.beginTransaction();

                fragmentTx.replace(R.id.content_frame, Home.newInstance("Main", "Home"));
                fragmentTx.commit();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBottomPanel();
                search.setImageResource(R.drawable.ic_face_black_24dp);

                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction fragmentTx = manager.beginTransaction();

                fragmentTx.replace(R.id.content_frame, Search.newInstance("Main", "Search"));
                fragmentTx.commit();

            }
        });

        // The upload icon shows LoginFragment rather than an Upload fragment.
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBottomPanel();
                upload.setImageResource(R.drawable.ic_face_black_24dp);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new LoginFragment()).commit();
            }
        });

        live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBottomPanel();
                live.setImageResource(R.drawable.ic_face_black_24dp);

                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction fragmentTx = manager.beginTransaction();

                fragmentTx.replace(R.id.content_frame, Live.newInstance("Main", "Live"));
                fragmentTx.commit();
            }
        });
    }

    /**
     * Clears any previous highlight; each listener calls this before setting its own icon.
     */
    private void resetBottomPanel()
    {
        home.setImageResource(R.drawable.ic_home_black_24dp);
        search.setImageResource(R.drawable.ic_search_black_24dp);
        upload.setImageResource(R.drawable.ic_file_upload_black_24dp);
        live.setImageResource(R.drawable.ic_videocam_off_black_24dp);
    }

    /**
     * Interactions reported by the hosted fragments are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
