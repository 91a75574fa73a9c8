/*
 * Supplies list rows, each made of an image loaded with Glide and a caption. The row count follows
 * the images array given to the superclass, and names are matched to rows by position.
 */
package com.velvato.trace.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class ImageArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] images;
    private final String[] names;
    public ImageArrayAdapter(Context context, String[] images, String[] name) {
        super(context, R.layout.list_single, images);
        this.context = context;
        this.images = images;
        this.names = name;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_single, parent, false);
        ImageView postPicture = (ImageView) rowView
                .findViewById(R.id.contact_img);
        TextView postCaption = (TextView) rowView.findViewById(R.id.txt);

        // The two arrays are bounds-checked separately, so a shorter names array leaves later
        // captions as the layout defines them.
        if(position<images.length) {
            // Glide loads the image asynchronously into the view, tied to the adapter's context.
            Glide.with(getContext())
                    .load(images[position])
                    .into(postPicture);
            postPicture.setTag(images[position]);
        }

        if(position<names.length) {
            postCaption.setText(names[position]);
        }


        return rowView;
    }
}
