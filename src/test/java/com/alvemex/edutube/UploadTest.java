/*
 * Drives MainActivity's upload flow under Robolectric against a local stub server. Tapping the
 * upload tab leads to a login form, and each test checks that the login request carries the typed
 * credentials. A refused login must keep the login screen and show the server's message. An
 * accepted login must reach the Upload screen and post the filled form with the returned user id.
 */
package com.alvemex.edutube;

import static com.alvemex.edutube.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * A fresh stub per test instance; logIn sets its replies and starts it.
     */
    private StubServer stub = new StubServer();

    @After
    public void stop() throws Exception {
        stub.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns whichever fragment now fills content_frame, which is how the tests tell the login
     * screen from the upload screen.
     */
    private static Fragment shown(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Starts the stub with canned replies for every endpoint the flow touches, then logs in
     * through the UI. Only the login reply varies, so the caller chooses whether login succeeds.
     */
    private Activity logIn(String loginReply) throws Exception {
        stub.reply("r=site/getlogin", loginReply).reply("r=site/sendcontent", "{\"data\":[]}")
                .reply("r=site/getclass", SubjectTest.CLASSES).reply("r=site/getsubject", SubjectTest.SUBJECTS)
                .reply("r=site/getcontent", "{\"error\":false,\"content_id\":\"9\"}").start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.bottomUpload).performClick();
        // Lets pending main-thread work, such as the tab's fragment switch, run before the login
        // fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.loginEmail, "rahim@school.example");
        type(activity, R.id.loginPassword, "secret");
        activity.findViewById(R.id.loginButton).performClick();
        idleUntil(() -> stub.requested.toString().contains("getlogin"));
        // The body is form-encoded, so the @ in the address arrives as %40.
        assertTrue(stub.requested.toString().contains("email=rahim%40school.example"));
        assertTrue(stub.requested.toString().contains("password=secret"));
        return activity;
    }

    @Test
    public void refusedLoginShowsTheServersMessage() throws Exception {
        Activity activity = logIn("{\"error\":true,\"message\":\"Login credentials are wrong\"}");
        // The toast appears only after the reply is handled, so the test waits for it before
        // reading its text.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Login credentials are wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof LoginFragment);
    }

    @Test
    public void loggedInUserUploadsContent() throws Exception {
        final Activity activity = logIn("{\"error\":false,\"user_id\":\"7\",\"name\":\"Rahim\"}");
        // Also waits for the upload button to be enabled, not just for Upload to be shown.
        idleUntil(() -> shown(activity) instanceof Upload && activity.findViewById(R.id.uploadButton).isEnabled());
        type(activity, R.id.uploadTitle, "Photosynthesis");
        type(activity, R.id.uploadDescription, "Light to sugar");
        type(activity, R.id.uploadLink, "https://youtu.be/leaf1");
        ((Spinner) activity.findViewById(R.id.classSpinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.subjectSpinner)).setSelection(1);
        activity.findViewById(R.id.uploadButton).performClick();

        idleUntil(() -> "Content uploaded".equals(ShadowToast.getTextOfLatestToast()));
        String sent = stub.requested.toString();
        // Spinner index 1 is expected to send class_id 2 and subject_id 4 from the SubjectTest
        // lists. Text is form-encoded, so spaces become + and the link's colon and slashes become
        // %3A and %2F.
        for (String field : new String[] {"user_id=7", "class_id=2", "subject_id=4", "content_title=Photosynthesis",
                "content_description=Light+to+sugar", "content_file_path=https%3A%2F%2Fyoutu.be%2Fleaf1"}) {
            assertTrue(field + " in " + sent, sent.contains(field));
        }
        assertEquals("Content uploaded", ShadowToast.getTextOfLatestToast());
    }
}
