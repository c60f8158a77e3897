/*
 * Shared loader that shows the placeholder at once. It then downloads and decodes the image on a
 * TaskControllerImpl background thread and posts the bitmap back to the main thread. The view's
 * tag records the URL last requested for it, and the bitmap is set only if the tag still matches
 * when the result arrives.
 */
package com.cylanex.sdk.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;

import java.io.InputStream;
import java.net.URL;

/**
 * 在后台线程下载图片并显示到ImageView
 */
public class ImageManagerImpl {
    private static final ImageManagerImpl instance = new ImageManagerImpl();

    public static ImageManagerImpl with() {
        return instance;
    }

    public void bind(final ImageView view, final String url, final ImageOptions options) {
        // Resource id 0 means no placeholder, so the view's current image is left as it is.
        if (options != null && options.getPlaceholderResId() != 0) {
            view.setImageResource(options.getPlaceholderResId());
        }
        if (TextHelper.isEmpty(url)) {
            return;
        }
        // 以url为标记，避免复用的View显示先前请求的图片
        view.setTag(url);
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream input = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (Exception e) {
                    LogHelper.d("图片加载失败：" + url);
                }
                final Bitmap result = bitmap;
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && url.equals(view.getTag())) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }
}
