/*
 * Reads current prices for a set of stock codes from a BSE price request and writes them into the
 * caller's code-to-price map. execute checks connectivity and starts a RequestTask with this
 * object as its delegate. When backgroundActivityComp reports the BSEStockPriceRequest type,
 * setCurrentPrice runs SetCurrentPriceTask off the UI thread, which copies parsed prices from
 * ApplicationData's BSE row map into codePriceMap. That task then signals 2 to the
 * TaskCompleteInterface on the UI thread. The map is updated in place, so the caller sees the
 * results through its own reference.
 */
package com.dorravex.custom.curprice;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.AppConstant;
import com.dorravex.data.ApplicationData;
import com.dorravex.interfaces.TaskCompleteInterface;
import com.dorravex.network.RequestTask;
import com.dorravex.network.RequestTaskDelegate;
import com.nortevia.dorravex.R;

import java.util.HashMap;

public class BSEStocksCurPriceTask implements RequestTaskDelegate
{
    private Activity activity;
    private TaskCompleteInterface taskCompleteInterface;
    private HashMap<String,Double> codePriceMap;
    private ApplicationData appData;

    public BSEStocksCurPriceTask(Activity activity,TaskCompleteInterface taskCompleteInterface,HashMap<String,Double> codePriceMap)
    {
        this.appData = ApplicationData.getSharedInstance();
        this.activity = activity;
        this.taskCompleteInterface = taskCompleteInterface;
        this.codePriceMap = codePriceMap;
    }

    public void execute()
    {
        sendBSEStockPriceRequest();
    }

    private void sendBSEStockPriceRequest()
    {
        // Without a network the request is never sent; an alert is shown instead and no completion
        // signal is sent on this path.
        boolean netAvailable = appData.isNetworkAvailable();
        AppDebugLog.println("isNetworkAvailable In sendBSEStockPriceRequest : "+netAvailable);
        if(netAvailable)
        {
            String requestURL = "https://www.bsesme.com/markets/SME_streamer.aspx";
            AppDebugLog.println("requestURL in sendBSEStockPriceRequest :"+requestURL);
            RequestTask requestTask = new RequestTask(requestURL, AppConstant.HttpRequestType.BSEStockPriceRequest,null);
            requestTask.delegate = this;
            // On Honeycomb and later, executeOnExecutor with the thread pool lets this request run
            // in parallel with other AsyncTasks instead of waiting in the serial queue.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                requestTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, requestURL);
            } else {
                requestTask.execute(requestURL);
            }
        }
        else
        {
            appData.showUserAlert(activity, activity.getString(R.string.alert_title_error), activity.getString(R.string.alert_body_network_error), null);
        }
    }

    @Override
    public void backgroundActivityComp(String requestURL, AppConstant.HttpRequestType type, Object src) {

        appData.getResponseCode();

        // Only the BSE price request type leads to price extraction; any other type is ignored.
        switch(type)
        {
            case BSEStockPriceRequest:
            {
                setCurrentPrice();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void percentageDownloadCompleted(int taskID, Object files) {

    }

    @Override
    public void timeOut() {

    }

    @Override
    public void codeError(int errorCode) {

    }

    public void setCurrentPrice() {

        SetCurrentPriceTask setCurrentPriceTask = new SetCurrentPriceTask();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setCurrentPriceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            setCurrentPriceTask.execute();
        }
    }

    private class SetCurrentPriceTask extends AsyncTask<Void, Void, Void>
    {
        private int INDEX_SERIES = 1;
        private int INDEX_CLOSE_PRICE = 8;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... voids) {

            // Each row map entry is read as the price text for a stock code.
            HashMap<String,String> bseStockCodeRowsMap = appData.getBseStockCodeRowsMap();
            // Only codes already in codePriceMap are looked up; codes missing from the row map
            // keep their existing price.
            for(String stockCode : codePriceMap.keySet())
            {
                if(bseStockCodeRowsMap.containsKey(stockCode))
                {
                    String strClosePrice = bseStockCodeRowsMap.get(stockCode);
                    // Null or empty text is skipped, and unparsable text falls back to 0 through
                    // the catch below.
                    if(strClosePrice != null && strClosePrice.length() > 0)
                    {
                        double closePrice = 0;
                        try
                        {
                            closePrice = Double.parseDouble(strClosePrice);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            AppDebugLog.println("Exception In SetCurrentPriceTask of BSEStocksCurPriceTask : "+ex.getLocalizedMessage());
                            closePrice = 0;
                        }
                        // Only positive prices overwrite the map, so a value of 0 or a failed
                        // parse leaves the previous price for that code.
                        if(closePrice > 0) {
                            codePriceMap.put(stockCode, closePrice);
                        }
                    }

                }

            }
            return null;
        }

        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the listener is notified there after all
            // codes have been processed.
            if(taskCompleteInterface != null){
                // 2 signals that the BSE price reading has finished
                taskCompleteInterface.taskCompleted(2);
            }

        }

    }

}
