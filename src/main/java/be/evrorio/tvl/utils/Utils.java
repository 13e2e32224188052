/*
 * Static helpers with no shared state: reading EditText values, string and JSON checks, conversion
 * between Unix seconds and date types, the network check and reading a JSON asset.
 */
package be.evrorio.tvl.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class with generic utility methods
 */
public class Utils {

    /**
     * Returns the trimmed text of an EditText, or null when it is empty
     */
    public static String checkEditTextEmpty(EditText editText){
        String value = editText.getText().toString();
        // Only the exact empty string matches, so "  " returns "" after trimming instead of null.
        if(value.matches(""))
            return null;
        else
            return value.trim();
    }

    /**
     * Returns true when a string is not null or empty
     */
    public static boolean isStringNotNullOrEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Converts a timestamp in milliseconds to a Calendar object
     */
    public static Calendar unixToCalendar(long UnixTime){
        // Unlike the other Unix helpers, this one takes milliseconds, not seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(UnixTime);

        return  calendar;
    }

    public static DateTime unixToJoda(long unixTime){
        // Seconds are multiplied by 1000, so 1500 becomes 1,500,000 ms, in the default time zone.
        return new DateTime(unixTime * 1000L);
    }

    public static String unixToDateString(long unixTime){
        return new DateTime(unixTime * 1000L).toString();
    }

    public static String unixToShortDateString(long unixTime){
        Date date = new Date(unixTime * 1000L); // *1000 is to convert seconds to milliseconds
        // A new formatter is built on each call and uses the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy"); // the format of your date
        return sdf.format(date);
    }

    public static long getUnixNow(){
        // Integer division truncates, so 1999 ms gives 1 second.
        return System.currentTimeMillis()/1000;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any non-null active network counts as connected; context must be non-null, and the call
        // needs the ACCESS_NETWORK_STATE permission.
        return cm.getActiveNetworkInfo() != null;
    }

    public static String loadJSONFromAsset(Context context, String jsonFileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(jsonFileName);

            // The buffer is sized from available() and filled with a single read, then decoded as
            // UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // Any IOException from opening or reading the asset makes the method return null.
            return null;
        }
        return json;

    }

    public static boolean isJSONValid(String test) {
        // Null or empty input is logged and returns false without parsing.
        if(!isStringNotNullOrEmpty(test)){
            Logger.d("!isStringNotNullOrEmpty(test)"+"test = "+test);
            return false;
        }
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // An object is tried first, then an array: "[1]" fails as an object but passes as an
            // array, so it returns true, while "abc" fails both and returns false.
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
