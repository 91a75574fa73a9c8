/*
 * Binds one post row of a RecyclerView. The constructor finds the row's views, sizes the photo
 * from the screen height and wires the comment, like and delete icons to a PostClickListener that
 * is supplied later through setPostClickListener. The adapter then fills the row through the
 * setters, which load images with GlideUtil and format the text and like count. It may also
 * collapse the row with hidePrivate until resetOriginalLayoutParams restores it. The public
 * reference, key and listener fields are only held here for the caller to manage.
 */
package com.google.firebase.samples.apps.friendlypix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.velvato.trace.android.R;

/**
 * View Holder for a {@link Post} RecyclerView list item.
 */
public class PostViewHolder extends RecyclerView.ViewHolder {
	private static final String TAG = "catched_PostViewHolder";
    private static final int POST_TEXT_MAX_LINES = 6;

    /**
     * Saved by hidePrivate and cleared by resetOriginalLayoutParams, so it is non-null only while
     * the row is collapsed.
     */
    ViewGroup.LayoutParams mOrigLayoutParams;


    private final View mView;

    private TextView mAuthorView;

    private ImageView mIconView;

    private ImageView mPhotoView;

    private TextView mPostTextView;

    private TextView mTimestampView;

    private TextView mNumLikesView;

    /**
     * Null until setPostClickListener is called; comment and like taps are ignored while it is
     * null.
     */
    private PostClickListener mListener;

    private final ImageView mLikeIcon;

    private final ImageView mDeleteIcon;

    /**
     * Set and used by the code that binds the row; this class only holds them alongside the row.
     */
    public DatabaseReference mPostRef;
    public String mPostKey;
    public ValueEventListener mLikeListener;
    public ValueEventListener mPostListener;

    RecyclerView mCommentsView;

    public enum LikeStatus {
        LIKED,
        NOT_LIKED
    }

    public interface PostClickListener {
        void showComments();

        void toggleLike();

        void deletePost();
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
     * delete is disabled.
     */
    public void enableDelete(boolean b) {
        if (b) {
            mDeleteIcon.setVisibility(View.VISIBLE);
        } else {
            mDeleteIcon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * A new vertical LinearLayoutManager is installed on each call, along with the adapter.
     */
    public void setCommentAdapter(RecyclerView.Adapter<CommentsFragment.CommentViewHolder> adapter, Activity activity) {
        mCommentsView.setLayoutManager(new LinearLayoutManager(activity));
        mCommentsView.setAdapter(adapter);
    }

    public PostViewHolder(View itemView) {
        super(itemView);

        mView = itemView;
        mPhotoView = (ImageView) itemView.findViewById(R.id.post_photo);

        // Runs right after mPhotoView is found, because setPhotoHeight reads its context and
        // layout params.
        setPhotoHeight();

        mIconView = (ImageView) mView.findViewById(R.id.post_author_icon);
        mAuthorView = (TextView) mView.findViewById(R.id.post_author_name);
        mPostTextView = (TextView) itemView.findViewById(R.id.post_text);
        mTimestampView = (TextView) itemView.findViewById(R.id.post_timestamp);
        mNumLikesView = (TextView) itemView.findViewById(R.id.post_num_likes);
        mLikeIcon = (ImageView) itemView.findViewById(R.id.post_like_icon);
        mDeleteIcon = (ImageView) itemView.findViewById(R.id.post_delete_button);
        mCommentsView = (RecyclerView) itemView.findViewById(R.id.comment_list);

        
        itemView.findViewById(R.id.post_comment_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                	mListener.showComments();
                }
            }
        });

        mLikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                	mListener.toggleLike();
                }
            }
        });

        mDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the Yes button calls deletePost; No closes the dialog without a callback.
                new AlertDialog.Builder(v.getContext())
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.delete_drawing_confirmation)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mListener.deletePost();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

    }

    /**
     * Converts density-independent pixels to pixels and truncates the result; 200 dp at density 3
     * is 600 pixels.
     */
    private int fromDpToPx(int val) {
        Resources r = mPhotoView.getContext().getResources();
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                val,
                r.getDisplayMetrics()
        );
        return px;
    }

    private void setPhotoHeight() {
        WindowManager wm = (WindowManager) mPhotoView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int minH = fromDpToPx(200);
        int maxH = fromDpToPx(300);
        // Half the screen height in pixels, held between 200 and 300 dp. On a 1920-pixel screen
        // at density 3, 960 is cut to the 300 dp maximum of 900 pixels.
        int newHeight = dm.heightPixels / 2;
        newHeight = Math.min(Math.max(newHeight, minH), maxH);
        // The width keeps an 8:6 ratio to the height using integer arithmetic, so a 900-pixel
        // height gives 1200.
        int newWidth = Math.round(newHeight * 8 / 6);
        mPhotoView.setScaleType(ImageView.ScaleType.FIT_END);
        mPhotoView.getLayoutParams().height = newHeight;
        mPhotoView.setAdjustViewBounds(true);
        mPhotoView.getLayoutParams().width = newWidth;
        // The params are edited in place, so requestLayout is needed for the new size to take
        // effect.
        mPhotoView.requestLayout();
    }

    public void setPhoto(String photoStorageUrl) {
    	GlideUtil.loadImage(photoStorageUrl, mPhotoView);
    }

    public void setIcon(String authorIcon, final String authorId) {
        GlideUtil.loadProfileIcon(authorIcon, mIconView);
    }

    /**
     * Does nothing unless hidePrivate saved params first, and it clears them, so a second call
     * does nothing.
     */
    public void resetOriginalLayoutParams() {
        if (mOrigLayoutParams != null) {
            mView.setLayoutParams(mOrigLayoutParams);
            mView.setVisibility(View.VISIBLE);
            mOrigLayoutParams = null;
        }
    }

    public void hidePrivate() {
        // Each call overwrites the saved params with the current ones, so each call is meant to
        // pair with one resetOriginalLayoutParams.
        mOrigLayoutParams = mView.getLayoutParams();
        // Hide any-user's posts.
        mView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // The 1-pixel height and GONE together collapse the row in the list.
        mView.setVisibility(View.GONE);

    }

    public void setAuthor(String authorName, final String authorId) {
        // Null or empty names fall back to the no-name string resource.
        if ((authorName == null) || authorName.isEmpty()) {
            authorName = mView.getResources().getString(R.string.user_info_no_name);
        }
        mAuthorView.setText(authorName);
        mAuthorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

	private void showUserDetail(final String authorId) {
		Context context = mView.getContext();
		Intent userDetailIntent = new Intent(context, UserDetailActivity.class);
		userDetailIntent.putExtra("user_name", authorId);
		context.startActivity(userDetailIntent);
	}

    /**
     * Null or empty text hides the view. Otherwise the text starts collapsed to six lines, and
     * each bind installs a new tap listener.
     */
    public void setText(final String text) {
        if (text == null || text.isEmpty()) {
            mPostTextView.setVisibility(View.GONE);
        } else {
            mPostTextView.setVisibility(View.VISIBLE);
            mPostTextView.setText(text);
            mPostTextView.setMaxLines(POST_TEXT_MAX_LINES);
            mPostTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle between the collapsed line limit and unlimited.
                    int maxLines = mPostTextView.getMaxLines();
                    // Any limit other than six, including the expanded Integer.MAX_VALUE,
                    // collapses back to six on the next tap.
                    if (maxLines == POST_TEXT_MAX_LINES) {
                        mPostTextView.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        mPostTextView.setMaxLines(POST_TEXT_MAX_LINES);
                    }
                }
            });
        }
    }

    public void setTimestamp(String timestamp) {
        mTimestampView.setText(timestamp);
    }

    public void setNumLikes(long numLikes) {
        // Only exactly 1 is singular: 0 shows "0 likes" and 1 shows "1 like".
        String likesString = numLikes == 1 ? " like" : " likes";
        mNumLikesView.setText(numLikes + likesString);
    }

    public void setPostClickListener(PostClickListener listener) {
        mListener = listener;
    }

    public void setLikeStatus(LikeStatus likeStatus, Context context) {
		// If the drawable fails to load, the error is printed and logged through FirebaseCrash,
		// and the previous icon stays in place.
		try {
			mLikeIcon.setImageDrawable(ContextCompat.getDrawable(context,
					(likeStatus == LikeStatus.LIKED ? R.drawable.heart_full : R.drawable.heart_empty)));
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrash.logcat(android.util.Log.ERROR, TAG, "setLikeStatus " + e.getMessage());
		}
    }


}
