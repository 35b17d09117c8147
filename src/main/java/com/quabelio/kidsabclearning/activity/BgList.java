/*
 * Wraps a single drawable resource id for the background list.
 */
package com.quabelio.kidsabclearning.activity;

/**
 * One background of the editor's list: a drawable resource id.
 */
public class BgList {
    private final int img_id;

    public BgList(int img_id) {
        this.img_id = img_id;
    }

    public int getImg_id() {
        return img_id;
    }
}
