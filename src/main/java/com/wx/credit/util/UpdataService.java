/*
 * Each start downloads the package from the downloadurl extra on its own thread, then opens the
 * system installer on it. Each thread stops the service with its own startId, so a finished
 * download does not stop the service while a later start is still running.
 */
package com.wx.credit.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
        // E.g. version 2.1 gives files/credit-2.1.apk; a missing extra gives credit-null.apk.
        final File apk = new File(getFilesDir(), "credit-" + intent.getStringExtra("version") + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(downloadurl).openStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // 7.0 起安装程序读不到应用私有目录：交 content:// 地址并授权读取；之前的系统读全局可读的文件
                    apk.setReadable(true, false);
                    // The content URI carries only the file name, which ApkProvider resolves
                    // against the same files directory.
                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Uri.parse("content://" + ApkProvider.AUTHORITY + "/" + apk.getName()) : Uri.fromFile(apk);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    // NEW_TASK is needed because a service has no task of its own to start an
                    // activity in; the grant lets the installer read the content URI.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(install);
                } catch (IOException e) {
                    // A read or write failure is only logged, and no installer is started.
                    Log.e("下载失败 " + e);
                }
                // Runs after success and failure alike; stopSelf with this id stops the service
                // only if no later start has arrived.
                stopSelf(startId);
            }
        }).start();
        // A process killed during a download is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
