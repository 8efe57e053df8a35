/*
 * Loads images into ImageViews through Glide, from a URL string or a local file, as a drawable or
 * as a Bitmap. Loads use center crop, high priority and a placeholder drawable, by default
 * place_holder_shape, that also serves as the error image. Each loading method returns without
 * loading when its Context or Activity is null, when a given Activity is finishing, or when a
 * required view or size is missing. Each also swaps an empty source, and for most a null one, for
 * a fixed fallback string. Drawable loads report start and completion through
 * IImageLoadingCallback. Bitmap loads go to a SimpleTarget that sets the bitmap on the view by
 * hand and reports through IBitmapImageLoadingCallback.
 */
package com.galtarel.shamir.utils.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.IBitmapImageLoadingCallback;
import com.galtarel.shamir.ui.interfaces.IImageLoadingCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;

import java.io.File;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;
import static com.galtarel.shamir.utils.constants.Constants.PLACE_HOLDER_EDIT_PROFILE;
import static com.galtarel.shamir.utils.constants.Constants.PLACE_HOLDER_NONE;

public class GlideHelper {

    /**
     * Width and height must be positive, because override makes Glide decode at exactly that pixel
     * size; otherwise nothing is loaded and the view keeps its current content.
     */
    public static void loadImageResizedCenterCropWithGlide(Context context, ImageView imageView, final String url, final int width, final int height) {
        if (context == null || imageView == null || width <= 0 || height <= 0) {
            return;
        }

        // A null or empty url is replaced by a fixed string, so Glide still gets a model and the
        // error drawable covers the failed load.
        String safeUrl = (url != null && !url.isEmpty()) ? url : "wrongUrl";
         RequestOptions requestOptions = new RequestOptions().centerCrop().dontAnimate().override(width, height).placeholder(R.drawable.place_holder_shape).error(R.drawable.place_holder_shape).priority(Priority.HIGH);

        Glide.with(context).load(safeUrl).apply(requestOptions).into(imageView);
    }

    public static void loadImageFileCenterCropWithGlide(Context context, ImageView imageView, @NonNull String filePath) {
        if (context == null || imageView == null) {
            return;
        }

        String safeUrl = (!filePath.isEmpty()) ? filePath : "wrongUrl";

        RequestOptions requestOptions = new RequestOptions().dontAnimate().centerCrop().placeholder(R.drawable.place_holder_shape).error(R.drawable.place_holder_shape).priority(Priority.HIGH);

        // An empty path becomes a File with a relative fallback name, and the error drawable
        // covers the failed load.
        Glide.with(context).load(new File(safeUrl)).apply(requestOptions).into(imageView);
    }



    /**
     * The three shorter overloads fill in 0 (PLACE_HOLDER_NONE) and a null callback where omitted,
     * and all end in the five-argument version.
     */
    public static void loadImageCenterCropWithGlide(Activity activity, ImageView imageView, String url, int placeholder) {
        loadImageCenterCropWithGlide(activity, imageView, url, placeholder, null);
    }

    public static void loadImageCenterCropWithGlide(Activity activity, ImageView imageView, String url) {
        loadImageCenterCropWithGlide(activity, imageView, url, 0, null);
    }

    public static void loadImageCenterCropWithGlide(Activity activity, ImageView imageView, final String url, IImageLoadingCallback callback) {
        loadImageCenterCropWithGlide(activity, imageView, url, 0, callback);
    }

    public static void loadImageCenterCropWithGlide(Activity activity, ImageView imageView, final String url, int placeholder, final IImageLoadingCallback callback) {
        if (activity == null || activity.isFinishing() || imageView == null) {
            return;
        }

        String safeUrl = (url != null && !url.isEmpty()) ? url : "wrongUrl";
        // 0 and 1 both map to the default placeholder. Any other value must be a valid drawable
        // resource id, and it is used for both the placeholder and the error image.
        if (placeholder == PLACE_HOLDER_NONE || placeholder == PLACE_HOLDER_EDIT_PROFILE) {
            placeholder = R.drawable.place_holder_shape;
        }
        // onStartLoading fires synchronously, before the request is queued. onLoadingComplete
        // follows once, on either success or failure of the main request, so the callback cannot
        // tell the two apart.
        if (callback != null) {
            callback.onStartLoading();
        }

        RequestListener<Drawable> listener = new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onLoadingComplete();
                }

                // Returning false lets Glide continue and show the error drawable itself; true
                // would mean the listener had handled the failure.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.onLoadingComplete();
                }
                return false;
            }
        };

        int finalPlaceholder = placeholder;
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .centerCrop()
                .placeholder(finalPlaceholder)
                .error(finalPlaceholder)
                .priority(Priority.HIGH);

        // The thumbnail is a second request for the same URL. The listener is attached only to the
        // main request, so thumbnail results do not reach the callback.
        Glide.with(activity)
                .load(safeUrl)
                .thumbnail(Glide.with(activity).load(safeUrl))
                .apply(options)
                .listener(listener)
                .load(safeUrl)
                .into(imageView);
    }

    /**
     * radius and margin go to RoundedCornersTransformation in pixels, for all four corners; width
     * and height must be positive for override.
     */
    public static void loadRoundedImageCenterCropWithGlide(Activity activity, ImageView imageView, String url, int placeHolder, int width, int height, int radius, int margin) {
        if (activity == null || activity.isFinishing() || imageView == null || width <=0 || height <=0) {
            return;
        }

        String safeUrl = (url != null && !url.isEmpty()) ? url : "wrongUrl";

        if (placeHolder == PLACE_HOLDER_NONE || placeHolder == PLACE_HOLDER_EDIT_PROFILE) {
            placeHolder = R.drawable.place_holder_shape;
        }

        int finalPlaceholder = placeHolder;

        RequestOptions requestOptions = new RequestOptions()
                .dontAnimate()
                .centerCrop()
                .placeholder(finalPlaceholder)
                .error(finalPlaceholder)
                .override(width, height)
                .priority(Priority.HIGH);

        Glide.with(activity)
                .load(safeUrl)
                .apply(requestOptions)
                .apply(bitmapTransform(new RoundedCornersTransformation(radius, margin, RoundedCornersTransformation.CornerType.ALL)))
                .into(imageView);
    }

    // Does nothing; kept for existing callers
    public static void loadRoundedImageBitmapCenterCropWithGlide(Activity activity, ImageView imageView, String url, IBitmapImageLoadingCallback callback) {
    }

    /**
     * Unlike most other methods here, a null imageView is allowed, so the call can serve as a
     * bitmap fetch that only reports to the callback.
     */
    public static void loadImageBitmapCenterCropWithGlide(Activity activity, final ImageView imageView, final String url, final IBitmapImageLoadingCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        String safeUrl = (url != null && !url.isEmpty()) ? url : "wrongUrl";

        if (imageView != null) {
            // The placeholder is set by hand because the result goes to a SimpleTarget, whose
            // default callbacks ignore the placeholder and error drawables in the options. This
            // also clears any earlier image at once.
            imageView.setImageResource(R.drawable.place_holder_shape);
        }

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.place_holder_shape)
                .error(R.drawable.place_holder_shape)
                .priority(Priority.HIGH);

        Glide.with(activity)
                .asBitmap()
                .apply(requestOptions)
                .load(safeUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // A failure reaches the caller only here, through onLoadingFailed; the
                        // view keeps the placeholder set above.
                        if (callback != null) {
                            callback.onLoadingFailed();
                        }
                        Logger.Log("");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Logger.Log("");
                        // Returning false lets the target's onResourceReady below run and deliver
                        // the bitmap.
                        return false;
                    }
                }).into(new SimpleTarget<Bitmap>() {
            // A no-argument SimpleTarget asks for the source's original size. The bitmap is placed
            // on the view by hand and then passed to the callback.
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource != null) {
                    if (imageView != null) {
                        imageView.setImageBitmap(resource);
                    }
                }

                if (callback != null) {
                    callback.onLoadingComplete(resource);
                }
            }
        });
    }

    /**
     * Reports success only: there is no failure listener, so on a failed load the callback is
     * never called and the view keeps whatever it showed before.
     */
    public static void loadBitmapImageFileCenterCropWithGlide(Activity activity, final ImageView imageView, final String imagePath, final IBitmapImageLoadingCallback callback) {
        if (activity == null || activity.isFinishing() || imageView == null) {
            return;
        }

        // When GeneralMethods.isValidString rejects the path, the fixed fallback name is used
        // instead.
        String safeImagePath = (GeneralMethods.isValidString(imagePath)) ? imagePath : "wrongUrl";

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.place_holder_shape)
                .error(R.drawable.place_holder_shape)
                .dontAnimate()
                .priority(Priority.HIGH);

        Glide.with(activity)
                .asBitmap()
                .apply(requestOptions).load(new File(safeImagePath)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource != null) {
                    imageView.setImageBitmap(resource);
                }

                if (callback != null) {
                    callback.onLoadingComplete(resource);
                }
            }
        });

    }

    public static void loadRoundedBitmapImageFileCenterCropWithGlide(Activity activity, final ImageView imageView, String imagePath, final IBitmapImageLoadingCallback callback) {
        if (activity == null || activity.isFinishing() || imageView == null) {
            return;
        }

        String safeImagePath = (GeneralMethods.isValidString(imagePath)) ? imagePath : "wrongUrl";

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.place_holder_shape)
                .error(R.drawable.place_holder_shape)
                .dontAnimate()
                .priority(Priority.HIGH);

        // getDimensionPixelOffset converts the dimension to whole pixels by truncation, so 7dp at
        // density 2.5 gives 17.
        int radius = activity.getResources().getDimensionPixelOffset(R.dimen.glide_rounded_radius);

        Glide.with(activity)
                .asBitmap()
                .apply(requestOptions)
                .apply(bitmapTransform(new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL)))
                .load(new File(safeImagePath)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource != null) {
                    imageView.setImageBitmap(resource);
                }

                if (callback != null) {
                    callback.onLoadingComplete(resource);
                }
            }
        });

    }

    /**
     * Sets both layout dimensions to width, so 320 gives a 320 by 320 view, and requestLayout then
     * schedules a new measure and layout pass. getLayoutParams must not return null, so the view
     * needs layout params before this is called.
     */
    public static void setSquareImageViewAfterMeasure(@NonNull ImageView imageView, int width) {
        imageView.getLayoutParams().height = width;
        imageView.getLayoutParams().width = width;
        imageView.requestLayout();
    }
}
