/*
 * Sends every network request through one shared static asynchronous HTTP client. The helpers for
 * the booking service join a relative path to a base URL read once at class load. The Google
 * geocode and static map helpers use absolute URLs and go through a private overload that adds no
 * base URL. Results come back only through the caller's response handler; each method returns as
 * soon as the request is queued. fixJson is a separate text helper that turns a wrapped service
 * reply into a JSON object string.
 */
package co.dorvalin.cmsmobilebookerlib.Web;

import android.util.Log;

import co.dorvalin.cmsmobilebookerlib.ApplicationController;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

public class CMSRestClient {
	
	/**
	 * Read once when the class loads, so a later change to what getBASE_URL returns does not reach
	 * requests made here.
	 */
	private static final String BASE_URL = ApplicationController.getBASE_URL();
	private static final String URL_SaveJobAll = "CmsWS/cms/SaveJobAll?";
	private static final String URL_GetQutation = "CmsWs/cms/json/GetQutation";
	/**
	 * This and the static map URL are full addresses, so they must go through the two-argument
	 * get, which adds no base URL.
	 */
	private static final String URL_GetGoogleGeoCodeAddresses = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false&";
	private static final String URL_GetAllVehicles = "CmsWS/cms/json/GetAllVehicles";
	private static final String URL_GetDriverLocation = "CmsWS/cms/json/GetDriverLocation?";
	private static final String URL_GetDriverLocationFromGoogle = "http://maps.google.com/maps/api/staticmap?";
	private static final String URL_GetJobDetails = "CmsWS/cms/json/GetJobDetails?";
	private static final String URL_JobCancelByID = "CmsWS/cms/json/JobCancelByID?";
	private static final String URL_GetAllHotels = "CmsWS/cms/json/GetAllHotels";
	private static final String URL_GetAllAirports = "CmsWS/cms/json/GetAllAirports";
	private static final String URL_GetAllStations = "CmsWS/cms/json/GetAllStations";


	private static Date date = new Date();
	/**
	 * The timestamp is taken once at class load, so every connectivity check in the same process
	 * uses the same URL.
	 */
	private static final String GOOGLE_URL = "http://www.google.com?date="+ date.getTime();

	/**
	 * The timeout is set on the single shared client, so it holds for every later request made
	 * through this class.
	 */
	public static void setTimeOut(int timeOut){
		client.setTimeout(timeOut);
	}
	
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static String TAG = "com.dorvalin.cmsmobilebookerlib.Web.CMSRestClient";

    /**
     * The path is joined to BASE_URL by plain concatenation, with no slash added between them.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Logs each full URL at debug level before returning it.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
    	Log.d(TAG, BASE_URL + relativeUrl);
        return BASE_URL + relativeUrl;
    }
    
    /**
     * Success or failure is reported only through the handler's callbacks once the request to the
     * Google page completes.
     */
    public static void hasActiveInternetConnection(AsyncHttpResponseHandler responseHandler){
    	client.get(GOOGLE_URL, responseHandler);
    }
    
    /**
     * Cleans a reply before it is parsed as JSON. It removes every backslash and the first double
     * quote, then finds the namespace marker, first with a trailing comma and then without one. It
     * keeps the text from 30 characters past the marker's start up to two characters before the
     * end, and puts "{" in front. For example, a marker at position 5 keeps the text from position
     * 35 to length minus 2. The marker with its comma is 30 characters long. With the shorter
     * form, the cut also skips the one character after the marker. If neither marker is found,
     * index is -1 and the cut starts at position 29.
     */
    public static String fixJson(String json){
    	String myResponse = json;
                    
        myResponse = myResponse.replaceAll("\\\\", "");
        myResponse = myResponse.replaceFirst("\"", "");
        
        int index = myResponse.indexOf("@xmlns\":\"http://tempuri.org/\",");
        
        if(index == -1){
        	index = myResponse.indexOf("@xmlns\":\"http://tempuri.org/\"");
        }
        
        // skip past the xmlns marker
        int startIndex = index + 30;
        
        // drop the two trailing characters
        int endIndex = myResponse.length() - 2;
        
        return "{" + myResponse.substring(startIndex, endIndex);
    }
    
    /**
     * These list requests send no parameters, so null is passed as the params.
     */
    public static void getAllVehicles(AsyncHttpResponseHandler responseHandler) {
        get(URL_GetAllVehicles, null, responseHandler);
    }
    
    public static void getAllHotels(AsyncHttpResponseHandler responseHandler) {
        get(URL_GetAllHotels, null, responseHandler);
    }
    
    public static void getAllAirports(AsyncHttpResponseHandler responseHandler) {
        get(URL_GetAllAirports, null, responseHandler);
    }
    
    public static void getAllStations(AsyncHttpResponseHandler responseHandler) {
        get(URL_GetAllStations, null, responseHandler);
    }
    
    /**
     * The params must not be null, because their toString is logged. The "End" log runs right
     * after the request is queued, before any response arrives.
     */
    public static void getQutation(RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	Log.d(TAG, "getQutation() Start");
        get(URL_GetQutation, params, responseHandler);
        Log.d(TAG, client.toString() + params.toString());
        Log.d(TAG, "getQutation() End");
    }
    
    /**
     * The save request is sent as a GET, with the booking data carried in the params.
     */
    public static void getSaveJobAll(RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	Log.d(TAG, "getSaveJobAll() Start");
        get(URL_SaveJobAll, params, responseHandler);
        Log.d(TAG, client.toString() + params.toString());
        Log.d(TAG, "getSaveJobAll() End");
    }
    
    /**
     * The caller's text is appended to the geocode URL as it is, so it must already be an encoded
     * query string.
     */
    public static void getGoogleGeoCodeAddresses(String params, AsyncHttpResponseHandler responseHandler) {
    	Log.d(TAG, "getGoogleGeoCodeAddresses() Start");
        get(URL_GetGoogleGeoCodeAddresses + params, responseHandler);
        Log.d(TAG, "getGoogleGeoCodeAddresses() End");
    }
    
    /**
     * Sends the URL exactly as given, without the base URL and without request params.
     */
    private static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }
    
    public static void getJobDetails(RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	Log.d(TAG, "getJobDetails() Start");
        get(URL_GetJobDetails, params, responseHandler);
        Log.d(TAG, client.toString() + params.toString());
        Log.d(TAG, "getJobDetails() End");
    }
    
    /**
     * Like the other service helpers, this logs the shared client and the params right after
     * queueing the cancel request.
     */
    public static void JobCancelByID(RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	Log.d(TAG, "JobCancelByID() Start");
        get(URL_JobCancelByID, params, responseHandler);
        Log.d(TAG, client.toString() + params.toString());
        Log.d(TAG, "JobCancelByID() End");
    }
    
    public static void getDriverLocation(RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	Log.d(TAG, "getDriverLocation() Start");
        get(URL_GetDriverLocation, params, responseHandler);
        Log.d(TAG, client.toString() + params.toString());
        Log.d(TAG, "getDriverLocation() End");
    }
    
    /**
     * Builds the static map URL by appending the caller's query text to the fixed Google prefix,
     * with no encoding here.
     */
    public static void getDriverLocationFormGoogle(String params, AsyncHttpResponseHandler responseHandler) {
    	Log.d(TAG, "getDriverLocationFormGoogle() Start");
        get(URL_GetDriverLocationFromGoogle + params, responseHandler);
        Log.d(TAG, "getDriverLocationFormGoogle() End");
    }
    
}
