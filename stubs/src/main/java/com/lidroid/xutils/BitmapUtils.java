/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils): loads an image from its URL for real
 * (in the background, with the same host setting as HttpUtils) and shows it in the view on the
 * main thread. A failed load leaves the view as it is.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {


    public BitmapUtils(Context context) {
    }

    public <T extends View> void display(final T container, final String uri) {
        HttpUtils.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtils.resolve(uri)).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    byte[] bytes = HttpUtils.readAll(conn.getInputStream());
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null && container instanceof ImageView) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) container).setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception ignored) {
                    // nothing shown, as with a broken link
                }
            }
        });
    }
}
