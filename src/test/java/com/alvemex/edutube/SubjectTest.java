/*
 * Covers the Subject picker and the ContentViewActivity it opens. The picker loads classes and
 * subjects from the stub and passes the chosen ids as extras. ContentViewActivity posts those ids
 * and shows the returned items in the grid. On a tap it looks the item up by id and opens it, and
 * it shows a toast when the list is empty or the lookup fails.
 */
package com.alvemex.edutube;

import static com.alvemex.edutube.StubServer.idleUntil;
import static com.alvemex.edutube.StubServer.item;
import static com.alvemex.edutube.StubServer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubjectTest {
    /**
     * Two classes and two subjects, so selecting index 1 in each shows that the chosen entry's id
     * is sent, not its position.
     */
    static final String CLASSES = "{\"data\":[{\"class_id\":\"1\",\"class_name\":\"Six\"},{\"class_id\":\"2\",\"class_name\":\"Seven\"}]}";
    static final String SUBJECTS = "{\"data\":[{\"subject_id\":\"3\",\"subject_name\":\"Bangla\"},{\"subject_id\":\"4\",\"subject_name\":\"Science\"}]}";

    private StubServer stub = new StubServer();

    @After
    public void stop() throws Exception {
        stub.stop();
    }

    @Test
    public void pickedClassAndSubjectOpenTheirContent() throws Exception {
        stub.reply("r=site/getclass", CLASSES).reply("r=site/getsubject", SUBJECTS).start();
        final Subject subject = Robolectric.buildActivity(Subject.class).setup().get();
        // Waits for the show button to become enabled before touching the spinners.
        idleUntil(() -> subject.findViewById(R.id.subjectShowButton).isEnabled());
        Spinner classes = (Spinner) subject.findViewById(R.id.classSpinner);
        assertEquals("Seven", classes.getAdapter().getItem(1));
        classes.setSelection(1);
        ((Spinner) subject.findViewById(R.id.subjectSpinner)).setSelection(1);
        subject.findViewById(R.id.subjectShowButton).performClick();

        Intent started = shadowOf(subject).getNextStartedActivity();
        assertEquals(ContentViewActivity.class.getName(), started.getComponent().getClassName());
        // Ids are passed as strings: the class at index 1 has id 2 and the subject at index 1 has
        // id 4.
        assertEquals("2", started.getStringExtra("class"));
        assertEquals("4", started.getStringExtra("sub"));
    }

    /**
     * Serves items for the class and subject request and starts the activity with the extras the
     * picker sends, then waits until the grid has an adapter.
     */
    private ContentViewActivity contentOf(String items) throws Exception {
        stub.reply("r=site/sendSubjectContent", "{\"data\":[" + items + "]}").start();
        Intent intent = new Intent().putExtra("class", "2").putExtra("sub", "4");
        ContentViewActivity activity = Robolectric.buildActivity(ContentViewActivity.class, intent).setup().get();
        idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter() != null);
        return activity;
    }

    @Test
    public void contentOfClassAndSubjectShowsInGrid() throws Exception {
        stub.reply("content_id=1", "{\"data\":[{\"content_type_id\":\"2\",\"content_file_path\":\"https://youtu.be/xyz\"}]}");
        ContentViewActivity activity = contentOf(item("1", "Cells", "Lab", "null", "", "2") + "," + item("2", "Atoms", "Lab", "null", "", "2"));
        // requested includes request bodies, so the posted JSON ids can be checked.
        String posted = stub.requested.toString();
        assertTrue(posted, posted.contains("\"class_id\":\"2\"") && posted.contains("\"subject_id\":\"4\""));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TextView title = (TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.homeFeedRowTitle);
        assertEquals("Cells", title.getText().toString());

        tap(grid, 0);
        // The start is read from the application's shadow, where getNextStartedActivity removes
        // it, so the later null check sees only what the second tap starts.
        ShadowApplication app = shadowOf(activity.getApplication());
        idleUntil(() -> app.peekNextStartedActivity() != null);
        assertEquals("http://www.youtube.com/watch?v=xyz", app.getNextStartedActivity().getDataString());

        // The lookup of item 2 fails (404): nothing opens, not item 1's video again.
        tap(grid, 1);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Content Not Available", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void emptyContentSaysNotAvailable() throws Exception {
        // An empty data array leaves the grid with nothing, and the toast is already showing once
        // contentOf returns.
        contentOf("");
        assertEquals("Content Not Available", ShadowToast.getTextOfLatestToast());
    }
}
