/*
 * Pulls single fields out of JSON response text built from status, code, msg and data members,
 * using org.json. Each method parses its whole input again and keeps no state, so calls can come
 * in any order. A parse error or a missing key is caught inside the method and printed. The method
 * then returns its own fallback value: "error", "", null, -1 or "0.00". Callers must test for the
 * fallback of the method they call.
 */
package com.mivono.parking.utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class ParseUtil {
    public static String getIsPhoneStatus(String jsondata){
        try {
            JSONObject json = new JSONObject(jsondata);
            // A status of exactly "1" returns the data member. Any other status returns code and
            // msg joined by a colon, so code 401 with msg "x" gives "401:x".
            if(json.getString("status").equals("1")){
                return json.getString("data");
            }else {
                return json.getString("code")+":"+json.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors give "error", which a caller cannot tell apart from a data value that
            // is also "error".
            return "error";
            }
    }
    public static String getStatus(String jsondata){
        try {
            JSONObject json = new JSONObject(jsondata);
            return json.getString("status")+"";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public static String getErrorMsg(String jsondata){
        try {
            JSONObject json = new JSONObject(jsondata);

            return json.getString("msg")+"";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Returns the top-level data member as a string. getData below instead serializes data as a
     * nested object.
     */
    public static String getdata(String jsondata){
        try {
            JSONObject json = new JSONObject(jsondata);

            return json.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    public static String getcode(String jsondata){
        try {
            JSONObject json = new JSONObject(jsondata);

            // Reads code from inside the data object, not from the top level as getIsPhoneStatus
            // does.
            return json.getJSONObject("data").getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    public static int getIntStatus(String jsondata){
        try {
            JSONObject json = new JSONObject(jsondata);
            return json.getInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
            // A return of -1 stands for failure, so a real status of -1 looks the same as a
            // failure.
            return -1;
        }
    }

    public static String getUserId(String jsondata){
        try {
            JSONObject json = new JSONObject(jsondata);
            if(json.getString("status").equals("1")){
                // The numeric id becomes a decimal string, so id 42 returns "42". Any status other
                // than "1" returns null, the same as a parse failure.
                return json.getJSONObject("data").getLong("id")+"";
            }else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getChePais(String jsondata){
        try {
            JSONObject json = new JSONObject(jsondata);
            // Serializes the array found at data.data, the same path getDatas reads. getMessges
            // reads data as an array at the top level.
            return json.getJSONObject("data").getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getMessges(String data){
        try {
            JSONObject json = new JSONObject(data);
            return  json.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    public static String getDatas(String data){
        try {
            JSONObject json = new JSONObject(data);
            return json.getJSONObject("data").getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getData(String data){
        try {
            JSONObject json = new JSONObject(data);
            return json.getJSONObject("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    public static int getIntData(String data){
        try {
            JSONObject json = new JSONObject(data);
            // -1 is both the failure value and a possible real data value.
            return json.getInt("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getMoney(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // Input with no status key skips this block and falls through to "0.00".
            if(json.has("status")) {
                int status = json.getInt("status");
                if (status == 1) {
                    JSONObject json1 = json.getJSONObject("data");
                    LogUtil.e("钱data="+json1);
                    // Reads total from the data object and passes it to MoneyUtil.getYuan, whose
                    // result is returned. Each step is logged at error level.
                    Long money = json1.getLong("total");
                    LogUtil.e("钱money="+money);
                    String yuan = MoneyUtil.getYuan(money);
                    LogUtil.e("钱yuan="+yuan);
                    return yuan;
                } else {
                    return "0.00";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0.00";
    }
    public static String getState(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // Reads state from inside the data object. Failure returns an empty string rather than
            // null.
            return json.getJSONObject("data").getString("state")+"";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
