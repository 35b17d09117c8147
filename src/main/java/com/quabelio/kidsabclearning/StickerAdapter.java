/*
 * Adapter that shows one image per entry of the int array data. getView reuses rows through a
 * RecordHolder stored as the view tag and has Picasso load data[position] as a resource id into
 * img_sticker_item. getItem and getItemId return null and 0 for every position.
 */
package com.quabelio.kidsabclearning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class StickerAdapter extends BaseAdapter {
    int[] data;
    Drawable placeholderDrawable;
    private Context context;
    int layoutResourceId;

    public StickerAdapter(Context context, int layoutResourceId, int[] data) {
        this.context = context;
        this.data = data;
        this.layoutResourceId = layoutResourceId;
    }

    public int getCount() {
        return this.data.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        RecordHolder holder;
        if (convertView == null) {
            // The inflater is taken by casting context, so the adapter must be built with an
            // Activity.
            convertView = ((Activity) this.context).getLayoutInflater().inflate(this.layoutResourceId, viewGroup, false);
            holder = new RecordHolder();
            holder.img_sticker_item = convertView.findViewById(R.id.img_sticker_item);
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }

        // Picasso cancels any earlier request for the same ImageView, so a recycled row shows the
        // image for its new position.
        Picasso.with(context)
                .load(this.data[position])
                .noFade()
                .placeholder(this.placeholderDrawable)
                .into(holder.img_sticker_item);


        return convertView;
    }


    static class RecordHolder {
        ImageView img_sticker_item;
    }

}
