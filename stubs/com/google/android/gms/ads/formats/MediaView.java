// Stand-in for Google Mobile Ads (play-services-ads 19.x): com.google.android.gms.ads.formats.MediaView.
// A plain FrameLayout; the stand-in's ads have no media to show in it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the SDK shows the content.
     */
    public void setMediaContent(MediaContent mediaContent) {
    }
}
