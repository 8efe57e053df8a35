package com.lorvivel.dashboard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorvivel.api.VolleyManager;

/**
 * A round image that can load its picture from a URL through the SDK's shared image loader.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    private ImageLoader.ImageContainer imageContainer;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image at the URL once it is loaded; a null or empty URL clears the image. A row
     * that is recycled drops the request of its previous URL.
     */
    public void setImageUrl(String url) {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
            return;
        }
        imageContainer = VolleyManager.getInstance(getContext()).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else {
                    setImageDrawable(null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                setImageDrawable(null);
            }
        });
    }
}
