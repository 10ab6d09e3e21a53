/*
 * Shows one post. The "title" extra goes into a TextView, which is hidden when the title is empty.
 * The "data" extra is rendered as HTML in a WebView with JavaScript on and file access off.
 */
package com.alvemex.edutube;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

public class ContentDetails extends AppCompatActivity {

    WebView webView;
    TextView title;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_details);

        // Both extras are expected. "data" is dereferenced below, and a null title falls to the
        // else branch and is set as the text.
        Bundle b = getIntent().getExtras();
        String link = b.getString("data");
        String titlein = b.getString("title");


        webView = findViewById(R.id.detailsWBVW);
        title = findViewById(R.id.titleofblog);
        if ("".equals(titlein)){
            title.setVisibility(View.GONE);
        }

        else {
            title.setText(titlein);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // The HTML is Base64-encoded and passed with the "base64" encoding so characters such as #
        // and % in the markup reach the WebView unchanged. The declared UTF-8 charset matches the
        // bytes from getBytes.
        webView.loadData(Base64.encodeToString(link.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
        Log.d("ContentDetails Load", "onCreate: "+link);

    }
}
