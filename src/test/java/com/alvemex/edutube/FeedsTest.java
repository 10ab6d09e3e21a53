/*
 * Checks the two post-feed screens, Blog and NewsActivity, against the same canned two-post feed
 * served through StubServer. Both load the list and show the first post's title and date. On a tap
 * they differ only in what they start: Blog opens ContentDetails with the post's HTML, and
 * NewsActivity hands the post's url to an ACTION_VIEW intent.
 */
package com.alvemex.edutube;

import static com.alvemex.edutube.StubServer.idleUntil;
import static com.alvemex.edutube.StubServer.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    /**
     * The second post has no thumbnail or content, so each screen must still render a row for a
     * post that lacks those fields.
     */
    static final String POSTS = "{\"posts\":[{\"title\":\"Exam tips\",\"date\":\"2018-04-01\",\"thumbnail\":\"http://img.example/t.png\","
            + "\"url\":\"http://feed.example/exam-tips/\",\"type\":\"post\",\"content\":\"<p>Sleep well</p>\"},"
            + "{\"title\":\"Holiday\",\"date\":\"2018-04-02\",\"url\":\"http://feed.example/holiday/\",\"type\":\"post\"}]}";

    private StubServer stub = new StubServer();

    @After
    public void stop() throws Exception {
        stub.stop();
    }

    /**
     * Serves the feed only at the given host's recent-posts path, so each screen is checked
     * against its own feed address. It waits for two rows, checks row 0, taps it and returns the
     * list so the caller can inspect the started intent.
     */
    private RecyclerView listOf(Class<? extends Activity> screen, String feedHost) throws Exception {
        stub.reply(feedHost + "/view/api/get_recent_posts/", POSTS).start();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_blog);
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals(2, list.getChildCount());
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.newsRowTitle);
        TextView date = (TextView) list.getChildAt(0).findViewById(R.id.newsRowDate);
        assertEquals("Exam tips", title.getText().toString());
        assertEquals("2018-04-01", date.getText().toString());
        tap(list, 0);
        return list;
    }

    @Test
    public void blogPostOpensItsContent() throws Exception {
        RecyclerView list = listOf(Blog.class, "http://blog-feed.example");
        // The list's context is the activity, so that activity's shadow holds the intent the tap
        // started.
        Intent started = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ContentDetails.class.getName(), started.getComponent().getClassName());
        assertEquals("<p>Sleep well</p>", started.getStringExtra("data"));
        assertEquals("Exam tips", started.getStringExtra("title"));
    }

    @Test
    public void newsArticleOpensItsLink() throws Exception {
        RecyclerView list = listOf(NewsActivity.class, "http://news-feed.example");
        Intent started = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://feed.example/exam-tips/", started.getDataString());
    }
}
