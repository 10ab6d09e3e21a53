/*
 * Searches from MainActivity's Search tab against canned replies. Found items fill the same grid
 * and open as they do on the home feed, and an empty result shows a toast. The search helper waits
 * only until the request is recorded, so each test then waits for its own outcome.
 */
package com.alvemex.edutube;

import static com.alvemex.edutube.StubServer.idleUntil;
import static com.alvemex.edutube.StubServer.item;
import static com.alvemex.edutube.StubServer.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StubServer stub = new StubServer();

    @After
    public void stop() throws Exception {
        stub.stop();
    }

    /**
     * The idle after the tab click lets the Search fragment's views exist before the text is set.
     */
    private Activity search(String words) throws Exception {
        stub.reply("r=site/sendcontent", "{\"data\":[]}").start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.bottomSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.searchText)).setText(words);
        activity.findViewById(R.id.searchButton).performClick();
        idleUntil(() -> stub.requested.toString().contains("sendSearch"));
        return activity;
    }

    @Test
    public void wordsFindContentThatOpensAsOnHome() throws Exception {
        // The key must appear in the request line, so the search query has to carry both
        // parameters in this order, with the space sent as '+'.
        stub.reply("string=bangla&string=plant+cell", "{\"data\":[" + item("4", "Plant cell", "Lab", "null", "", "2") + "]}")
                .reply("content_id=4", "{\"data\":[{\"content_type_id\":\"2\",\"content_file_path\":\"https://youtu.be/cell9\"}]}");
        Activity activity = search("plant cell");
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The test waits for the row itself, since the result arrives after the request is
        // recorded.
        idleUntil(() -> grid.getChildCount() == 1);
        assertEquals("Plant cell", ((TextView) grid.getChildAt(0).findViewById(R.id.homeFeedRowTitle)).getText().toString());

        tap(grid, 0);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("http://www.youtube.com/watch?v=cell9", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void nothingFoundSaysNotAvailable() throws Exception {
        // Registered before search adds the feed reply; an empty data array should yield the
        // toast.
        stub.reply("r=site/sendSearch", "{\"data\":[]}");
        search("nothing");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Content Not Available", ShadowToast.getTextOfLatestToast());
    }
}
