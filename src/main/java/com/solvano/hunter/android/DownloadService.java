/*
 * Shows a system notification while an update package downloads from a URL to a local file, then
 * swaps it for a success or failure notification. onStart reads the URL and target path from the
 * intent extras, and only the first start that has both values calls startDownload. startDownload
 * posts an ongoing notification and starts a DownloadHttpThread. The thread streams the response
 * into a temporary file and then renames it over the target. It reports a "state" value of 1 or -1
 * to a main-thread Handler, and it always calls stopSelf when it ends.
 */
package com.solvano.hunter.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.android.solvano.R;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service
{
    //通知id
    private final int NF_ID = 1111;
    //通知管理
    private NotificationManager nm;
    //通知
    private Notification nf;
    //下载url、下载文件名
    private String downloadurl = null;
    /**
     * Final destination path; data is first written to downloadfile + fEnd and only renamed onto
     * this path after the copy finishes.
     */
    private String downloadfile = null;
    //判断是否启动
    private boolean isDownload = false;
    private DownloadHttpThread thread = null;
    /**
     * Notification ID for the success or failure notification, kept apart from NF_ID.
     */
    private int index = 10;

    private boolean flag;
    /**
     * Suffix for the partial file, e.g. target "/sdcard/a.apk" is written as "/sdcard/a.apktmp".
     */
    private String fEnd = "tmp";

    @Override
    public void onCreate()
    {
        nm = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        // The intent can be null when the system restarts the service; without extras, the URL and
        // path from an earlier start are kept.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null)
        {
            downloadurl = extras.getString("durl");
            downloadfile = extras.getString("dfile");
        }
        // isDownload is set here and never cleared in this class, so any later start of the same
        // instance is ignored, even after the thread finishes.
        if (!isDownload && !StringUtils.isEmpty(downloadurl) && !StringUtils.isEmpty(downloadfile))
        {
            isDownload = true;
            startDownload();
        }
    }

    /**
     * The ongoing notification is posted before the worker starts, so the handler's cancel(NF_ID)
     * always has something to remove.
     */
    private void startDownload()
    {
        //创建通知
        nf = new Notification(android.R.drawable.stat_sys_download, "正在下载软件升级包！", System.currentTimeMillis());
        // An ongoing event cannot be swiped away by the user while the download runs.
        nf.flags = Notification.FLAG_ONGOING_EVENT;
        nf.contentView = new RemoteViews(getPackageName(), R.layout.notification);
        nf.contentView.setTextViewText(R.id.title, "正在下载软件升级包！");
        nf.contentView.setImageViewResource(R.id.listicon, android.R.drawable.stat_sys_download);
        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        nf.contentIntent = contentIntent;
        //注冊通知
        nm.notify(NF_ID, nf);
        // The handler was created on the main thread, so its handleMessage runs there even though
        // the thread sends the messages; minimum priority keeps the copy loop from competing with
        // the UI.
        thread = new DownloadHttpThread(_handler);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Dispatches on the bundle's "state": 1 is success, -1 is failure, and the initial 0 is never
     * sent. Both result cases first cancel the progress and any previous result notification.
     */
    private Handler _handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int state = msg.getData().getInt("state");
            switch (state)
            {
                //下载成功
                case 1:
                    nm.cancel(NF_ID);
                    nm.cancel(index);
                    Notification tempnf1 = new Notification(android.R.drawable.stat_sys_download_done, "软件升级包下载完成，点击进行安装！", System.currentTimeMillis());
                    // Auto-cancel removes the notification when tapped; DEFAULT_ALL adds the
                    // default sound, vibration and lights.
                    tempnf1.flags = Notification.FLAG_AUTO_CANCEL;
                    tempnf1.defaults = Notification.DEFAULT_ALL;
                    // Tapping opens the downloaded file with the package-archive MIME type, which
                    // hands the APK to the system installer.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(downloadfile)), "application/vnd.android.package-archive");
                    PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this, 0, intent, 0);
                    tempnf1.setLatestEventInfo(DownloadService.this, "软件升级包下载完成，点击进行安装！", "软件升级包下载完成，点击进行安装！", contentIntent);
                    nm.notify(index, tempnf1);
                    break;
                //下载失败
                case -1:
                {
                    nm.cancel(NF_ID);
                    nm.cancel(index);
                    Notification tempnf = new Notification(android.R.drawable.stat_sys_download_done, "软件升级包下载失败！", System.currentTimeMillis());
                    tempnf.flags = Notification.FLAG_AUTO_CANCEL;
                    tempnf.defaults = Notification.DEFAULT_ALL;
                    // The failure notification gets an empty intent, so tapping it only dismisses
                    // it.
                    Intent tintent = new Intent();
                    PendingIntent tcontentIntent = PendingIntent.getActivity(DownloadService.this, 0, tintent, 0);
                    tempnf.setLatestEventInfo(DownloadService.this, "软件升级包下载失败！", "软件升级包下载失败！", tcontentIntent);
                    nm.notify(index, tempnf);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        // Only the ongoing notification is removed here; a result notification under index stays
        // for the user.
        if (isDownload)
        {
            nm.cancel(NF_ID);
            thread = null;
        }
        super.onDestroy();
    }

    /**
     * Worker that performs the HTTP download and reports the outcome through mHandler as a Message
     * whose data holds "state".
     */
    class DownloadHttpThread extends Thread
    {
        private Handler mHandler;

        public DownloadHttpThread(Handler handler)
        {
            this.mHandler = handler;
        }

        public void run()
        {
            URL sourceUrl;
            Bundle data = new Bundle();
            data.putInt("state", 0);
            try
            {
                sourceUrl = new URL(downloadurl);
                HttpURLConnection conn = (HttpURLConnection)sourceUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                // Both 200 OK and 206 Partial Content are treated as success; any other status is
                // reported as state -1 without touching files.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == 206)
                {
                    // append=false truncates any partial file left by an earlier attempt.
                    FileOutputStream fos = new FileOutputStream(downloadfile + fEnd, false);
                    byte buffer[] = new byte[10240];
                    int res = 0;
                    InputStream is = null;
                    try
                    {
                        is = conn.getInputStream();
                        // Copies in 10 KB chunks until read returns -1; a zero-length read writes
                        // nothing and loops again.
                        do
                        {
                            res = is.read(buffer);
                            if (res > 0)
                            {
                                fos.write(buffer, 0, res);
                            }
                        } while (res != -1);
                        fos.flush();
                    }
                    finally
                    {
                        // Streams are closed and the connection dropped even when the copy throws;
                        // that exception then reaches the outer catch and becomes state -1.
                        fos.close();
                        if (is != null)
                        {
                            is.close();
                        }
                        conn.disconnect();
                    }
                    // The old target is deleted and replaced only after a complete copy, so a
                    // failed download leaves the previous file in place.
                    FileUtils.delFile(downloadfile);
                    FileUtils.renameFile(downloadfile + fEnd, downloadfile);
                    data.putInt("state", 1);
                    Message m = new Message();
                    m.setData(data);
                    mHandler.sendMessage(m);
                    flag = false;
                }
                else
                {
                    data.putInt("state", -1);
                    Message m = new Message();
                    m.setData(data);
                    mHandler.sendMessage(m);
                }
            }
            catch (Exception e)
            {
                // Any exception, such as a malformed URL or an I/O error, is logged and reported
                // as failure.
                e.printStackTrace();
                data.putInt("state", -1);
                Message m = new Message();
                m.setData(data);
                mHandler.sendMessage(m);
            }
            finally
            {
                // The service stops itself after success, failure or an exception, which runs
                // onDestroy and clears the ongoing notification.
                DownloadService.this.stopSelf();
            }
        }
    }
}
