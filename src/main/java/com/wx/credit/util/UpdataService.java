package com.wx.credit.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本安装包，完成后提示安装
 */
public class UpdataService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String downloadurl = intent.getStringExtra("downloadurl");
        final File apk = new File(getFilesDir(), "credit-" + intent.getStringExtra("version") + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(downloadurl).openStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (IOException e) {
                    Log.e("下载失败 " + e);
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
