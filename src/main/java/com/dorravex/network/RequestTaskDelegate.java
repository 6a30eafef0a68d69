package com.dorravex.network;

import com.dorravex.data.AppConstant;

/**
 * The RequestTaskDelegate interface describes method for implementing AsyncTask callback.
 */

public interface RequestTaskDelegate {
    /**
     * Called from onPostExecute on the main thread with the joined response text and the task's
     * extraInfo.
     */
    void backgroundActivityComp(String txt, AppConstant.HttpRequestType currentRequest,Object extraInfo);
    void percentageDownloadCompleted(int progressInteger, Object downloadedData);
    void codeError(int errorCode);
    void timeOut();
}
