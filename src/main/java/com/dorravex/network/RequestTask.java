/*
 * Sends one HTTP request on an AsyncTask background thread and hands the body text to a parser and
 * an optional delegate on the UI thread. The constructor fixes the request type and an optional
 * extra object. The strings passed to execute carry the URL and body, and doInBackground uses the
 * type to choose a JSON/GET request, a multipart POST, or an HTML parser. The request helpers
 * store the body in the shared responseContent field rather than returning it, and onPostExecute
 * reads that field to pick a ParseManager or HTMLParser call before notifying the delegate.
 */
package com.dorravex.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.AppConstant.HttpRequestType;
import com.dorravex.parser.HTMLParser;
import com.dorravex.parser.ParseManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The RequestTask class handles network communication information to the server
 * in background for both sending and receiving.
 */
public class RequestTask extends AsyncTask<String, RequestTaskDelegate, HttpURLConnection> {

    /**
     * Set by the caller before execute. If it is left null, the parsers still run but no callback
     * is made.
     */
    public RequestTaskDelegate delegate = null;
    private Activity activity;
    /**
     * Only read in onPostExecute, by the two HTML subscription parsers. The URL actually opened
     * comes from params[0] of execute.
     */
    private String requestURL;
    /**
     * Passed unchanged to several parsers and to the delegate. It stays null when the two-argument
     * constructor is used.
     */
    private Object extraInfo;
    private HttpRequestType currentRequest;
    private String responseContent;              // For storing responseContent as received from server.
    /**
     * Sent as the User-Agent header only by the multipart request.
     */
    private final String USER_AGENT  = "Mozilla/5.0";
    /**
     * Charset used to encode the JSON POST body. The response reader and the multipart code use
     * their own literals.
     */
    private final String CHAR_SET    = "UTF-8";
    public RequestTask(String requestURL, HttpRequestType currentRequest){
        /*
         * This constructor takes two arguments, first one for URL of request and second for HTTPRequestType type of request.
         * */
        this.requestURL     = requestURL;
        this.currentRequest = currentRequest;
        // Starts as an empty string, so parsers and the delegate get "" rather than null when the
        // request fails before any body is read.
        responseContent     = "";
    }
    public RequestTask(String requestURL, HttpRequestType currentRequest, Object object){
        /*
         * This constructor takes three arguments: the URL of request, the HTTPRequestType type of request
         * and extra information handed to the parser and the delegate.
         * */
        this.requestURL      = requestURL;
        this.currentRequest  = currentRequest;
        this.extraInfo       = object;
        responseContent      = "";
    }

    /* -----------------------------Create a GET request, or a JSON POST request when a body is given-----------------------------------*/
    private HttpURLConnection getSimpleRequest(String... params){
        try{
            // params[0] is the URL and params[1], when present, is the JSON body. Exactly two
            // params selects POST; one, or three or more, selects GET. An empty params array
            // throws here, and the generic catch returns null.
            String requestURL = params[0];
            URL url         = new URL(requestURL);
            AppDebugLog.println("url in  getSimpleRequest : "+url);
            HttpURLConnection httpconnection     = (HttpURLConnection) url.openConnection();
            String methodType = "GET";
            if(params.length == 2) {
                methodType = "POST";

                // For POST only - BEGIN
                httpconnection.setRequestMethod(methodType);
                httpconnection.setRequestProperty("Content-Type","application/json;charset=UTF-8");
                httpconnection.setRequestProperty("Accept", "application/json");
                String urlParameters = params[1];

                AppDebugLog.println("Sending '" + methodType + "' request to URL : " + url);
                AppDebugLog.println("Post parameters : " + urlParameters);

                // setDoOutput(true) is required before getOutputStream will accept a request body.
                httpconnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpconnection.getOutputStream());
                // The body is encoded as UTF-8 bytes to match the charset declared in the
                // Content-Type header.
                wr.write(urlParameters.getBytes(CHAR_SET));
                wr.flush();
                wr.close();
                // For POST only - END
            }
            else{
                httpconnection.setRequestMethod(methodType);
                AppDebugLog.println("Sending '" + methodType + "' request to URL in getSimpleRequest: " + url);
            }

            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status line arrives. A connection failure throws IOException, which is caught and
            // makes the method return null.
            int responseCode = httpconnection.getResponseCode();
            AppDebugLog.println("Response Code  : " + responseCode);

            InputStream inputstream = null;
            // Statuses below 400, including 201 or 204, read the normal stream; error statuses
            // are read from the error stream.
            if(responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                inputstream = httpconnection.getInputStream();
            }
            else {
                inputstream = httpconnection.getErrorStream();
            }

            // If the server sent no error body, getErrorStream returns null and the
            // InputStreamReader constructor throws. The generic catch then returns null and
            // responseContent is left unchanged.
            InputStreamReader inputStreamReader = null;
            inputStreamReader = new InputStreamReader(inputstream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer responseBuffer = new StringBuffer();
            String line = "";
            // readLine drops line terminators, so lines are joined with nothing between them: a
            // body of "a\nb" is stored as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                responseBuffer.append(line);
            }
            bufferedReader.close();
            // The body is published through the field, not the return value; onPostExecute reads
            // it after this thread finishes.
            responseContent = responseBuffer.toString();
            // The connection is returned without disconnect. onPostExecute only passes it on to
            // super and otherwise works from responseContent.
            return httpconnection;
        }catch (IOException e){
            AppDebugLog.println("IOException in getSimpleRequest : "+e.getLocalizedMessage());
        }
        catch (Exception e){
            AppDebugLog.println("Exception in getSimpleRequest : "+e.getLocalizedMessage());
        }
        // Reached after any exception; responseContent then still holds the empty string set by
        // the constructor.
        return null;
    }

    /**
     * Posts a multipart/form-data body with two text fields: ipotype from params[1] and recordID
     * from params[2], with params[0] as the URL. Fewer than three params throws and is caught. The
     * response body goes to responseContent, and the method returns null on every path.
     */
    private HttpURLConnection getMultiPartRequest(String... params){
        HttpURLConnection httpConnection = null;
        try{
            String charset = "UTF-8";
            // The boundary embeds the current time, for example "===123===". Every part delimiter
            // below is "--" followed by it, and the closing delimiter adds a trailing "--".
            String boundary =  "===" + System.currentTimeMillis() + "===";
            String crlf = "\r\n";
            String twoHyphens = "--";
            for (String param : params) {
                AppDebugLog.println("Params in getMultiPartRequest : " + param);
            }
            String uri              = params[0];               // 0 stands for url
            URL url                 = new URL(uri.toString());
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setDoOutput(true);
            httpConnection.setUseCaches(false);
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("User-Agent", USER_AGENT);
            httpConnection.setRequestProperty("Accept","*/*");
            httpConnection.setRequestProperty("Accept-Encoding","identity");
            httpConnection.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.9,en;q=0.8");
            httpConnection.setRequestProperty("Cache-Control", "no-cache");
            httpConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());

            // Each part is written as: delimiter line, Content-Disposition line, Content-Type
            // header, then two CRLFs (one ending the header line, one forming the blank
            // separator), then the value and a CRLF. writeBytes keeps only the low byte of each
            // char, so values go out one byte per character.
            outputStream.writeBytes(twoHyphens + boundary + crlf);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "ipotype" + "\"" + crlf);
            outputStream.writeBytes("Content-Type: text/plain; charset=" + charset);
            outputStream.writeBytes(crlf + crlf);
            outputStream.writeBytes(params[1] + crlf);


            outputStream.writeBytes(twoHyphens + boundary + crlf);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "recordID" + "\"" + crlf);
            outputStream.writeBytes("Content-Type: text/plain; charset=" + charset);
            outputStream.writeBytes(crlf + crlf);
            outputStream.writeBytes(params[2] + crlf );
            // The closing delimiter, "--" + boundary + "--", ends the multipart body.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
            outputStream.flush();

            // Unlike getSimpleRequest, this always reads getInputStream, which throws IOException
            // for error statuses. An error response therefore leaves responseContent as "".
            int statusCode          = httpConnection.getResponseCode();
            AppDebugLog.println("Response Code in getMultiPartRequest : " + statusCode);
            BufferedReader reader   = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
            StringBuffer response   = new StringBuffer();
            String line             = "";

            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            responseContent = response.toString();
            AppDebugLog.println("responseContent in post of getMultiPartRequest : " + responseContent);

            reader.close();
            // disconnect
            httpConnection.disconnect();
        }
        catch (IOException ex) {
            AppDebugLog.println("IOException in getMultiPartRequest : "+ex.getMessage());
        }
        catch (Exception e){
            AppDebugLog.println("Exception : "+e.getMessage());
            e.printStackTrace();
        }
        finally {
            // The finally block disconnects on every exit, including exceptions thrown before the
            // response was read.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return null;
    }

    /* --------------------------Handling Background activity----------------------------------------*/
    @Override
    /*
     * This function is calling in background after call of execute method of AsyncTask.
     */
    protected HttpURLConnection doInBackground(String... params) {
        // These two parser-only types make no HTTP request in this task. They call the HTML parser
        // on the background thread and return null.
        if(currentRequest == HttpRequestType.BSEStockPriceRequest) {
            HTMLParser.parseBSEStockPriceResponse(responseContent);
        }
        else if(currentRequest == HttpRequestType.LiveSubscriptionRequest) {
            HTMLParser.parseLiveSubscriptionResponse(extraInfo);
        }
        else if(currentRequest == HttpRequestType.SendSubscriptionRequest) {
            // Subscription sends use the multipart POST. Every other type, including all those
            // parsed in onPostExecute, goes through getSimpleRequest.
            return getMultiPartRequest(params);
        }
        else {
            return getSimpleRequest(params);
        }
        return null;
    }

    @Override
    /*
     * Runs after doInBackground; parses the response for the current request type and notifies the delegate.
     */
    protected void onPostExecute(HttpURLConnection urlConnection) {
        // Runs on the UI thread after doInBackground. urlConnection is null for failed simple
        // requests, for multipart requests and for parser-only types, so the code below works from
        // responseContent instead.
        super.onPostExecute(urlConnection);
        // Types not listed here, such as the two handled in doInBackground and
        // SendSubscriptionRequest, fall to default and only reach the delegate.
        switch (currentRequest) {
            case RegisterRequest:
                ParseManager.parseGeneralResponse(responseContent);
                break;
            case OfferingRequest:
                ParseManager.parseOfferingResponse(responseContent,extraInfo);
                break;
            case FAQRequest:
                ParseManager.parseFAQResponse(responseContent);
                break;
            case HTTPAppListRequest:
                ParseManager.parseAppListResponse(responseContent);
                break;
            case OfferingDetailRequest:
                ParseManager.parseOfferingDetailResponse(responseContent,extraInfo);
                break;
            case CheckAppUpdateRequest:
                ParseManager.parseAppUpdateCheckResponse(responseContent,extraInfo);
                break;
            case DeleteMessageRequest:
                ParseManager.parseGeneralResponse(responseContent);
                break;
            case MessageListRequest:
                ParseManager.parseMessageListResponse(responseContent,extraInfo);
                break;
            case SendMessageRequest:
                ParseManager.parseSendMessageResponse(responseContent,extraInfo);
                break;
            case ApplyIPORequest:
                ParseManager.parseGeneralResponse(responseContent);
                break;
            case SuggestionRequest:
                ParseManager.parseGeneralResponse(responseContent);
                break;
            case StockTipsRequest:
                ParseManager.parseStockTipsResponse(responseContent,extraInfo);
                break;
            case StockTipDetailsRequest:
                ParseManager.parseStockTipDetailsResponse(responseContent,extraInfo);
                break;
            case NotificationListRequest:
                ParseManager.parseNotificationListResponse(responseContent,extraInfo);
                break;
            case VideoListRequest:
                ParseManager.parseVideoListResponse(responseContent);
                break;
            case QuizQuestionsRequest:
                ParseManager.parseQuizQuestionsResponse(responseContent);
                break;
            case LiveSubscriptionMainIPORequest:
                // The HTML subscription parsers also receive the request URL, taken from the
                // constructor field rather than from the execute params.
                HTMLParser.parseMainIPOSubscriptionData(responseContent,requestURL,extraInfo);
                break;
            case LiveSubscriptionSMEIPORequest:
                HTMLParser.parseSMEIPOSubscriptionResponse(responseContent,requestURL,extraInfo);
                break;
            default:
                break;
        }
        // The delegate is called after parsing, whether or not the request succeeded. After a
        // failure, txt is the empty string, or the error body when a simple request got status 400
        // or above.
        if(delegate!=null) {
            delegate.backgroundActivityComp(responseContent,currentRequest,extraInfo);
        }
    }

    /*
     * Takes a progress text; currently does nothing.
     */
    protected void onProgressUpdate(String text) {
    }
}
