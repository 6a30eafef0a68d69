/*
 * Holds one stock tip as mutable fields, with the prices as doubles and the dates, status and type
 * as plain strings that are stored without checks. The message list is created once and handed out
 * by getMessages, which sorts it in place into Message's ascending-id order on every call. Callers
 * therefore see the oldest message first, and any change they make to the returned list changes
 * the tip itself.
 */
package com.dorravex.data.stock;

import com.dorravex.data.offering.Message;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A stock tip: the stock, the BUY/SELL call with its prices and dates ("0000-00-00" when not
 * set), its status ("CLOSE" once exited), the result of a closed tip and the current market price,
 * plus its discussion messages.
 */
public class StockTip {

    private int id;
    private String name;
    private String code;
    private double recordPrice;
    private double targetPrice;
    private double stopLossPrice;
    private double exitPrice;
    /**
     * The dates are kept as text and never parsed here, so checking their format is left to
     * whoever sets them.
     */
    private String recordDate;
    private String exitDate;
    private String status;
    private String type;
    private String duration;
    private String desc;
    /**
     * result and currentPrice are only stored; nothing in this class computes them from the other
     * prices.
     */
    private double result;
    private double currentPrice;
    private ArrayList<Message> messages;

    /**
     * Prices, result and current price start at 0.
     */
    public StockTip() {
        // The id starts at -1 and every text field starts empty, never null.
        id = -1;
        name = "";
        code = "";
        recordPrice = 0D;
        targetPrice = 0D;
        stopLossPrice = 0D;
        exitPrice = 0D;
        recordDate = "";
        exitDate = "";
        status = "";
        type = "";
        duration = "";
        desc = "";
        result = 0D;
        currentPrice = 0D;
        // The list is made here and never replaced, so getMessages never returns null.
        messages = new ArrayList<Message>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getRecordPrice() {
        return recordPrice;
    }

    public void setRecordPrice(double recordPrice) {
        this.recordPrice = recordPrice;
    }

    public double getTargetPrice() {
        return targetPrice;
    }

    public void setTargetPrice(double targetPrice) {
        this.targetPrice = targetPrice;
    }

    public double getStopLossPrice() {
        return stopLossPrice;
    }

    public void setStopLossPrice(double stopLossPrice) {
        this.stopLossPrice = stopLossPrice;
    }

    public double getExitPrice() {
        return exitPrice;
    }

    public void setExitPrice(double exitPrice) {
        this.exitPrice = exitPrice;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getExitDate() {
        return exitDate;
    }

    public void setExitDate(String exitDate) {
        this.exitDate = exitDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getResult() {
        return result;
    }

    public void setResult(double result) {
        this.result = result;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public ArrayList<Message> getMessages() {
        // Sorting in place changes the shared list for this caller and every later one: for ids 8,
        // 3 and 5 the list becomes 3, 5, 8. Sorting while another caller iterates the same list
        // can raise ConcurrentModificationException.
        Collections.sort(messages);
        return messages;
    }
}
