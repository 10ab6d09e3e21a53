/*
 * Drives MainActivity's home feed against canned server replies: the cards' text and thumbnail
 * requests, the header tiles, what a card tap opens for each content type, and when results are
 * applied. Each test registers replies on a fresh StubServer before starting it and builds the
 * activity. It then uses idleUntil so the feed request can finish on its background thread and its
 * result can reach the main looper. ContentDetails, which the HTML cards open, is checked on its
 * own at the end.
 */
package com.alvemex.edutube;

import static com.alvemex.edutube.StubServer.awaitBackground;
import static com.alvemex.edutube.StubServer.idleUntil;
import static com.alvemex.edutube.StubServer.item;
import static com.alvemex.edutube.StubServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvemex.edutube.Youtube.YouTubeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StubServer stub = new StubServer();

    @After
    public void stop() throws Exception {
        stub.stop();
    }

    /**
     * Serves the given items as the feed's data array and waits until the adapter holds all of
     * them; replies registered before the call stay in place alongside the feed reply.
     */
    private Activity startWithFeed(String... items) throws Exception {
        stub.reply("r=site/sendcontent", "{\"data\":[" + String.join(",", items) + "]}").start();
        final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final int count = items.length;
        idleUntil(() -> feed(activity).getAdapter().getItemCount() == count);
        return activity;
    }

    private static RecyclerView feed(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsEveryItemWithItsThumbnail() throws Exception {
        // Item 1 has a null description and thumbnail, item 2 a relative thumbnail and item 3 an
        // absolute one, covering the three ways a thumbnail address is formed.
        Activity activity = startWithFeed(item("1", "Algebra", "null", "null", "a.pdf", "1"),
                item("2", "Poems", "Rhymes", "x.png", "b.pdf", "1"),
                item("3", "Cells", "Lab", "http://img.example/c.png", "c.pdf", "1"));
        View row = feed(activity).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Algebra", text(row, R.id.homeFeedRowTitle));
        // A JSON null description is replaced by this fixed text rather than shown.
        assertEquals("Sorry no description available.", text(row, R.id.homeFeedRowDesc));
        assertEquals("Rahim", text(row, R.id.homeFeedRowPublisher));
        // item reuses the id as the last digit of create_date, so row 0 shows the date ending in
        // 1.
        assertEquals("2018-03-01", text(row, R.id.homeFeedRowDate));
        assertEquals("Rhymes", text(feed(activity).findViewHolderForAdapterPosition(1).itemView, R.id.homeFeedRowDesc));
        // Expected image requests in row order. A null thumbnail falls back to an icon named after
        // the subject, with its space percent-encoded. A relative one is joined to the thumbnail
        // directory, and an absolute one is requested unchanged.
        String[] images = {"http://learnhub.example/common_icon/thumbnail/Higher%20Math.jpg",
                "http://learnhub.example/file_resource/thumbnail/x.png", "http://img.example/c.png"};
        // Images are fetched after the rows appear, so the test waits for the last one before
        // checking all three.
        idleUntil(() -> stub.requested.toString().contains(images[2]));
        for (String image : images) {
            assertTrue(stub.requested.toString(), stub.requested.toString().contains(image));
        }
    }

    @Test
    public void headerTilesOpenTheirScreensInOrderWhenTheFeedFails() throws Exception {
        // No replies are registered, so the feed request gets a 404 and the adapter stays empty.
        stub.start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> stub.requested.toString().contains("sendcontent"));
        assertEquals(0, feed(activity).getAdapter().getItemCount());
        RecyclerView tiles = (RecyclerView) activity.findViewById(R.id.recycler_view_horizontal);
        // Tile order from the first tile on; the null entry marks the tile that opens an external
        // page through ACTION_VIEW instead of an activity of this app.
        Class<?>[] screens = {Subject.class, Blog.class, NewsActivity.class, null, YouTubeActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tap(tiles, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start made by its own tile.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (screens[i] == null) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals("https://www.facebook.com/learnhubpage", started.getDataString());
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void cardTapOpensByContentType() throws Exception {
        // Lookup replies by content id. The video path is a short link, and the image and PDF
        // names contain a space, showing how each is rewritten into the address that gets opened.
        stub.reply("content_id=7", "{\"data\":[{\"content_type_id\":\"2\",\"content_file_path\":\"https://youtu.be/abc123\"}]}")
                .reply("content_id=8", "{\"data\":[{\"content_type_id\":\"1\",\"content_file_path\":\"my pic.jpg\"}]}")
                .reply("content_id=9", "{\"data\":[{\"content_type_id\":\"1\",\"content_file_path\":\"my notes.pdf\"}]}");
        // Type 4 carries its HTML in the path and needs no lookup. Type 2 is a video, type 1 a
        // file judged by its extension, and type 3 an archive.
        final Activity activity = startWithFeed(item("6", "Poem", "d", "null", "<p>Poem</p>", "4"),
                item("7", "Video", "d", "null", "", "2"), item("8", "Chart", "d", "null", "", "1"),
                item("9", "Notes", "d", "null", "", "1"), item("5", "Zip", "d", "null", "z.zip", "3"));

        tap(feed(activity), 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("<p>Poem</p>", details.getStringExtra("data"));
        assertEquals("Poem", details.getStringExtra("title"));

        // Short links become watch addresses, a space becomes '+', and a PDF is wrapped in an
        // embedded viewer address rather than opened directly.
        String[] opened = {"http://www.youtube.com/watch?v=abc123", "http://learnhub.example/file_resource/my+pic.jpg",
                "https://docs.google.com/gview?embedded=true&url=http://learnhub.example/file_resource/my+notes.pdf"};
        for (int i = 0; i < opened.length; i++) {
            // Row i + 1 is the card whose lookup yields opened[i]; each tap waits for its lookup
            // before the started intent is read.
            tap(feed(activity), i + 1);
            idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(opened[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }

        // The archive card only shows a toast; awaitBackground then gives any stray lookup time to
        // finish, so the null check cannot pass merely because it ran too early.
        tap(feed(activity), 4);
        assertEquals("Zip file cannot be opened at the moment", ShadowToast.getTextOfLatestToast());
        awaitBackground();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void feedJoinsTheGridOnTheMainThreadAndALookupOutlivesItsTab() throws Exception {
        // Both the feed and the lookup are held, so the test decides when each response leaves the
        // stub.
        stub.reply("content_id=7", "{\"data\":[{\"content_type_id\":\"2\",\"content_file_path\":\"abc\"}]}")
                .reply("r=site/sendcontent", "{\"data\":[" + item("7", "Video", "d", "null", "", "2") + "]}")
                .hold("r=site/sendcontent").hold("content_id=7").start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> stub.requested.toString().contains("sendcontent"));
        stub.release("r=site/sendcontent");
        // awaitBackground does not run the main looper, so with the count still 0 here the fetched
        // data has not been applied from the background thread.
        awaitBackground();
        assertEquals(0, feed(activity).getAdapter().getItemCount());
        // Only running the main looper delivers the single item.
        idleUntil(() -> feed(activity).getAdapter().getItemCount() == 1);

        // The tap starts the held lookup; switching to the Search tab then replaces the home
        // fragment before the lookup answers.
        tap(feed(activity), 0);
        activity.findViewById(R.id.bottomSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once released, the lookup finishes after its tab is gone, and nothing may be started
        // from it.
        stub.release("content_id=7");
        awaitBackground();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void contentDetailsShowsTitleAndHtml() {
        // The '%' and '#' characters check that the HTML reaches the WebView unaltered through the
        // base64 encoding.
        String html = "<h1>Sale: 50% off, item #1</h1>";
        Intent intent = new Intent().putExtra("data", html).putExtra("title", "Greeting");
        ContentDetails details = Robolectric.buildActivity(ContentDetails.class, intent).setup().get();
        assertEquals("Greeting", ((TextView) details.findViewById(R.id.titleofblog)).getText().toString());
        ShadowWebView.LoadData loaded = shadowOf((WebView) details.findViewById(R.id.detailsWBVW)).getLastLoadData();
        assertEquals("base64", loaded.encoding);
        assertEquals(html, new String(Base64.decode(loaded.data, Base64.DEFAULT), UTF_8));

        // An empty title hides the title view rather than showing an empty line.
        intent.putExtra("title", "");
        details = Robolectric.buildActivity(ContentDetails.class, intent).setup().get();
        assertEquals(View.GONE, details.findViewById(R.id.titleofblog).getVisibility());
    }
}
