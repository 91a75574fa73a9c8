/*
 * Runs FeedsActivity under Robolectric against the database and checks the list, the own-posts
 * filter, likes, deletion, comments, listener cleanup and the menu strip. Before each test, the
 * posts, likes and comments paths are emptied and the user is signed out. post writes a record
 * under a push key, open builds a screen, and settle idles the main looper for a second, so
 * database callbacks and rebinding have run before the asserts.
 */
package com.google.firebase.samples.apps.friendlypix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velvato.trace.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /**
     * Every database write or screen change is followed by this before results are read, since the
     * asserts rely on the callbacks having run.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Before
    public void empty() {
        for (String path : new String[]{"posts", "likes", "comments"}) db(path).removeValue();
        FirebaseAuth.getInstance().signOut();
        settle();
    }

    /**
     * Returns the push key; a later call gets a key that sorts after it, so that post shows higher
     * in the feed.
     */
    static String post(String authorId, String authorName, String text) {
        Post post = new Post();
        post.authorId = authorId;
        post.authorName = authorName;
        post.text = text;
        post.timestamp = System.currentTimeMillis();
        DatabaseReference ref = db("posts").push();
        ref.setValue(post);
        return ref.getKey();
    }

    /**
     * The snapshot is held in an array because the anonymous listener can only write through an
     * effectively final variable; the result is null if no callback ran during settle.
     */
    static DataSnapshot read(String path) {
        final DataSnapshot[] read = new DataSnapshot[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }
        });
        settle();
        return read[0];
    }

    static FeedsActivity open(Integer type) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FeedsActivity.class);
        if (type != null) intent.putExtra("type", type);
        FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity.class, intent).setup().get();
        settle();
        return feeds;
    }

    static RecyclerView list(Activity feeds) {
        return (RecyclerView) feeds.findViewById(R.id.feed_list);
    }

    static PostViewHolder item(Activity feeds, int position) {
        return (PostViewHolder) list(feeds).findViewHolderForAdapterPosition(position);
    }

    static String text(PostViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Counts attached child views that are visible, so rows hidden by the own-posts filter are
     * left out.
     */
    static int shown(Activity feeds) {
        int shown = 0;
        for (int i = 0; i < list(feeds).getChildCount(); i++) {
            if (list(feeds).getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        }
        return shown;
    }

    static void touchMenu(Activity activity, float y) {
        // Sends a single ACTION_DOWN at x 10 and the given y, in the menu view's coordinates.
        activity.findViewById(R.id.menu).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, y, 0));
    }

    @Test
    public void feedShowsPostsNewestFirstAfterTheWaitDialog() {
        post("a", "Ann", "first");
        post("b", "", "second");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FeedsActivity.class);
        // With create() only, the posts listener has not delivered yet, so the wait dialog must be
        // up.
        FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity.class, intent).create().get();
        assertTrue(feeds.pd.isShowing());
        feeds = open(null);
        assertEquals(2, shown(feeds));
        assertEquals("second", text(item(feeds, 0), R.id.post_text));
        // Post b has an empty author name, which the row shows as "No name".
        assertEquals("No name", text(item(feeds, 0), R.id.post_author_name));
        assertEquals("Ann", text(item(feeds, 1), R.id.post_author_name));
        assertEquals("0 likes", text(item(feeds, 1), R.id.post_num_likes));
        assertFalse(feeds.pd.isShowing());
    }

    @Test
    public void ownPostsTypeHidesTheOthersUntilSwitchedBack() {
        String me = FirebaseAuth.getInstance().signInWithName("Ann").getUid();
        post(me, "Ann", "mine");
        post("b", "Bob", "his");
        // Ann is signed in, so only her post stays visible: 1 of 2.
        FeedsActivity feeds = open(FeedsActivity.TYPE_OWN);
        assertEquals(1, shown(feeds));
        feeds.switchType(FeedsActivity.TYPE_ALL);
        settle();
        assertEquals(2, shown(feeds));
    }

    @Test
    public void likeNeedsALoginAndTogglesCountAndIcon() {
        post("b", "Bob", "his");
        ActivityController<FeedsActivity> screen = Robolectric.buildActivity(FeedsActivity.class).setup();
        settle();
        FeedsActivity feeds = screen.get();
        ImageView like = (ImageView) item(feeds, 0).itemView.findViewById(R.id.post_like_icon);
        // Still signed out, so toggleLike only shows the login error.
        like.performClick();
        assertEquals("Please login.", ShadowToast.getTextOfLatestToast());

        FirebaseAuth.getInstance().signInWithName("Ann");
        // Now signed in as Ann, with liked still false, so this click sets likes/<key>/<Ann's id>
        // to true.
        like.performClick();
        settle();
        assertEquals("1 like", text(item(feeds, 0), R.id.post_num_likes));
        assertEquals(R.drawable.heart_full, shadowOf(like.getDrawable()).getCreatedFromResId());
        // The likes snapshot has set liked to true, so this click removes the like and the count
        // goes back to 0.
        like.performClick();
        settle();
        assertEquals("0 likes", text(item(feeds, 0), R.id.post_num_likes));
        assertEquals(R.drawable.heart_empty, shadowOf(like.getDrawable()).getCreatedFromResId());

        // Back on the feed after another user signed in, the heart is that user's.
        like.performClick();
        settle();
        FirebaseAuth.getInstance().signInWithName("Cy");
        // Ann's like stays stored. The restart cycle calls onRestart, whose rebind makes a new
        // PostActions that reads the likes for Cy.
        screen.pause().stop().restart().start().resume();
        settle();
        like = (ImageView) item(feeds, 0).itemView.findViewById(R.id.post_like_icon);
        assertEquals(R.drawable.heart_empty, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteShowsOnOwnPostsAndRemovesAfterConfirming() {
        String me = FirebaseAuth.getInstance().signInWithName("Ann").getUid();
        post("b", "Bob", "his");
        // Posted after Bob's, so it is at position 0 and Bob's post is at 1.
        String mine = post(me, "Ann", "mine");
        FeedsActivity feeds = open(null);
        // The delete button of another user's post is invisible, not gone.
        assertEquals(View.INVISIBLE, item(feeds, 1).itemView.findViewById(R.id.post_delete_button).getVisibility());
        View delete = item(feeds, 0).itemView.findViewById(R.id.post_delete_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, list(feeds).getAdapter().getItemCount());
        assertEquals("his", text(item(feeds, 0), R.id.post_text));
        assertFalse(read("posts/" + mine).exists());
    }

    @Test
    public void commentIconShowsThePostsComments() {
        String key = post("b", "Bob", "his");
        // Each comment is pushed with only one of the two fields; the test counts rows, not their
        // text.
        db("comments").child(key).push().setValue(java.util.Collections.singletonMap("author", "Ann"));
        db("comments").child(key).push().setValue(java.util.Collections.singletonMap("text", "Nice"));
        FeedsActivity feeds = open(null);
        item(feeds, 0).itemView.findViewById(R.id.post_comment_icon).performClick();
        settle();
        RecyclerView comments = (RecyclerView) item(feeds, 0).itemView.findViewById(R.id.comment_list);
        assertEquals(2, comments.getAdapter().getItemCount());
    }

    @Test
    public void reusedHolderDropsTheListenersOfItsOldPost() {
        String old = post("b", "Bob", "old");
        ActivityController<FeedsActivity> screen = Robolectric.buildActivity(FeedsActivity.class).setup();
        settle();
        FeedsActivity feeds = screen.get();
        PostViewHolder holder = item(feeds, 0);
        // The newer post takes position 0, so the holder that showed "old" is rebound to it.
        post("c", "Cy", "new");
        settle();
        assertEquals("new", text(holder, R.id.post_text));
        // Writes to the old post's likes and text; bind's detach has removed those listeners, so
        // the holder must not change.
        db("likes").child(old).child("x").setValue(true);
        db("posts").child(old).child("text").setValue("changed");
        settle();
        assertEquals("new", text(holder, R.id.post_text));
        assertEquals("0 likes", text(holder, R.id.post_num_likes));

        // Closing the screen detaches the listeners of the items it still shows.
        String key = holder.mPostKey;
        // Destroying runs onDestroy, whose setAdapter(null) recycles the holder and so detaches
        // its listeners.
        screen.pause().stop().destroy();
        // A like on the post the holder still showed; no listener remains to update its count.
        db("likes").child(key).child("x").setValue(true);
        settle();
        assertEquals("0 likes", text(holder, R.id.post_num_likes));
    }

    @Test
    public void menuStripMapsTouchesAtTheBandEdges() {
        // 470 px high: a 40 px header, then bands 97.5 px high centred on 40, 137.5, 235 and 332.5.
        FeedsActivity feeds = open(null);
        // By the bands above, the first band ends at 40 + 48.75 = 88.75, so y 89 falls in the
        // second band, which gives the login error while signed out.
        touchMenu(feeds, 89);
        assertEquals("Please login.", ShadowToast.getTextOfLatestToast());
        // y 88 is still in the first band, which the test expects to finish the activity.
        touchMenu(feeds, 88);
        assertTrue(feeds.isFinishing());

        post("b", "Bob", "his");
        feeds = open(FeedsActivity.TYPE_ALL);
        FirebaseAuth.getInstance().signInWithName("Ann");
        // 187 is past the second band's end at 186.25, so it falls in the third band; that band
        // shows only own posts, and Ann has none, so 0 rows are shown.
        touchMenu(feeds, 187);
        settle();
        assertEquals(0, shown(feeds));
        // 186 falls in the second band, which shows all posts again: Bob's post, so 1 row is
        // shown.
        touchMenu(feeds, 186);
        settle();
        assertEquals(1, shown(feeds));
        // 300 lies in the fourth band, from 283.75 to 381.25, which starts ProfileActivity.
        touchMenu(feeds, 300);
        assertEquals(ProfileActivity.class.getName(), shadowOf(feeds).getNextStartedActivity().getComponent().getClassName());
    }
}
