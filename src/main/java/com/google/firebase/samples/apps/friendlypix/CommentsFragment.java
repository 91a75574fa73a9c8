/*
 * Turns a snapshot of a post's comment list into rows of a RecyclerView. CommentsAdapter copies
 * the snapshot's children into a list once, when it is built, and binds each row's author and text
 * into the two views that CommentViewHolder finds in the comment_item layout. The adapter never
 * listens for changes, so a newer snapshot needs a new adapter.
 */
package com.google.firebase.samples.apps.friendlypix;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.velvato.trace.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a post, each stored under comments/&lt;post key&gt; with its author and text.
 */
public class CommentsFragment {

    /**
     * Looks up its two text views once, when the row is inflated, so binding a row does no view
     * searches.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        final TextView authorView;
        final TextView textView;

        CommentViewHolder(View itemView) {
            super(itemView);
            authorView = (TextView) itemView.findViewById(R.id.comment_author);
            textView = (TextView) itemView.findViewById(R.id.comment_text);
        }
    }

    static class CommentsAdapter extends RecyclerView.Adapter<CommentViewHolder> {
        private final List<DataSnapshot> comments = new ArrayList<>();

        CommentsAdapter(DataSnapshot snapshot) {
            // The children keep the snapshot's order, and a later change in the database does not
            // reach this copy.
            for (DataSnapshot comment : snapshot.getChildren()) comments.add(comment);
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {
            holder.authorView.setText(comments.get(position).child("author").getValue(String.class));
            holder.textView.setText(comments.get(position).child("text").getValue(String.class));
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }
}
