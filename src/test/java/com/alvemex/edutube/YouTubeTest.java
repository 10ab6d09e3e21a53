/*
 * Tests the YouTube screen, which fills one grid from a YouTube playlist and from the school
 * content feed, using two stub servers: the school API and a TLS server for
 * youtube.googleapis.com. Playlist videos must come before feed items, and tapping either kind
 * opens a YouTube watch URL. A failed playlist must still leave the feed. A failed lookup must
 * show a toast, and a lookup that finishes after the screen is destroyed must cause no error.
 */
package com.alvemex.edutube;

import static com.alvemex.edutube.StubServer.awaitBackground;
import static com.alvemex.edutube.StubServer.idleUntil;
import static com.alvemex.edutube.StubServer.item;
import static com.alvemex.edutube.StubServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvemex.edutube.Youtube.YouTubeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {
    private static final String VIDEO = "{\"id\":\"%s\",\"snippet\":{\"title\":\"%s\",\"description\":\"d\","
            + "\"thumbnails\":{\"high\":{\"url\":\"http://img.example/%1$s-high.jpg\"}}}}";

    private StubServer school = new StubServer();
    private StubServer youtube = new StubServer();

    @After
    public void stop() throws Exception {
        school.stop();
        youtube.stop();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this throws
     * for such a row.
     */
    private static String title(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.homeFeedRowTitle)).getText().toString();
    }

    @Test
    public void playlistVideosComeFirstThenTheFeedAndBothOpen() throws Exception {
        // The feed holds one item with id 3, and the content_id=3 lookup resolves it to a YouTube
        // link.
        school.reply("edutube/index.php?r=site/sendcontent", "{\"data\":[" + item("3", "Cells", "Lab", "null", "", "2") + "]}")
                .reply("content_id=3", "{\"data\":[{\"content_type_id\":\"2\",\"content_file_path\":\"https://youtu.be/cell3\"}]}")
                .reply("sendcontent", "{\"data\":[]}").start();
        youtube.reply("/youtube/v3/playlistItems", "{\"items\":[{\"snippet\":{\"resourceId\":{\"videoId\":\"v1\"}}},"
                        + "{\"snippet\":{\"resourceId\":{\"videoId\":\"v2\"}}}],\"nextPageToken\":\"p2\"}")
                .reply("/youtube/v3/videos", "{\"items\":[" + String.format(VIDEO, "v1", "Atoms") + ","
                        + String.format(VIDEO, "v2", "Magnets") + "]}")
                .startTls("youtube.googleapis.com");
        // MainActivity is built as well so that its home tiles can be tapped after the YouTube
        // screen is gone.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<YouTubeActivity> controller = Robolectric.buildActivity(YouTubeActivity.class).setup();
        final YouTubeActivity activity = controller.get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Two playlist videos plus one feed item make three rows, and the latest dialog must be
        // dismissed before the checks run.
        idleUntil(() -> grid.getAdapter().getItemCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());

        String asked = youtube.requested.toString();
        assertTrue(asked, asked.contains("playlistId=PLedutubeDemo") && asked.contains("key=YOUR_YOUTUBE_API_KEY"));
        assertEquals("Atoms", title(grid, 0));
        assertEquals("Magnets", title(grid, 1));
        assertEquals("Cells", title(grid, 2));
        // Both thumbnail URLs are expected in the school stub's request log; the test waits for
        // v2's before checking v1's.
        idleUntil(() -> school.requested.toString().contains("http://img.example/v2-high.jpg"));
        assertTrue(school.requested.toString().contains("http://img.example/v1-high.jpg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(grid, 1);
        // Row 1 is v2 (Magnets), which opens from its video id at once.
        assertEquals("http://www.youtube.com/watch?v=v2", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(grid, 2);
        // Row 2 is the feed item, which needs the content_id=3 lookup first, so its activity
        // starts only later.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("http://www.youtube.com/watch?v=cell3", shadowOf(activity).getNextStartedActivity().getDataString());

        // Home's tiles still work once the YouTube screen is closed.
        controller.pause().stop().destroy();
        tap((RecyclerView) main.findViewById(R.id.recycler_view_horizontal), 1);
        assertEquals(Blog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedPlaylistLeavesTheFeedAndAFailedLookupSaysSo() throws Exception {
        // The feed and the content_id=4 lookup are both held, so the test decides when each reply
        // goes out. content_id=3 has no reply here.
        school.reply("r=site/sendcontent", "{\"data\":[" + item("3", "Cells", "Lab", "null", "", "2") + ","
                + item("4", "Atoms", "Lab", "null", "", "2") + "]}").hold("r=site/sendcontent").hold("content_id=4")
                .reply("content_id=4", "{\"data\":[{\"content_type_id\":\"2\",\"content_file_path\":\"atoms4\"}]}").start();
        youtube.startTls("youtube.googleapis.com"); // no replies: the playlist fetch fails
        ActivityController<YouTubeActivity> controller = Robolectric.buildActivity(YouTubeActivity.class).setup();
        final RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.recycler_view);
        idleUntil(() -> school.requested.toString().contains("sendcontent"));
        school.release("r=site/sendcontent");
        // Even once the feed is released, the grid is expected to stay empty until idleUntil runs
        // the main thread.
        awaitBackground();
        assertEquals(0, grid.getAdapter().getItemCount());
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("Cells", title(grid, 0));

        // Cells (id 3) has no lookup reply in this test, so tapping it gives the not-available
        // toast and starts nothing.
        tap(grid, 0);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Content Not Available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // the screen closes while a lookup is on its way
        tap(grid, 1);
        // The screen is destroyed while the content_id=4 reply is still held. The test only
        // requires that the late result is then handled without throwing.
        controller.pause().stop().destroy();
        school.release("content_id=4");
        awaitBackground();
        // Gives the main thread a chance to run whatever the late lookup posted.
        idleUntil(() -> true);
    }
}
