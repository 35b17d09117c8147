/*
 * Receives the drawable resource id of the background the user tapped.
 */
package com.quabelio.kidsabclearning.other;

public interface BgItemClickListener {
    /**
     * imgId is the drawable resource id of the tapped background.
     */
    void onBgItemClick(int imgId);
}
