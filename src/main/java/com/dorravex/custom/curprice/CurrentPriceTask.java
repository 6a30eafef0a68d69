/*
 * Chains two price lookups over one shared map: the NSE task runs first, its completion signal
 * starts the BSE task, and the BSE signal hands the filled map to the caller. The instance passes
 * itself as the completion listener to both tasks and tells them apart by the integer each one
 * sends. setCodePriceMap must be called before execute, because each task receives the map
 * reference when it is constructed.
 */
package com.dorravex.custom.curprice;

import android.app.Activity;

import com.dorravex.data.ApplicationData;
import com.dorravex.interfaces.TaskCompleteInterface;

import java.util.HashMap;

public class CurrentPriceTask implements TaskCompleteInterface  {

    private Activity activity;
    private ApplicationData appData;
    private TaskCompleteInterface taskCompleteInterface;
    private HashMap<String,Double> codePriceMap;


    public CurrentPriceTask(Activity activity, TaskCompleteInterface taskCompleteInterface) {

        this.appData = ApplicationData.getSharedInstance();
        this.activity = activity;
        this.taskCompleteInterface = taskCompleteInterface;
    }

    public void setCodePriceMap(HashMap<String, Double> codePriceMap) {
        this.codePriceMap = codePriceMap;
    }

    public void execute() {

        getNSEStocksPrice();
    }

    private void getNSEStocksPrice() {

        NSEStocksCurPriceTask nseStocksCurPriceTask = new NSEStocksCurPriceTask(activity,this,codePriceMap);
        nseStocksCurPriceTask.execute();
    }

    private void getBSEStocksPrice() {

        BSEStocksCurPriceTask bseStocksCurPriceTask = new BSEStocksCurPriceTask(activity,this,codePriceMap);
        bseStocksCurPriceTask.execute();
    }

    private void trackerPriceReadFinished()
    {
        if(taskCompleteInterface != null){
            // The caller gets the same map instance that both tasks updated in place.
            taskCompleteInterface.taskCompleted(codePriceMap);
        }

    }

    @Override
    public void taskCompleted(Object data) {

        // The data must be a boxed Integer or this cast throws; values other than 1 and 2 are
        // ignored.
        int taskId = (int)data;
        // 1: NSE prices read, 2: BSE prices read
        switch (taskId)
        {
            case 1:
            {
                getBSEStocksPrice();
                break;
            }
            case 2:
            {
                trackerPriceReadFinished();
                break;
            }
        }
    }

}
