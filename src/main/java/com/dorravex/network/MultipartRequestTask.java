/*
 * Sends two integer form fields, ipotype and recordID, to the server as a multipart/form-data POST
 * off the main thread, and hands the reply text to a TaskCompleteInterface on the main thread.
 * Callers build the task with the listener and set both fields through the setters before execute,
 * because doInBackground reads them when it runs; a field never set goes out as 0. doInBackground
 * writes each part with writeField, then reads the normal or the error stream by status code, and
 * yields null on any exception. onPostExecute and onCancelled both forward the result, so a
 * cancelled task still reaches the listener.
 */
package com.dorravex.network;

import android.os.AsyncTask;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.interfaces.TaskCompleteInterface;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The MultipartRequestTask class sends the live subscription of a record (fields ipotype and recordID)
 * to the server as a multipart/form-data POST in background. It always reports to its listener on the
 * main thread, with the response text or null.
 */
public class MultipartRequestTask extends AsyncTask<Void, Void, String> {

    private static final String REQUEST_URL = "http://192.168.1.7:8888/ipo/webservices/setSubscription.php";
    private TaskCompleteInterface taskCompleteInterface;
    /**
     * Sent as the decimal text of the ipotype field; stays 0 unless setIpoType is called before
     * execute.
     */
    private int ipoType;
    private int recordID;

    public MultipartRequestTask(TaskCompleteInterface taskCompleteInterface) {
        this.taskCompleteInterface = taskCompleteInterface;
    }

    public void setIpoType(int ipoType) {
        this.ipoType = ipoType;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    /**
     * Writes one part: the boundary delimiter line, the part headers, a blank line, then the value
     * and CRLF. writeBytes keeps only the low byte of each char, so name and value must be ASCII,
     * which holds for the decimal integers sent here. The closing "--boundary--" line is not
     * written here; the caller adds it after the last part.
     */
    private void writeField(DataOutputStream outputStream, String boundary, String name, String value) throws Exception {
        outputStream.writeBytes("--" + boundary + "\r\n");
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
        outputStream.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
        outputStream.writeBytes(value + "\r\n");
    }

    /**
     * Lets the finally block release streams that may be null or already closed; an exception from
     * close is dropped so cleanup cannot turn a returned reply into a failure.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection httpConnection = null;
        DataOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // The current time in milliseconds makes the boundary differ per request, giving
            // "===<millis>===". It must not occur inside any part, which holds because the parts
            // carry only digits.
            String boundary = "===" + System.currentTimeMillis() + "===";
            httpConnection = (HttpURLConnection) new URL(REQUEST_URL).openConnection();
            httpConnection.setDoOutput(true);
            httpConnection.setUseCaches(false);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            httpConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // getOutputStream opens the connection, so the method and both headers above must be
            // set before this line.
            outputStream = new DataOutputStream(httpConnection.getOutputStream());
            writeField(outputStream, boundary, "ipotype", Integer.toString(ipoType));
            writeField(outputStream, boundary, "recordID", Integer.toString(recordID));
            // The "--" after the boundary marks the end of the multipart body.
            outputStream.writeBytes("--" + boundary + "--\r\n");
            outputStream.flush();
            outputStream.close();

            // getResponseCode sends the request if needed and blocks until the status line
            // arrives.
            int statusCode = httpConnection.getResponseCode();
            AppDebugLog.println("Response Code in MultipartRequestTask : " + statusCode);
            // For statuses of 400 and above the body is on getErrorStream and getInputStream would
            // throw, so the text of, say, a 404 reply is still returned to the listener like a
            // normal reply.
            inputStream = statusCode < HttpURLConnection.HTTP_BAD_REQUEST ? httpConnection.getInputStream() : httpConnection.getErrorStream();
            // getErrorStream returns null when the server sent no body; the listener then gets
            // null.
            if (inputStream == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops line terminators, so a reply of several lines is joined into one
            // string with no separators.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            httpConnection.disconnect();
            return response.toString();
        } catch (Exception e) {
            // Any failure here, from a malformed URL to a connect or read error, is logged and
            // falls through to return null.
            AppDebugLog.println("Exception in MultipartRequestTask : " + e.getLocalizedMessage());
        } finally {
            // Runs on every path, including both early returns above.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Runs on the main thread; the listener receives null whenever doInBackground failed or got no
     * body.
     */
    @Override
    protected void onPostExecute(String response) {
        if (taskCompleteInterface != null) {
            taskCompleteInterface.taskCompleted(response);
        }
    }

    /**
     * When cancel was called, this runs instead of onPostExecute; forwarding gives the listener
     * one callback either way, with whatever doInBackground returned.
     */
    @Override
    protected void onCancelled(String response) {
        onPostExecute(response);
    }
}
