/*
 * Shows the posts under posts as a RecyclerView list, newest first, and keeps each visible row
 * live. One listener on posts refills the list and rebinds every row. For each row, bind attaches
 * a listener on that post and one on its likes, and detach removes them when the row is rebound,
 * recycled or the screen is destroyed. Each bind makes a PostActions, which tracks the user's like
 * and acts on the post key it was made with. At each bind, type decides whether rows the signed-in
 * user does not own are hidden.
 */
package com.google.firebase.samples.apps.friendlypix;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velvato.trace.android.ErrorUtil;
import com.velvato.trace.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery of posts, newest first: everyone's (type 1001, also when no type is given) or only
 * the signed-in user's own (type 1002, the others hidden).
 */
public class FeedsActivity extends BaseActivity {

    static final int TYPE_ALL = 1001;
    static final int TYPE_OWN = 1002;

    /**
     * Read from the intent in onCreate; switchType changes it later and rebinds all rows so the
     * hiding follows.
     */
    private int type = TYPE_ALL;
    /**
     * Newest post at index 0; the list is rebuilt in full at every change under posts.
     */
    private final List<DataSnapshot> posts = new ArrayList<>();
    private final DatabaseReference postsRef = FirebaseDatabase.getInstance().getReference("posts");
    private final DatabaseReference likesRef = FirebaseDatabase.getInstance().getReference("likes");
    private final DatabaseReference commentsRef = FirebaseDatabase.getInstance().getReference("comments");
    private ValueEventListener postsListener;
    private RecyclerView.Adapter<PostViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds);
        type = getIntent().getIntExtra("type", TYPE_ALL);
        MenuHelper.registerMenu(this, findViewById(R.id.menu));

        adapter = new RecyclerView.Adapter<PostViewHolder>() {
            @Override
            public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item, parent, false));
            }

            @Override
            public void onBindViewHolder(PostViewHolder holder, int position) {
                bind(holder, posts.get(position));
            }

            @Override
            public void onViewRecycled(PostViewHolder holder) {
                // Removes the recycled row's database listeners, so a row that has left the screen
                // stops receiving updates.
                detach(holder);
            }

            @Override
            public int getItemCount() {
                return posts.size();
            }
        };
        RecyclerView list = (RecyclerView) findViewById(R.id.feed_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        showWaitDialog(true);
        postsListener = postsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                showWaitDialog(false);
                posts.clear();
                // Keys sort in the order the posts were made, so each goes in front.
                for (DataSnapshot post : snapshot.getChildren()) posts.add(0, post);
                // Rebinds every row, so each row's per-post listeners are swapped through bind and
                // detach.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Back on the screen, every item is bound again for whoever is signed in now.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        postsRef.removeEventListener(postsListener);
        // Recycles every item, which detaches its listeners.
        ((RecyclerView) findViewById(R.id.feed_list)).setAdapter(null);
        super.onDestroy();
    }

    public void switchType(int type) {
        this.type = type;
        adapter.notifyDataSetChanged();
    }

    /**
     * The signed-in user, or null when nobody is or the user is anonymous.
     */
    static FirebaseUser signedIn() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // An anonymous user counts as nobody, so such a user can neither like nor post and owns no
        // post.
        return user == null || user.isAnonymous() ? null : user;
    }

    private static boolean isOwn(Post post) {
        FirebaseUser user = signedIn();
        // False when nobody is signed in, so then every post is hidden in the own-posts feed.
        return user != null && user.getUid().equals(post.authorId);
    }

    /**
     * Detaches the listeners of the post the holder showed before, then shows this one and listens
     * to it and to its likes. Hiding is done here, while RecyclerView still converts the layout
     * params that hidePrivate sets.
     */
    void bind(final PostViewHolder holder, DataSnapshot snapshot) {
        // Must run before the new listeners are attached, since detach reads mPostKey, which is
        // overwritten just below.
        detach(holder);
        Post post = snapshot.getValue(Post.class);
        // Undoes the hiding left by an earlier bind before deciding again; without it a reused row
        // could stay hidden.
        holder.resetOriginalLayoutParams();
        if (type == TYPE_OWN && !isOwn(post)) holder.hidePrivate();
        show(holder, post);
        // Drops any comment list left from the previous post shown in this row.
        holder.setCommentAdapter(null, this);

        holder.mPostKey = snapshot.getKey();
        holder.mPostRef = postsRef.child(holder.mPostKey);
        holder.mPostListener = holder.mPostRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A deleted post arrives as a snapshot that does not exist, and getValue would
                // give a null post that show cannot take.
                if (snapshot.exists()) show(holder, snapshot.getValue(Post.class));
            }
        });
        PostActions actions = new PostActions(holder);
        holder.setPostClickListener(actions);
        // The same PostActions receives the likes, so its liked flag is what toggleLike reads.
        holder.mLikeListener = likesRef.child(holder.mPostKey).addValueEventListener(actions);
    }

    private void detach(PostViewHolder holder) {
        // mPostRef is null for a fresh holder or one already detached, so a second call in a row
        // does nothing.
        if (holder.mPostRef != null) {
            holder.mPostRef.removeEventListener(holder.mPostListener);
            likesRef.child(holder.mPostKey).removeEventListener(holder.mLikeListener);
            holder.mPostRef = null;
        }
    }

    private void show(PostViewHolder holder, Post post) {
        holder.setPhoto(post.image);
        holder.setIcon(post.authorIcon, post.authorId);
        holder.setAuthor(post.authorName, post.authorId);
        holder.setText(post.text);
        // Computed against the current time each time the row is shown, so the text does not
        // advance on its own.
        holder.setTimestamp(DateUtils.getRelativeTimeSpanString(post.timestamp).toString());
        holder.enableDelete(isOwn(post));
    }

    /**
     * The likes of one post, shown as count and icon, and what its icons do.
     */
    private class PostActions implements PostViewHolder.PostClickListener, ValueEventListener {
        private final PostViewHolder holder;
        /**
         * Fixed at creation, so a later request still targets this post even after the holder
         * shows another one.
         */
        private final String key;
        /**
         * Whether the signed-in user has liked the post, as of the last likes snapshot; false
         * until the first one arrives.
         */
        private boolean liked;

        PostActions(PostViewHolder holder) {
            this.holder = holder;
            this.key = holder.mPostKey;
        }

        @Override
        public void onDataChange(DataSnapshot likes) {
            FirebaseUser user = signedIn();
            // Each like is a child named by a user id under likes/<key>; for example, two such
            // children give a count of 2.
            liked = user != null && likes.hasChild(user.getUid());
            holder.setNumLikes(likes.getChildrenCount());
            holder.setLikeStatus(liked ? PostViewHolder.LikeStatus.LIKED : PostViewHolder.LikeStatus.NOT_LIKED, FeedsActivity.this);
        }

        @Override
        public void toggleLike() {
            FirebaseUser user = signedIn();
            if (user == null) {
                ErrorUtil.showError(FeedsActivity.this, "Please login.");
                return;
            }
            DatabaseReference like = likesRef.child(key).child(user.getUid());
            // Nothing is changed locally: the write to likes/<key> fires onDataChange, which
            // updates the count, the icon and liked.
            if (liked)
                like.removeValue();
            else
                like.setValue(true);
        }

        @Override
        public void showComments() {
            commentsRef.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot comments) {
                    // The read is asynchronous; if the row was rebound to another post meanwhile,
                    // these comments are dropped.
                    if (key.equals(holder.mPostKey))
                        holder.setCommentAdapter(new CommentsFragment.CommentsAdapter(comments), FeedsActivity.this);
                }
            });
        }

        @Override
        public void deletePost() {
            // The three paths are removed separately; the posts listener then rebuilds the list
            // without this post.
            postsRef.child(key).removeValue();
            likesRef.child(key).removeValue();
            commentsRef.child(key).removeValue();
        }
    }
}
