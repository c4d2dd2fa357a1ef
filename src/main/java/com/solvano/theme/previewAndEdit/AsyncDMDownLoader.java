/*
 * Downloads a URL into a local file on a background thread, appending to whatever the file already
 * holds, and reports progress to a ProessBarCallback through a Handler. DownLoader stores the url,
 * file and callback and starts the thread. The thread runs getRequest, which sends an HTTP GET,
 * derives the total size from the body length plus the bytes already on disk, and streams the body
 * with copyInputToFile. The thread and the Handler share currentFileSize, totalFileSize and
 * isPause. pauseDownLoad sets isPause, which stops the copy loop and suppresses the final OK
 * message.
 */
package com.solvano.theme.previewAndEdit;

import android.os.Handler;
import android.os.Message;

import com.solvano.hunter.utils.CustomerHttpClient;
import com.solvano.hunter.utils.FileUtils;
import com.solvano.hunter.utils.StringUtils;
import com.solvano.hunter.utils.Utils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class AsyncDMDownLoader {
    HttpClient client;
    String url;
    String dfile;

    ProessBarCallback changeProessBarCallback;

    private final int DOWNLOAD_ERROR = 0;
    private final int DOWNLOAD_WORK = 1;
    private final int DOWNLOAD_OK = 2;

    public String MULTIPART_FORM_DATA = "multipart/form-data";
    HttpGet httpget=null;

    private boolean isPause;
    long currentFileSize = 0;
    long totalFileSize;

    /**
     * The callback runs on the thread whose Looper this Handler was bound to when the downloader
     * was constructed, not on the download thread. The percent is
     * currentFileSize*100/totalFileSize, so 2500 of 10000 bytes gives 25.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (totalFileSize <= 0) // 文件大小未知时
                changeProessBarCallback.changeProessBar(msg.what, 0, 0);
            else
                changeProessBarCallback.changeProessBar(
                        msg.what,
                        (int) (currentFileSize * 100 / totalFileSize),
                        totalFileSize);

        }
    };

    public void DownLoader(String url, final String file,
                           ProessBarCallback back) {
        this.url = url;
        this.dfile = file;
        changeProessBarCallback = back;

        new Thread() {
            @Override
            public void run() {
                // isPause is cleared when the thread starts running, so a pause requested before
                // that point is lost.
                isPause = false;
                // 执行下载过程
                boolean bRet = getRequest();


                // A paused copy still lets getRequest return true, so the isPause check is what
                // keeps DOWNLOAD_OK from being sent after a pause.
                if (bRet)
                {
                    // 下载完成。设置ok标志
                    if (isPause == false)
                        mySendMessage(DOWNLOAD_OK);
                }
                else
                {
                    //下载出错
                    mySendMessage(DOWNLOAD_ERROR);
                }
            }
        }.start();
    }

//常量 - HTTP协议中表示状态成功的值
    public static final int HTTP_STATUS_OK = 200;
    /**
     * Returns true when the file is already complete or when a response with a known, non-zero
     * total arrives, whatever its status. Returns false for an empty url, an unknown (-1) length,
     * a zero total, an aborted request or an exception.
     */
    private boolean getRequest()
    {
        boolean bRet = false;
        if (!StringUtils.isEmpty(url))
        {
            String sURL = null;
            if (httpget != null)
                httpget = null;

            sURL = url;
            StringUtils.str_replace(sURL, "//", "/");

            httpget = new HttpGet(sURL);

            try {
                httpget.addHeader("Accept", "text/html, */*");
                httpget.addHeader("Accept-Encoding", "identity");
                httpget.addHeader("User-Agent", "Mozilla/3.0 (compatible; Indy Library)");

                StatusLine sl;

                //get current size for file;
                currentFileSize =  FileUtils.getFileSize(dfile);
                httpget.addHeader("Range", "" + currentFileSize);

                client = CustomerHttpClient.getHttpClient();
                HttpResponse res = client.execute(httpget);

                // getContentLength returns -1 when the length is unknown, which skips the whole
                // branch and leaves bRet false.
                totalFileSize = res.getEntity().getContentLength();

                if (totalFileSize >= 0)
                {
                    // The body length is treated as the remaining part, so the bytes on disk are
                    // added: 4000 on disk plus a 6000-byte body gives 10000.
                    totalFileSize = totalFileSize + currentFileSize;

                    //文件刚好下载完成
                    if (currentFileSize == totalFileSize && currentFileSize > 0) {
                        // An empty body with bytes already on disk means the file is complete, so
                        // nothing is read.
                        bRet = true;
                    } else if (currentFileSize == totalFileSize
                            && currentFileSize == 0) {
                        // Nothing on disk and nothing to fetch counts as failure.
                        bRet = false;
                    } else {
                        // Only a 200 reply has its body written; any other status also returns
                        // true without touching the file.
                        sl = res.getStatusLine();
                        if (sl.getStatusCode() == HTTP_STATUS_OK)
                        {
                            bRet = true;
                            if (httpget.isAborted())
                                return false;

                            copyInputToFile(res.getEntity().getContent());
                        } else {
                            bRet = true;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bRet;
    }

    //copy 流到指定的文件中
    private void copyInputToFile(InputStream in) {
        // Reads the body in 10 KB chunks. Each chunk is appended to dfile and flushed before its
        // size is added to currentFileSize, so the count never runs ahead of the data on disk.
        byte[] buf = new byte[10240];
        //读取大小
        int size = 0;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            bis = new BufferedInputStream(in);
            fos = new FileOutputStream(dfile, true);
            size = bis.read(buf,0,buf.length);
            while (size != -1) {
                fos.write(buf,0,size);
                fos.flush();
                currentFileSize += size;
                // The pause flag is checked only after a chunk has been written, so a pause never
                // leaves a chunk half-saved.
                if (isPause == true)
                    break;
                size = bis.read(buf,0,buf.length);
                // One DOWNLOAD_WORK message is posted per pass, after the next chunk is read,
                // prompting the Handler to recompute the percent.
                mySendMessage(DOWNLOAD_WORK);
            }
        } catch (Exception e) {
            mySendMessage(DOWNLOAD_ERROR);
            e.printStackTrace();
        } finally {
            // The file and streams are closed here even when the loop breaks for a pause or an
            // exception.
            Utils.closeQuietly(fos);
            Utils.closeQuietly(bis);
            Utils.closeQuietly(in);
        }
    }

    /**
     * 进度条回调接口
     */
    public static interface ProessBarCallback {
        /**
         * 调用进度条或者百分数
         *
         * @param what
         *            消息，0表示失败，1表示数据保存，2表示完成
         * @param precent
         *            完成百分比
         * @param size
         *            总大小
         */
        public void changeProessBar(int what, int precent, long size);
    }

    /**
     * Only the code is posted; the Handler reads the sizes from the shared fields when it handles
     * the message, so it reports their values at that moment.
     */
    private void mySendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * 停止下载
     */
    public void pauseDownLoad() {

        // Only sets the flag; the copy loop stops after its current chunk.
        isPause = true;
    }


}
