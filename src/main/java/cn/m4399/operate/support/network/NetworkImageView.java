/*
 * Extends Volley's network image view with an optional chain of transformations that reshapes each
 * loaded bitmap before it is displayed.
 */
package cn.m4399.operate.support.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.m4399.operate.SdkContext;

public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    public ImageLoader.ImageTransformation[] transformations;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader.ImageTransformation... transformations) {
        super.setImageUrl(url, SdkContext.getNetwork());
        this.transformations = transformations;
    }

    public void setImageUrl(String url, ImageLoader imageLoader, ImageLoader.ImageTransformation... transformations) {
        super.setImageUrl(url, imageLoader);
        this.transformations = transformations;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // With a null bitmap or no chain, the bitmap is shown as given.
        if (bm == null || transformations == null) {
            super.setImageBitmap(bm);
            return;
        }
        // Apply image transformations.
        Drawable drawable = null;
        for (ImageLoader.ImageTransformation transformation : transformations) {
            // Each step gets the previous result only if it is a BitmapDrawable; otherwise it gets
            // a fresh wrapper of the original bitmap. E.g. with [A, B], if A returns a non-bitmap
            // drawable, B starts again from the original and A's output is lost. An empty array,
            // or a null from the last step, falls back to the plain bitmap.
            drawable = transformation.apply(drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable : new BitmapDrawable(bm));
        }
        if (drawable == null) {
            super.setImageBitmap(bm);
        } else {
            super.setImageDrawable(drawable);
        }
    }
}
