/*
 * Relative layout that inflates an image view with a hidden progress bar and sizes the image from
 * XML attributes. Only the two-argument constructor reads the height, width and drawable
 * attributes. Every constructor then calls init, which applies whatever was read, so attribute
 * parsing has to finish before init runs.
 */
package com.dorravex.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nortevia.dorravex.R;

public class DownloadableView extends RelativeLayout {

    private ImageView imgView;
    private ProgressBar progress;
    /**
     * Sizes in pixels from the styleable dimensions, with the getDimension result truncated to
     * int; they stay 0 when not read.
     */
    private int imgHeight, imgWidth;
    private Drawable imgRes;

    public DownloadableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DownloadableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DownloadableView);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            // styleable indices: 0 = height, 1 = image drawable, 2 = width
            switch (attr) {
                case 0:
                    imgHeight = (int) a.getDimension(attr, 0);
                    break;
                case 2:
                    imgWidth = (int) a.getDimension(attr, 0);
                    break;
                case 1:
                    imgRes = a.getDrawable(attr);
                    break;
            }
        }
        // recycle returns the TypedArray to the system pool, so it must come after the last read.
        a.recycle();
        init();
    }

    public DownloadableView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_downloadable, this);

        imgView = (ImageView) findViewById(R.id.imgView);
        progress = (ProgressBar) findViewById(R.id.progress);

        // Runs after the constructor's parsing, so imgRes may be null, which leaves the image
        // empty.
        imgView.setImageDrawable(imgRes);
        progress.setVisibility(View.GONE);

        // The cast requires the image's layout params to be RelativeLayout params. Width and
        // height are then set to the parsed pixel sizes, so a width of 48 and a height of 32 give
        // a 48 by 32 image.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        layoutParams.width = imgWidth;
        layoutParams.height = imgHeight;
        imgView.setLayoutParams(layoutParams);
    }

    public ImageView getImgView() {
        return imgView;
    }

    public void setImgView(ImageView imgView) {
        this.imgView = imgView;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public void setProgress(ProgressBar progress) {
        this.progress = progress;
    }
}
