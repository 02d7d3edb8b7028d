/*
 * Runs one HTTP request as a Task and delivers the result in one of two ways: as Handler messages
 * for a thumbnail bitmap or text, or through TaskListener callbacks for a file download. The
 * constructor chosen fixes the task type and method. runTask calls connect, which opens the
 * connection, sends the request and any POST body, and checks the status. readResponse then passes
 * the body to decodeBitmap, saveDownload or readText according to the task type. Cancellation is a
 * flag that is polled between steps and between chunks, and it surfaces as InterruptedException.
 * release closes everything under a lock and may run several times: from connect, runTask and
 * onEvent.
 */
package com.talletia.fullshare.common.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.talletia.fullshare.common.config.AppConfig;
import com.talletia.fullshare.common.log.AppLogger;
import com.talletia.fullshare.common.log.MediaTypeUtil;
import com.talletia.fullshare.common.receiver.EventCallback;
import com.talletia.fullshare.common.receiver.EventDispatcher;
import com.talletia.fullshare.common.storage.StorageException;
import com.talletia.fullshare.common.storage.StorageUtil;
import com.talletia.fullshare.common.taskqueue.Task;
import com.talletia.fullshare.dmc.logic.ErrorCodeException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Hashtable;

public class ConnectionTask implements Task, EventCallback {
    /**
     * Receives results and failures for thumbnail and text tasks; the download and no-arg
     * constructors leave it null.
     */
    private Handler handler;
    private String url;
    private int responseCode;
    /**
     * Width that decodeBitmap downscales the thumbnail toward.
     */
    private int targetWidth;
    private String fileName;
    /**
     * Set by cancel or onCancelTask. It is polled before connecting, after the response status
     * arrives and around each chunk read.
     */
    private boolean cancelled = false;
    // 0: POST, otherwise GET
    private int method = 0;
    /**
     * Written as the request body only when method is 0 and this is non-null.
     */
    private byte[] postData = null;
    private InputStream inputStream = null;
    private RandomAccessFile outputFile;
    private HttpURLConnection connection;
    // 0: thumbnail bitmap, 1: file download, 2: unused, 3: text response
    private int taskType = 0;
    /**
     * Set only by the download constructor, so the lifecycle callbacks below reach only downloads.
     */
    private TaskListener listener;
    /**
     * connect sends only the RANGE entry, which setRangeHeader adds.
     */
    private Hashtable requestHeaders = null;
    /**
     * Byte offset a download resumes from. It feeds the Range header and is added to every
     * progress value.
     */
    private long rangeStart = 0;
    /**
     * Set only when saveDownload ends with every check passed; runTask calls onComplete only if it
     * is true.
     */
    private boolean completed = false;
    /**
     * Guards release, which both the transfer and onEvent can call.
     */
    private Object lock = new Object();
    /**
     * Chooses openTempFile instead of openCacheFile; the temporary path does not register for
     * events.
     */
    private boolean useTempStorage = false;
    /**
     * Set in connect only when a thumbnail response's Content-type equals exactly "image/gif".
     */
    private boolean gifResponse = false;
    private boolean sendRaw = false;

    public ConnectionTask() {
    }

    /**
     * Thumbnail task: a GET whose image decodeBitmap scales and posts to aHandler. sendData lets a
     * GIF response be posted as raw bytes instead.
     */
    public ConnectionTask(Handler aHandler, String url, int width, boolean sendData) {
        this.handler = aHandler;
        this.url = url;
        this.method = 1;
        this.targetWidth = width;
        this.taskType = 0;
        this.sendRaw = sendData;
    }

    /**
     * Download task: a GET whose body is saved as fileName, with progress and outcome reported to
     * taskListener.
     */
    public ConnectionTask(TaskListener taskListener, String url, String fileName) {
        this.listener = taskListener;
        this.url = url;
        this.fileName = fileName;
        this.taskType = 1;
        this.method = 1;
    }

    /**
     * Text task: method stays 0, so the request is a POST. A body is sent only if postData is set,
     * and the response is posted to aHandler as UTF-8 text.
     */
    public ConnectionTask(String path, Handler aHandler) {
        this.handler = aHandler;
        this.url = path;
        this.taskType = 3;
    }

    /**
     * Reaches only the listener, so for thumbnail and text tasks an Error caught in runTask is
     * only logged.
     */
    private void reportError(int code, String message) {
        AppLogger.logError("the responseCode is " + code + " and the exception is " + message);
        if (this.listener != null) {
            this.listener.onError(code, message);
        }
    }

    /**
     * Posts the exception's code as the message what; for a thumbnail 404 that code is 325.
     */
    private void notifyFailure(ErrorCodeException e) {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(e.getCode(), null));
        }
    }

    /**
     * Thumbnail and text failures post message 280 unless the task was cancelled. Download
     * failures unregister from events and call onError with responseCode, which is 0 if the
     * request failed before any response arrived.
     */
    private void handleException(Exception e) {
        switch (this.taskType) {
            case 0:
            case 3:
                if (!this.cancelled && this.handler != null) {
                    this.handler.sendMessage(this.handler.obtainMessage(280, null));
                    return;
                }
                return;
            case 1:
                EventDispatcher.getInstance().removeListener(this);
                reportError(this.responseCode, e.getMessage());
                return;
            default:
                return;
        }
    }

    /**
     * Reads to end of stream in 1 KB chunks and returns every byte, so the whole image body is
     * held in memory at once.
     */
    private byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (true) {
            int len = in.read(buf, 0, 1024);
            if (len == -1) {
                return out.toByteArray();
            }
            out.write(buf, 0, len);
            out.flush();
        }
    }

    /**
     * The task registers for events here so that onEvent can release the open file during a
     * download. It is unregistered on success, on cancel or through handleException.
     */
    private void openCacheFile(long fileSize) throws StorageException, FileNotFoundException {
        File file = StorageUtil.createFile(StorageUtil.getSavePath(fileSize), this.fileName);
        // Registration happens before the file opens. If opening throws, runTask's error or cancel
        // path still removes the listener.
        EventDispatcher.getInstance().addListener(this);
        this.outputFile = new RandomAccessFile(file, "rw");
    }

    /**
     * Every exit, normal or thrown, runs release in finally. Because release nulls the fields, the
     * extra call in runTask finds nothing left to close.
     */
    private void connect() throws ErrorCodeException, IOException, InterruptedException {
        try {
            // Checked first so that a task cancelled while still queued never opens a socket.
            if (this.cancelled) {
                throw new InterruptedException();
            }
            this.connection = (HttpURLConnection) new URL(this.url).openConnection();
            this.connection.setUseCaches(false);
            // Text reads time out after 5 s and downloads after 10 s. Thumbnails keep the default
            // timeout. Set before the request is sent: later it would not reach the open socket.
            if (this.taskType == 3) {
                this.connection.setReadTimeout(5000);
            } else if (this.taskType == 1) {
                this.connection.setReadTimeout(10000);
            }
            if (this.method == 0) {
                this.connection.setRequestMethod("POST");
            } else {
                this.connection.setRequestMethod("GET");
            }
            if (this.requestHeaders != null && this.requestHeaders.containsKey("RANGE")) {
                this.connection.addRequestProperty("RANGE", (String) this.requestHeaders.get("RANGE"));
            }
            // The body must be written before getResponseCode, which sends the request.
            // setDoOutput has to come before getOutputStream.
            if (this.method == 0 && this.postData != null) {
                this.connection.setDoOutput(true);
                this.connection.setRequestProperty("Connection", "Keep-Alive");
                this.connection.setRequestProperty("Charset", "UTF-8");
                this.connection.setRequestProperty("Content-Length", String.valueOf(this.postData.length));
                this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                DataOutputStream dos = new DataOutputStream(this.connection.getOutputStream());
                dos.write(this.postData);
                dos.close();
            }
            // Blocks until the status line arrives, or until the read timeout set above for text
            // and download tasks.
            this.responseCode = this.connection.getResponseCode();
            String serverType = this.connection.getHeaderField("Content-type");
            if (this.taskType == 0 && "image/gif".equals(serverType)) {
                this.gifResponse = true;
            }
            // 200 and 206 go on to readResponse. A 404 throws ErrorCodeException 325 for
            // thumbnails and IOException for text, and for other types falls through to reading.
            // Any other status throws IOException.
            switch (this.responseCode) {
                case 200:
                    break;
                case 206:
                    if (serverType != null && (serverType.startsWith("text/vnd.wap.wml") || serverType.startsWith("application/vnd.wap.wmlc"))) {
                        this.connection.disconnect();
                        this.connection = null;
                    }
                    break;
                case 404:
                    if (this.taskType == 0) {
                        throw new ErrorCodeException("thumbnail not found", 325);
                    } else if (this.taskType == 3) {
                        throw new IOException("Connection response status not OK:" + this.responseCode);
                    }
                    break;
                default:
                    throw new IOException("Connection response status not OK:" + this.responseCode);
            }
            // A second check, so a cancel that arrives during the request skips reading the body.
            if (this.cancelled) {
                throw new InterruptedException();
            }
            readResponse();
        } finally {
            release();
        }
    }

    /**
     * Writes under a fixed application data directory instead of the size-based save path, and
     * does not register with EventDispatcher, so onEvent is not involved.
     */
    private void openTempFile(long fileSize) throws StorageException, FileNotFoundException {
        File file = StorageUtil.createFile("/data/data/com.talletia.fullshare/tempApplication/", this.fileName);
        this.outputFile = new RandomAccessFile(file, "rw");
    }

    private void readResponse() throws IOException, InterruptedException {
        // HttpURLConnection returns -1 here when the length is unknown, and that value reaches
        // saveDownload as fileSize.
        long fileSize = this.connection.getContentLength();
        this.inputStream = this.connection.getInputStream();
        switch (this.taskType) {
            case 0:
                decodeBitmap();
                return;
            case 1:
                saveDownload(fileSize);
                return;
            case 2:
                readOther(fileSize);
                return;
            case 3:
                readText(fileSize);
                return;
            default:
                return;
        }
    }

    private void readOther(long fileSize) {
    }

    /**
     * Decodes twice: first only the bounds, to learn the width, then the pixels with inSampleSize
     * set to the truncated width ratio. Example: outWidth 1000 and targetWidth 240 give 4.16, so
     * the scale is 4. A source narrower than the target gives 0, which is raised to 1.
     */
    private void decodeBitmap() throws IOException {
        if (this.inputStream != null) {
            byte[] arrayData = readStream(this.inputStream);
            // Decoding happens unless the response is a GIF and sendRaw was requested.
            if (!this.gifResponse || !this.sendRaw) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(arrayData, 0, arrayData.length, options);
                int scale = (int) (((float) options.outWidth) / ((float) this.targetWidth));
                if (scale <= 0) {
                    scale = 1;
                }
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = scale;
                Bitmap bitmap = BitmapFactory.decodeByteArray(arrayData, 0, arrayData.length, decodeOptions);
                // A null bitmap, from data the decoder cannot read, is still posted as message
                // 257, so the receiver must handle null.
                if (bitmap == null) {
                    AppLogger.logError("readBitmapData the bitmap is null.");
                }
                this.handler.sendMessage(this.handler.obtainMessage(257, bitmap));
            } else {
                // animated GIFs are passed on undecoded
                this.handler.sendMessage(this.handler.obtainMessage(344, arrayData));
            }
        }
    }

    /**
     * Collects the whole body in 512-byte chunks and posts it once, as message 336. On cancel
     * nothing is posted, and the method leaves through InterruptedException.
     */
    private void readText(long fileSize) throws IOException, InterruptedException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            while (true) {
                int len = this.inputStream.read(buf);
                if (len == -1) {
                    byte[] data = out.toByteArray();
                    String text = new String(data, "UTF-8");
                    if (this.handler != null) {
                        this.handler.sendMessage(this.handler.obtainMessage(336, text));
                        return;
                    }
                    return;
                } else if (this.cancelled) {
                    out.toByteArray();
                    out.close();
                    throw new InterruptedException();
                } else {
                    out.write(buf, 0, len);
                    if (this.cancelled) {
                        out.toByteArray();
                        out.close();
                        throw new InterruptedException();
                    }
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Closes the stream, the connection and then the file. The finally nulls all three even if a
     * close throws, so later calls find nothing to close.
     */
    private void release() {
        synchronized (this.lock) {
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
                if (this.connection != null) {
                    this.connection.disconnect();
                }
                if (this.outputFile != null) {
                    this.outputFile.close();
                }
            } catch (Exception ex) {
                AppLogger.logError("ConnectionTask clear net Exception:" + ex.toString());
            } finally {
                this.outputFile = null;
                this.inputStream = null;
                this.connection = null;
            }
        }
    }

    /**
     * The expected size comes from Content-Length. Failing that, it is the Content-Range total
     * minus rangeStart. For example, "bytes 1000-4999/5000" with rangeStart 1000 gives 4000. If
     * neither header is present, it is 0 and unknown. The result is then raised to
     * getContentLength() or available() if either is larger.
     */
    private void saveDownload(long fileSize) throws IOException, InterruptedException {
        long totalSize = 0;
        boolean sizeKnown = true;
        String contentLength = this.connection.getHeaderField("Content-Length");
        if (contentLength != null && contentLength.length() > 0) {
            try {
                totalSize = Long.parseLong(contentLength.trim());
            } catch (Exception e) {
                AppLogger.logError("parseLong Exception" + e.getMessage());
            }
        } else {
            String contentRange = this.connection.getHeaderField("content-range");
            AppLogger.logError("contentRange:" + contentRange);
            if (contentRange != null) {
                // Takes the text after the slash as the full size. A non-numeric total makes
                // parseLong throw, and runTask handles that as a general failure.
                String[] range = MediaTypeUtil.split(contentRange, "/");
                totalSize = Long.parseLong(range[1]) - this.rangeStart;
            } else {
                totalSize = 0;
                sizeKnown = false;
            }
        }
        try {
            int availableSize = this.inputStream.available();
            if (fileSize >= totalSize) {
                totalSize = fileSize;
            }
            if (totalSize <= availableSize) {
                totalSize = availableSize;
            }
            // The first report is rangeStart out of rangeStart plus the total, so a resumed
            // download starts at its offset rather than at zero.
            notifyProgress(this.rangeStart, this.rangeStart + totalSize);
            byte[] buffer = new byte[512];
            long totalWritten;
            if (this.useTempStorage) {
                openTempFile(totalSize);
                totalWritten = 0;
            } else {
                openCacheFile(totalSize);
                totalWritten = 0;
            }
            while (true) {
                int len = this.inputStream.read(buffer);
                if (len == -1) {
                    break;
                } else if (this.cancelled) {
                    throw new InterruptedException();
                } else if (len > 0) {
                    // Clearing AppConfig.sdCardAvailable aborts the download. Since the task is not
                    // cancelled, runTask reports this through onError.
                    if (!AppConfig.sdCardAvailable) {
                        throw new InterruptedException();
                    }
                    // writeBytes receives only the len bytes just read, copied into an array of
                    // that length. A return of -1 aborts the download.
                    byte[] tmpBuffer = new byte[len];
                    System.arraycopy(buffer, 0, tmpBuffer, 0, len);
                    int retWriteBytes = StorageUtil.writeBytes(this.outputFile, tmpBuffer);
                    if (retWriteBytes == -1) {
                        throw new InterruptedException();
                    }
                    totalWritten += retWriteBytes;
                    // Example: with rangeStart 1000 and totalSize 4000, two 512-byte chunks report
                    // 2024 of 5000.
                    notifyProgress(this.rangeStart + totalWritten, this.rangeStart + totalSize);
                    if (this.cancelled) {
                        throw new InterruptedException();
                    }
                }
            }
            // an incomplete download counts as interrupted; without a stated size, the end of the
            // body is the end of the file
            if (sizeKnown && totalSize != totalWritten) {
                throw new InterruptedException();
            }
            if (this.cancelled) {
                throw new InterruptedException();
            }
            // Only reached after the size and cancel checks pass, so onComplete fires only for a
            // full, uncancelled download.
            this.completed = true;
            EventDispatcher.getInstance().removeListener(this);
        } catch (IOException e) {
            throw new IOException();
        } catch (StorageException e) {
            throw new InterruptedException("SdCardException");
        }
    }

    private void notifyCancelled() {
        EventDispatcher.getInstance().removeListener(this);
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    private void notifyStarted() {
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    private void notifyCompleted() {
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    /**
     * Builds an open-ended range from rangeStart; for example, 1000 gives "bytes=1000-". Call
     * setRangeStart first, because the value is fixed when this runs.
     */
    public void setRangeHeader() {
        if (this.requestHeaders == null) {
            this.requestHeaders = new Hashtable();
        }
        StringBuffer value = new StringBuffer("bytes=");
        value.append(this.rangeStart).append("-");
        this.requestHeaders.put("RANGE", value.toString());
    }

    public void setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
    }

    public void notifyProgress(long current, long sum) {
        if (this.listener != null) {
            this.listener.onProgress(current, sum);
        }
    }

    @Override
    public void onEvent(Object event, int what) {
        if (what == 13 && this.taskType == 1) {
            release();
        }
    }

    /**
     * Only sets the flag; the transfer notices it at its next check, and runTask then calls
     * onCancel.
     */
    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void onCancelTask() {
        this.cancelled = true;
    }

    @Override
    public void runTask() {
        try {
            if (this.taskType == 1) {
                this.completed = false;
                notifyStarted();
            }
            connect();
            if (this.taskType == 1 && this.completed) {
                notifyCompleted();
            }
        } catch (SecurityException e) {
            handleException(e);
        } catch (InterruptedIOException e) {
            if (this.cancelled) {
                notifyCancelled();
            } else {
                handleException(e);
            }
        } catch (InterruptedException e) {
            if (this.cancelled) {
                notifyCancelled();
            } else {
                handleException(e);
            }
        } catch (SocketException e) {
            handleException(e);
        } catch (ErrorCodeException e) {
            notifyFailure(e);
        } catch (IOException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        } catch (Error e) {
            reportError(this.responseCode, e.toString());
        } finally {
            release();
        }
    }
}
