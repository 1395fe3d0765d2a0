/*
 * Turns dates and "yyyy-MM-dd HH:mm:ss" strings into day lists, JSON summaries, readable
 * durations, weekday checks and time-of-day window checks, all in the device's default time zone.
 * The day-list path runs getDateInfo to getInfo to findDates: findDates steps one calendar day at
 * a time from the start, getInfo keeps all days, weekdays or weekend days by mode, and getDateInfo
 * adds a label for the mode. No state is shared between calls, since every method builds its own
 * SimpleDateFormat and Calendar. Parse failures are printed, and each method then falls back to
 * its own default.
 */
package com.mivono.parking.utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * Description :<br/>
 * 详情使用时间处理返回json数据
 */
public class DateInfoUtil {

    /**
     * @param date1
     * @param date2
     * @param mode  1代表全日,2代表工作日,3代表周六周日
     * @return
     */
    public static List<String> getInfo(Date date1, Date date2, int mode) {

        // The result holds one "yyyy-MM-dd" string per kept day, in ascending order; an unknown
        // mode or an end before the start yields an empty list.
        List<String> dateList = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        List<Date> dates = findDates(date1, date2);

        for (int i = 0; i < dates.size(); i++) {
            LogUtil.e("Datelist.get(i)=" + i + "=" + sdf.format(dates.get(i)));
        }
        // One Calendar is reused for every date; setTime resets it on each pass, so no field
        // carries over from the previous day.
        Calendar calendar = Calendar.getInstance();

        // Mode 1 keeps every day, 2 drops Saturday and Sunday, and 3 keeps only those two; for
        // example a Friday-to-Monday range gives four, two and two strings.
        switch (mode) {
            case 1:
                dateList.clear();
                for (Date date : dates) {
                    dateList.add(sdf.format(date));
                }
                break;
            case 2:
                dateList.clear();
                for (Date date : dates) {
                    calendar.setTime(date);
                    if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                        dateList.add(sdf.format(date));
                        LogUtil.e("sdf.format(date)" + sdf.format(date));
                    }
                }
                LogUtil.e("dateList.size()" + dateList.size());
                break;
            case 3:
                dateList.clear();
                for (Date date : dates) {
                    calendar.setTime(date);
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        dateList.add(sdf.format(date));
                    }
                }
                break;
            default:
                dateList.clear();
                break;

        }

        return dateList;
    }

    /**
     * 寻找指定日期范围内的日期集合
     *
     * @param dBegin
     * @param dEnd
     * @return List
     */
    private static List<Date> findDates(Date dBegin, Date dEnd) {
        // Returns the start plus one entry per day stepped forward while the stepped time is still
        // before dEnd, so both ends are included when they share a time of day; equal dates give
        // just dBegin.
        List<Date> listDate = new ArrayList<>();
        // An end before the start yields an empty list, which getInfo turns into an empty result.
        if (dEnd.before(dBegin)) {
            LogUtil.e("111");
            return listDate;
        }
        LogUtil.e("222");
        listDate.add(dBegin);
        Calendar calBegin = Calendar.getInstance();
        calBegin.setTime(dBegin);
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(dEnd);
        // The check runs before each step, so the last entry can pass dEnd by less than a day: a
        // start at 10:00 on day one and an end at 09:00 on day three yield three entries, the last
        // at 10:00 on day three. getTime returns a new Date each call, so the entries are distinct
        // objects.
        while (dEnd.after(calBegin.getTime())) {
            calBegin.add(Calendar.DAY_OF_MONTH, 1);
            listDate.add(calBegin.getTime());
        }
        return listDate;
    }

    /**
     * 根据拿到日期集合返回Json数据
     *
     * @param STime
     * @param ETime
     * @param status 1代表全日,2代表工作日,3代表周六周日
     * @return
     */
    public static String getDateInfo(Date STime, Date ETime, int status) throws JSONException {


        List<String> dateList = DateInfoUtil.getInfo(STime, ETime, status);
        JSONObject obj = new JSONObject();
        JSONArray jsArray = new JSONArray();
        for (int i = 0; i < dateList.size(); i++) {
            jsArray.put(dateList.get(i));
        }
        // The JSON carries "cycle" set to status and, for status 1 to 3 only, a "releaseMode"
        // label; any other status leaves just "cycle".
        obj.put("cycle", status);
        if (status == 1/*all*/)
            obj.put("releaseMode", "全日");
        else if (status == 2/*DataWorkD*/)
            obj.put("releaseMode", "仅工作日");
        else if (status == 3/*days*/)
            obj.put("releaseMode", "仅周六,周日");

        return obj.toString();
    }

    /**
     * 返回时间yyyy-MM-dd，传进yyyy-MM-dd HH:mm:ss
     *
     * @param time
     */
    public static String getYearMonthDay(String time) {
        // Keeps only the date part of a full timestamp by parsing it with the long pattern and
        // reformatting it with the short one.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = fmt.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat simpleDateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFmt.format(date);
    }

    /**
     * 根据拿到起始时间清除时分秒返回Json数据
     *
     * @param STime
     * @param ETime
     * @param status 0代表全日,1代表周一到周五,2代表周六周日
     * @return
     */
    public static String getStartAndEndTimeJson(Date STime, Date ETime, int status) throws JSONException {


        // Status codes here run 0 to 2 (all days, Monday to Friday, weekend), one lower than those
        // of getDateInfo; a status outside 0 to 2 leaves out "des".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String startDate = simpleDateFormat.format(STime);
        String endDate = simpleDateFormat.format(ETime);

        JSONObject obj = new JSONObject();
        obj.put("startdate", startDate);
        obj.put("enddate", endDate);
        obj.put("cycle", status);
        if (status == 0/*all*/)
            obj.put("des", "全日");
        else if (status == 1/*DataWorkD*/)
            obj.put("des", "周一到周五");
        else if (status == 2/*days*/)
            obj.put("des", "周六、周日");
        return obj.toString();
    }


    /**
     * Elapsed time from sendtime up to now, with units above the largest non-zero one left out.
     */
    public static String getduration(String sendtime) {
        // 获得两个时间的毫秒时间差异
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long day = 0;
        long hour = 0;
        long minute = 0;
        long second = 0;
        try {

            Date sent1 = sdf.parse(sendtime);
            Date now1 = new Date();
            // A sendtime later than now makes diff negative; division truncates toward zero, so
            // being 5 s ahead prints "-5秒".
            long diff = now1.getTime() - sent1.getTime();
            // Each unit is the total count in that unit minus what the larger units already hold:
            // diff 90,061,000 ms gives 1 day, 25 - 24 = 1 hour, 1,501 - 1,440 - 60 = 1 minute and
            // 1 second, shown as "1天1时1分1秒".
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            minute = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            second = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60);
        } catch (ParseException e) {
            // On a parse failure every part stays 0, so the result is "0秒".
            e.printStackTrace();
        }
        String result = "";
        // Zero lower units are still printed once a larger unit is shown, so exactly one hour
        // gives "1时0分0秒".
        if (day != 0) {
            result = day + "天" + hour + "时" + minute + "分" + second + "秒";
            return result;
        }
        if (hour != 0) {
            result = hour + "时" + minute + "分" + second + "秒";
            return result;
        }
        if (minute != 0) {
            result = minute + "分" + second + "秒";
            return result;
        }
        result = second + "秒";
        return result;

    }


    /**
     * Same breakdown and output as getduration, but between two given timestamps instead of up to
     * now; if either fails to parse the result is "0秒", and an end before the start gives negative
     * parts.
     */
    public static String getbetweenduration(String stime, String etime) {
        // 获得两个时间的毫秒时间差异
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long day = 0;
        long hour = 0;
        long minute = 0;
        long second = 0;
        try {

            Date start = sdf.parse(stime);
            Date end = sdf.parse(etime);
            long diff = end.getTime() - start.getTime();
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            minute = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            second = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String result = "";
        if (day != 0) {
            result = day + "天" + hour + "时" + minute + "分" + second + "秒";
            return result;
        }
        if (hour != 0) {
            result = hour + "时" + minute + "分" + second + "秒";
            return result;
        }
        if (minute != 0) {
            result = minute + "分" + second + "秒";
            return result;
        }
        result = second + "秒";
        return result;
    }

    /**
     * @param startTime yyyy-MM-dd HH:mm:ss
     * @param endTime   yyyy-MM-dd HH:mm:ss
     * @return day天hour小时min分sec秒        (例如: 1天2小时10分5秒)
     */
    public static String getDistanceTime(String startTime, String endTime) {

        // Uses the absolute gap, so the order of the arguments does not matter, and labels hours
        // "小时" rather than "时".
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date oneDate = null;
        Date twoDate = null;
        try {
            oneDate = df.parse(startTime);
            twoDate = df.parse(endTime);

            long time1 = oneDate.getTime();
            long time2 = twoDate.getTime();
            long diff;
            if (time1 < time2) {
                diff = time2 - time1;
            } else {
                diff = time1 - time2;
            }
            long day = diff / (24 * 60 * 60 * 1000);
            long hour = (diff / (60 * 60 * 1000) - day * 24);
            long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            long sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

            // Minutes and seconds always appear, so a 5-second gap gives "0分5秒".
            if (day > 0) {
                return day + "天" + hour + "小时" + min + "分" + sec + "秒";
            } else if (hour > 0) {
                return hour + "小时" + min + "分" + sec + "秒";
            } else {
                return min + "分" + sec + "秒";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only when a parse fails.
        return "";
    }

    /**
     * 是否逾期
     * @param time 逾期时间
     * @return
     */
    public static boolean isExc(String time){

        // An empty string counts as overdue.
        if ("".equals(time))
            return true;

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        long t1 = 0;
        try {
            date = df.parse(time);
            t1 = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure leaves t1 at 0, which is before now, so unparsable input also counts as
        // overdue; a time equal to now or later is not overdue.
        if (t1 >=  System.currentTimeMillis())
            return false;

        return true;
    }

    /**
     * "1"：周一到周五，"2"：周六周日，"0"：全日
     * @param type
     * @return
     */
    public static boolean isCorrectWeekDay(String type){

        //获得当前时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Today's weekday comes from formatting now as a date string and parsing it back in
        // dayForWeek, giving 1 for Monday through 7 for Sunday.
        Date now = new Date();
        String nowTime = simpleDateFormat.format(now);

        int n = dayForWeek(nowTime);//把时间转化为周数

        // Types other than "0", "1" and "2" return false; "0" matches every day without using n.
        switch (type){
            case "0":
                return true;
            case "1":

                List<String> workday = Arrays.asList("1","2","3","4","5");
                return workday.contains(n+"");

            case "2":

                List<String> holiday = Arrays.asList("6","7");
                return holiday.contains(n+"");

            default:
                return false;
        }

    }

    /**
     * 判断当时时间是星期几 <br>
     *
     * @param pTime
     * @return
     */
    public static int dayForWeek(String pTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // If parsing fails the Calendar keeps the current instant, so the result is today's
        // weekday.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int dayForWeek;
        // Calendar numbers Sunday 1 to Saturday 7; shifting down by one and mapping Sunday to 7
        // gives Monday 1 through Sunday 7.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            dayForWeek = 7;
        } else {
            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        }
        return dayForWeek;
    }


    /**
     * 返回当前时间是不是在 分享时段范围内
     * @param timeRange  ： 08:00-21:00
     * @return
     */
    public static boolean isIn(String timeRange) {
        // Expects "HH:mm-HH:mm"; the minute totals sMi and eMi only decide whether the window
        // crosses midnight, e.g. "22:00-06:00" gives 1320 ≥ 360.
        String[] time = timeRange.split("\\-");
        String startTime = time[0];
        String endTime = time[1];
        String startH = startTime.split("\\:")[0];
        String startM = startTime.split("\\:")[1];
        int sMi = Integer.parseInt(startH) * 60 + Integer.parseInt(startM);

        String endH = endTime.split("\\:")[0];
        String endM = endTime.split("\\:")[1];
        int eMi = Integer.parseInt(endH) * 60 + Integer.parseInt(endM);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date d1 = new Date();
        String nowDate = format.format(d1);
        // Both bounds are pinned to today's date, so the window is measured from today's start
        // time.
        String time01 = nowDate + " " + startTime + ":00";
        String time02 = nowDate + " " + endTime + ":00";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = df.parse(time01);
            dt2 = df.parse(time02);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A bound that failed to parse stays at 0, the epoch.
        long date1 = 0;
        if (dt1 != null) {
            date1 = dt1.getTime();
        }
        long date2 = 0;
        if (dt2 != null) {
            date2 = dt2.getTime();
        }

        // 结束时间不晚于开始时间时，结束时间算作次日
        if (sMi >= eMi) {
            // Equal start and end therefore give a full 24-hour window starting at the start time.
            date2 = date2 + 1000 * 60 * 60 * 24;
        }
        long currentTime = System.currentTimeMillis();

        // The start is inclusive and the end exclusive.
        if (date1 <= currentTime && currentTime < date2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断两个时间 是不是同一天
     * @return
     */
    public static boolean isSameDate(Date date1, Date date2) {
        // Compares year, month and day of month in the default time zone, so time of day is
        // ignored.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        boolean sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);

        boolean sameMonth = cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);

        boolean sameDate = cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);


        return sameYear && sameMonth && sameDate;
    }


    /**
     * 将format后的时间返回 例(10-24 12:00)
     * @param date
     * @return
     */
    public static String getMonthgoMinutes(String date) {

        // Returns null when parsing fails.
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return outputFormat.format(inputFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;

    }
    public static  String getStringDateS(Date date){
        DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return dateFormat.format(date);
    }
    public static  String getStringDateDay(Date date){
        DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return dateFormat.format(date);
    }

    public static  String getStringAfterDay(Date date){
        Date d1 = new Date();
        // Adds exactly 86,400,000 ms rather than one calendar day, then keeps only the date part.
        d1.setTime(date.getTime()+24*3600*1000);
        DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return dateFormat.format(d1);
    }

    public static Date getWebsiteDate() {
        try {
            // Reads the server's Date response header as a clock independent of the device time;
            // the call blocks on network I/O, so Android requires it to run off the main thread.
            URL url = new URL("http://www.baidu.com");// 取得资源对象
            URLConnection uc = url.openConnection();// 生成连接对象
            uc.connect(); // 发出连接
            // getDate returns 0 when the header is missing, which becomes the epoch.
            long ld = uc.getDate();// 读取网站日期时间
            return new Date(ld);// 转换为标准时间对象
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null means the URL or the connection failed.
        return null;
    }

    public static String shareTimeFormat(String date){
        String startDate = date.split("-")[0];
        String endDate = date.split("-")[1];
        // Only the hour parts are compared: "22:00-06:00" becomes "22:00-次日06:00", while equal
        // hours such as "08:30-08:10" come back unchanged.
        if (Integer.parseInt(startDate.split(":")[0]) > Integer.parseInt(endDate.split(":")[0])){
            return startDate + "-" + "次日" + endDate;
        } else {
            return date;
        }

    }


    public static Long getTime(String datestr) {

        Long time = null;
        // The pattern stops at minutes; parse reads only the leading text it needs, so a string
        // with a trailing ":ss" still parses and its seconds are ignored.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date;
        try {
            date = f.parse(datestr);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Null signals a parse failure, which isExpired checks for.
        return time;

    }

    public static boolean isExpired(String time){
        LogUtil.e("time=" + time);
        // An unparsable time counts as not expired, the opposite of isExc; a time equal to now
        // counts as expired.
        if (null != getTime(time)){
            Long myTime = getTime(time);
            long timeSet = myTime - System.currentTimeMillis();
            return timeSet <= 0;
        } else {
            return false;
        }
    }

    public static String getChineseWeek(Date date) {//获取中文的日期
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String weekst = "周日";
        // Maps Calendar's weekday constant to a short Chinese weekday label.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                weekst = "周日";
                break;
            case Calendar.MONDAY:
                weekst = "周一";
                break;
            case Calendar.TUESDAY:
                weekst = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekst = "周三";
                break;
            case Calendar.THURSDAY:
                weekst = "周四";
                break;
            case Calendar.FRIDAY:
                weekst = "周五";
                break;
            case Calendar.SATURDAY:
                weekst = "周六";
                break;
            default:
                weekst = "未知";
                break;
        }
        return weekst;

    }

}
