/*
 * Lists the JPEG files in the sketches folder and shows them in a grid of fixed-height thumbnails.
 * Glide loads each file into a recycled ImageView. The list is read once in onCreate, so images
 * saved later appear only when the screen is created again.
 */
package com.quabelio.kidsabclearning;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * My Creations: the images saved in the sketches folder, as thumbnails in a grid.
 */
public class My_Creation_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_creation);

        List<File> images = new ArrayList<>();
        // listFiles returns null when the folder can't be read, so that case leaves the grid
        // empty. The order of the files is whatever the file system returns.
        File[] files = new File(Util.getPictureHome()).listFiles();
        if (files != null) {
            for (File file : files) {
                // The match is case-sensitive, so a name ending in ".JPG" or ".jpeg" is left out.
                if (file.getName().endsWith(".jpg")) {
                    images.add(file);
                }
            }
        }

        GridView grid = findViewById(R.id.grid);
        // Resource id 0 is fine here because getView builds its own views and never inflates a
        // layout.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The grid hands back a thumbnail it built earlier, so a new ImageView is made
                // only when there is nothing to reuse.
                ImageView thumbnail = (ImageView) convertView;
                if (thumbnail == null) {
                    thumbnail = new ImageView(getContext());
                    // Each cell fills its column and is 300 pixels high, with the image cropped to
                    // fill it.
                    thumbnail.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                    thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Glide is tied to the activity, so loads stop with it, and loading into a reused
                // view replaces the load meant for its earlier position.
                Glide.with(My_Creation_Activity.this).load(getItem(position)).into(thumbnail);
                return thumbnail;
            }
        });
    }
}
