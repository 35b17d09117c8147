/*
 * Binds a list of BgList items to a RecyclerView and loads each item's image id into the row's
 * ImageView with Glide, showing a loading placeholder until the image arrives. Tapping a row
 * reports that image id to the BgItemClickListener given at construction. A tap on the same
 * position as the last reported tap is ignored, so the listener hears only when the choice
 * changes. The list passed to the constructor is kept by reference, and both the item count and
 * binding read it.
 */
package com.quabelio.kidsabclearning.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quabelio.kidsabclearning.R;
import com.quabelio.kidsabclearning.other.BgItemClickListener;

import java.util.ArrayList;

public class BgListAdapter2 extends RecyclerView.Adapter<BgListAdapter2.MyViewHolder> {

    private BgItemClickListener frameItemClickListener;
    /**
     * The last tapped position of this adapter; each editor has its own.
     */
    private int lastPosition = -1;
    private ArrayList<BgList> arrayList = new ArrayList<>();
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv;

        public MyViewHolder(final View view) {
            super(view);
            iv = view.findViewById(R.id.iv);
        }
    }

    public BgListAdapter2(ArrayList<BgList> arrayList, BgItemClickListener frameItemClickListener, Activity activity) {
        this.arrayList = arrayList;
        this.frameItemClickListener = frameItemClickListener;
        this.context = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bg_list_row, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {
        final BgList frameList = arrayList.get(position);
        Glide.with(context)
                .load(frameList.getImg_id())
                .placeholder(R.mipmap.loading)
                .into(myViewHolder.iv);
        myViewHolder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at bind time. With lastPosition 3, a
                // second tap on row 3 does nothing, while a tap on row 5 reports row 5's image id
                // and then stores 5.
                if (lastPosition != myViewHolder.getAdapterPosition()) {
                    frameItemClickListener.onBgItemClick(frameList.getImg_id());
                    lastPosition = myViewHolder.getAdapterPosition();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


}
