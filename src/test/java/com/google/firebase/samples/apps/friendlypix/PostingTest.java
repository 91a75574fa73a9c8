/*
 * Tests posting a drawing to the shared feed under Robolectric. Before each test, FeedsTest's
 * empty step runs, then a NewPostActivity is opened on a freshly saved temporary bitmap. Signing
 * in and out goes through a ProfileActivity built by profile(). Feed and database checks reuse
 * FeedsTest's static helpers read, settle, open, shown, item, text and touchMenu. Order matters: a
 * name must be signed in before submit for a post to be written, and asynchronous work is drained
 * with settle or polling before anything is asserted.
 */
package com.google.firebase.samples.apps.friendlypix;

import static com.google.firebase.samples.apps.friendlypix.FeedsTest.read;
import static com.google.firebase.samples.apps.friendlypix.FeedsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.velvato.trace.android.GameLogic;
import com.velvato.trace.android.R;
import com.velvato.trace.android.SelectImageImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PostingTest {

    /**
     * Rebuilt by open before every test, so no activity state carries over from one test to the
     * next.
     */
    NewPostActivity newPost;

    @Before
    public void open() {
        // Runs FeedsTest's empty step before the activity exists; the checks on "posts" below rely
        // on the state it leaves.
        new FeedsTest().empty();
        // The "image" extra is the path saveTempBitmap returns; the picture's content is never
        // checked, only that a file is written and copied.
        String image = SelectImageImpl.saveTempBitmap(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPostActivity.class).putExtra("image", image);
        // setup() takes the activity through create, start and resume, so its buttons can be
        // clicked at once.
        newPost = Robolectric.buildActivity(NewPostActivity.class, intent).setup().get();
    }

    /**
     * Each call builds a new, resumed ProfileActivity; sign-in state reaches newPost through
     * FirebaseAuth and stored preferences, not through this object.
     */
    ProfileActivity profile() {
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    @Test
    public void postingWithoutAUserSaysPleaseLogin() {
        // With nobody signed in, submit must only show the toast: the activity stays open and
        // nothing appears under "posts".
        newPost.findViewById(R.id.new_post_submit).performClick();
        settle();
        assertEquals("Please login.", ShadowToast.getTextOfLatestToast());
        assertFalse(newPost.isFinishing());
        assertFalse(read("posts").exists());
    }

    @Test
    public void postIsWrittenAndLandsInTheOwnPostsFeed() throws Exception {
        ProfileActivity profile = profile();
        ((EditText) profile.findViewById(R.id.profile_name_field)).setText("Ann");
        profile.findViewById(R.id.sign_in_btn).performClick();

        ((EditText) newPost.findViewById(R.id.new_post_text)).setText("My cat");
        newPost.findViewById(R.id.new_post_submit).performClick();
        // Flushes the pending fragment commit so the dialog tagged "tagDialogFragment" can be
        // looked up synchronously.
        newPost.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(newPost.getSupportFragmentManager().findFragmentByTag("tagDialogFragment"));
        // Polls at most 100 times with 20 ms sleeps, about two seconds, settling between them, and
        // stops as soon as the activity is finishing.
        for (int i = 0; i < 100 && !newPost.isFinishing(); i++) {
            Thread.sleep(20);
            settle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(newPost).getResultCode());
        // Takes the first child under "posts", which the test expects to be the post just written.
        DataSnapshot written = read("posts").getChildren().iterator().next();
        Post post = written.getValue(Post.class);
        assertEquals("My cat", post.text);
        assertEquals("Ann", post.authorName);
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), post.authorId);
        assertTrue(new File(post.image).length() > 0);
        // The stored image path differs from the extra passed in, so the activity keeps its own
        // copy rather than the temporary file.
        assertFalse(post.image.equals(newPost.getIntent().getStringExtra("image")));

        FeedsActivity feeds = FeedsTest.open(FeedsActivity.TYPE_OWN);
        assertEquals(1, FeedsTest.shown(feeds));
        assertEquals("Ann", FeedsTest.text(FeedsTest.item(feeds, 0), R.id.post_author_name));

        // Signed in again under the same name, Ann is the same user: the post is still hers.
        profile.findViewById(R.id.sign_out_btn).performClick();
        // The name field still holds "Ann", so this sign-in uses the same name as before.
        profile.findViewById(R.id.sign_in_btn).performClick();
        assertEquals(1, FeedsTest.shown(FeedsTest.open(FeedsActivity.TYPE_OWN)));
    }

    @Test
    public void profileSignsInAndOutAndTheMenuFollows() {
        ProfileActivity profile = profile();
        TextView name = (TextView) profile.findViewById(R.id.profile_name);
        assertEquals("Not signed in", name.getText().toString());
        ((EditText) profile.findViewById(R.id.profile_name_field)).setText("Ann");
        profile.findViewById(R.id.sign_in_btn).performClick();
        assertEquals("Ann", name.getText().toString());
        // The display name is kept under "displayName" in GameLogic's preferences, and a newly
        // built profile prefills its field from it.
        assertEquals("Ann", new GameLogic(profile).getPreferences().getString("displayName", ""));
        assertEquals("Ann", ((EditText) profile().findViewById(R.id.profile_name_field)).getText().toString());

        FeedsTest.touchMenu(profile, 137);
        // The FeedsActivity intent must carry TYPE_ALL; getIntExtra falls back to 0 if the extra
        // is missing.
        Intent feeds = shadowOf(profile).getNextStartedActivity();
        assertEquals(FeedsActivity.class.getName(), feeds.getComponent().getClassName());
        assertEquals(FeedsActivity.TYPE_ALL, feeds.getIntExtra("type", 0));

        profile.findViewById(R.id.sign_out_btn).performClick();
        assertEquals("Not signed in", name.getText().toString());
        // After sign-out, the same touchMenu helper with another position must end in the login
        // toast.
        FeedsTest.touchMenu(profile, 235);
        assertEquals("Please login.", ShadowToast.getTextOfLatestToast());
    }
}
