/*
 * Turns an image Uri into a file path: a file Uri gives its own path, and any other Uri is looked
 * up in the content resolver's DATA column.
 */
package com.wx.credit.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {
    /**
     * 由图片的Uri取得文件路径
     */
    public static String getFilePathByFileUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // The result stays null when the provider returns no cursor or no row, and
        // getColumnIndexOrThrow throws if the DATA column is absent.
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            c.close();
        }
        return path;
    }
}
