package com.dorravex.data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Constants shared by the application: date and number formats, request types and the response
 * codes of the backend. Formats use the English locale, so month names, AM/PM and the decimal
 * point do not depend on the device language.
 */
public class AppConstant {

    /** Server and database dates ("0000-00-00" means unset); also the calendar's date keys. */
    public static final SimpleDateFormat ipoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /** An ipoDateFormat date followed by a time, as in "2024-01-05 10:00 AM". */
    public static final SimpleDateFormat ipoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
    /** Must give the date part that ipoDateTimeFormat parses. */
    public static final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /** Dates shown in the offering cells. */
    public static final SimpleDateFormat ipoDateCellFormat = new SimpleDateFormat("dd MMM yy", Locale.ENGLISH);
    /** Server time stamps (messages, notifications). */
    public static final SimpleDateFormat serverDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /** Stock tip dates from the server. */
    public static final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /** Stock tip dates as shown. */
    public static final SimpleDateFormat stockDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    /** Stored and shown date-times (alarms, chat times, stock price read time). */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
    /** Stored and shown time of a notification record. */
    public static final SimpleDateFormat notificationRecordDateTimeFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
    /** Heading of the calendar's events of a day. */
    public static final SimpleDateFormat eventDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.ENGLISH);
    /** Day only; also the DATE1 column of the NSE bhavcopy, as in "05-Jan-2024". */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    /** Time of day, as in "05:00 PM". */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    /** Date in the bhavcopy file name sec_bhavdata_full_ddMMyyyy.csv. */
    public static final SimpleDateFormat bhavCopydateFormat = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);

    /** Two decimals, no grouping, '.' decimal point: its output is read back with Double.parseDouble. */
    public static final DecimalFormat doubleFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    /** Prices and percentages as shown. */
    public static final DecimalFormat doubleFormat1 = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    /** Share counts and sizes as shown. */
    public static final DecimalFormat currencyFormat = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    public static final String ACCOUNT_TYPE_GOOGLE = "com.google";

    /**
     * Kinds of request sent by RequestTask and the price tasks.
     */
    public enum HttpRequestType {
        RegisterRequest,
        CheckAppUpdateRequest,
        OfferingRequest,
        OfferingDetailRequest,
        ApplyIPORequest,
        MessageListRequest,
        SendMessageRequest,
        DeleteMessageRequest,
        FAQRequest,
        SuggestionRequest,
        HTTPAppListRequest,
        StockTipsRequest,
        StockTipDetailsRequest,
        NotificationListRequest,
        VideoListRequest,
        QuizQuestionsRequest,
        LiveSubscriptionMainIPORequest,
        LiveSubscriptionSMEIPORequest,
        LiveSubscriptionRequest,
        SendSubscriptionRequest,
        BSEStockPriceRequest
    }

    /**
     * Result of a request. The backend answers with a numeric "code" that is the position of the
     * constant in this list: 0 Success, 1 ServerError, 2 ServerMaintenance, 3 AlreadyUpdated,
     * 4 LoginError, 5 NetworkError. The parsers turn it into values()[code], so this order is the
     * backend's contract and must not change.
     */
    public enum HTTPResponseCode {
        Success,
        ServerError,
        ServerMaintenance,
        AlreadyUpdated,
        LoginError,
        NetworkError
    }
}
