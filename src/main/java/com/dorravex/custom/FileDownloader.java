/*
 * Downloads the resource at a URL into a local file over a blocking HttpURLConnection, reporting
 * success as a boolean instead of throwing. The URL is first turned into a valid URI, then the
 * body is streamed in 1 KB chunks into the destination file and both streams are closed.
 * Exceptions, including timeouts, malformed URLs and I/O errors, are logged and turn into false.
 */
package com.dorravex.custom;

import android.app.Activity;

import com.dorravex.data.ApplicationData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class FileDownloader {

    private Activity activity;
    private String fileUrl;
    private String destFilePath;
    private ApplicationData appData;
    /**
     * Only stores its arguments; nothing is opened until downloadFile runs.
     */
    public FileDownloader(Activity activity, String fileUrl, String destFilePath)
    {
        this.activity = activity;
        this.fileUrl = fileUrl;
        this.destFilePath = destFilePath;
        this.appData = ApplicationData.getSharedInstance();
    }
    /**
     * Blocks the calling thread for the whole transfer, and Android rejects network access on the
     * main thread, so call it from a background thread. Returns true only when the loop reached
     * end of stream and both streams closed without error.
     */
    public boolean downloadFile() {
        boolean isDownloaded = false;
        int count;
        InputStream input = null;
        OutputStream fos = null;
        AppDebugLog.println( "fileUrl in downloadFile of FileDownloader : " + fileUrl);
        AppDebugLog.println( "destFilePath in downloadFile of FileDownloader : " + destFilePath);

        try {
            URL url = new URL(fileUrl);
            URI uri;
            try {
                // A URL that is already a valid URI, percent escapes included, is used as it is.
                uri = url.toURI();
            } catch (URISyntaxException e) {
                //replace space from URL with %20
                uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
                        url.getQuery(),url.getRef());
            }
            // The multi-argument URI constructor quotes characters that URL accepts but a request
            // cannot carry, such as spaces. It quotes '%' as well, so it is kept for URLs that are
            // not valid URIs.
            url = uri.toURL();

            HttpURLConnection urlConnection=(HttpURLConnection) url.openConnection();
            // Each timeout bounds a single wait, not the whole download: a server that sends a
            // little data every few seconds never trips the 10-second read timeout.
            urlConnection.setReadTimeout(10*1000); //10 seconds
            urlConnection.setConnectTimeout(10*1000);
            urlConnection.connect();
            // getResponseCode does not throw on an error status; for 4xx and 5xx responses the
            // getInputStream call below throws, and the generic catch turns that into false.
            AppDebugLog.println("responseCode in downloadFile of FileDownloader : " + urlConnection.getResponseCode());
            // -1 when the server sends no length; the value is only logged and never checked
            // against total.
            int lengthOfFile = urlConnection.getContentLength();
            AppDebugLog.println( "lengthOfFile in downloadFile of FileDownloader : " + lengthOfFile);
            // download the file
            input = new BufferedInputStream(urlConnection.getInputStream(),8192);
            // Creates or truncates the destination file; if the transfer fails later, the bytes
            // written so far remain in it.
            fos = new FileOutputStream(new File(destFilePath));

            byte data[] = new byte[1024];

            long total = 0;

            // read may fill fewer than 1024 bytes, so only count bytes are written on each pass;
            // -1 marks the end of the stream.
            while ((count = input.read(data)) != -1)
            {
                total += count;
                fos.write(data, 0, count);
            }
            AppDebugLog.println( "Total Content Read of FileDownloader : " + total);
            // flushing output
            fos.flush();
            // closing streams
            fos.close();
            input.close();

            // Set only after both closes succeed, so a failing close also yields false.
            isDownloaded = true;
        }catch (SocketTimeoutException e1){
            e1.printStackTrace();
            AppDebugLog.println("SocketTimeoutException in downloadFile of FileDownloader : " + e1.getLocalizedMessage());
        } catch (Exception e){
            e.printStackTrace();
            AppDebugLog.println("Exception in downloadFile of FileDownloader : " + e.getLocalizedMessage());
        } finally {
            // Closes again in case an exception skipped the closes in the try block; closing a
            // stream that is already closed has no effect.
            try {
                if(fos != null)
                    fos.close();
            }catch (Exception e){
                e.printStackTrace();
                AppDebugLog.println("Exception in finally of downloadFile of FileDownloader : " + e.getLocalizedMessage());
            }
            try {
                if(input != null)
                    input.close();
            }catch (Exception e){
                e.printStackTrace();
                AppDebugLog.println("Exception in finally of downloadFile of FileDownloader : " + e.getLocalizedMessage());
                // A close failure on the input here turns an otherwise finished download into
                // false.
                isDownloaded = false;
            }
        }
        return isDownloaded;
    }
}
