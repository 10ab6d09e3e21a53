/*
 * Checks MainActivity's bottom tab bar: which fragment fills content_frame and which tab icon is
 * highlighted after each click. Every test starts the stub with an empty feed so the home
 * fragment's request is answered. After each click the main looper is run so the fragment
 * transaction is applied before anything is checked.
 */
package com.alvemex.edutube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer stub = new StubServer();

    @Before
    public void start() throws Exception {
        stub.reply("r=site/sendcontent", "{\"data\":[]}").start();
    }

    @After
    public void stop() throws Exception {
        stub.stop();
    }

    /**
     * Returns the drawable resource id the tab's image was created from, so icons are compared by
     * resource rather than by pixels.
     */
    private int icon(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The highlighted tab must show the face icon and every other tab its own plain icon, so a
     * highlight left on an earlier tab also fails.
     */
    private void assertOnlyHighlighted(MainActivity activity, int tab) {
        int[] tabs = {R.id.bottomHome, R.id.bottomSearch, R.id.bottomUpload, R.id.bottomLive};
        int[] plain = {R.drawable.ic_home_black_24dp, R.drawable.ic_search_black_24dp,
                R.drawable.ic_file_upload_black_24dp, R.drawable.ic_videocam_off_black_24dp};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i] == tab ? R.drawable.ic_face_black_24dp : plain[i], icon(activity, tabs[i]));
        }
    }

    @Test
    public void startsOnHomeWithHomeHighlighted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof Home);
        assertOnlyHighlighted(activity, R.id.bottomHome);
    }

    @Test
    public void eachTabReplacesTheContentAndHighlightsOnlyItself() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ends on Home, so the loop also checks that returning to the first tab restores its
        // highlight.
        int[] tabs = {R.id.bottomSearch, R.id.bottomUpload, R.id.bottomLive, R.id.bottomHome};
        // The upload tab shows LoginFragment.
        Class<?>[] fragments = {Search.class, LoginFragment.class, Live.class, Home.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[i], shown(activity).getClass());
            assertOnlyHighlighted(activity, tabs[i]);
        }
    }

    @Test
    public void liveTabSaysNoLiveClassIsOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.bottomLive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Live fragment's root view is itself the TextView.
        assertEquals("No live class is on now.", ((TextView) shown(activity).getView()).getText().toString());
    }
}
