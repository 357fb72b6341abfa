/*
 * Shows one image, titled with the showLoan extra. initData downloads the imageUrl extra on a
 * background thread and hands the decoded bitmap to the UI thread.
 */
package com.wx.credit.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.wx.credit.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShowImageActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_show_image);
        setTitleName(getIntent().getStringExtra("showLoan"));
    }

    @Override
    public void initData() {
        final String imageUrl = getIntent().getStringExtra("imageUrl");
        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // The network is used off the main thread; any failure, including a malformed URL, is only
        // printed and the view stays empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                    try (InputStream in = conn.getInputStream()) {
                        // decodeStream returns null for data that is not an image, which leaves
                        // the view blank.
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // Views may only be changed on the UI thread, so the bitmap is posted back
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    } finally {
                        // Runs after the stream is closed, whether decoding succeeded or not.
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
