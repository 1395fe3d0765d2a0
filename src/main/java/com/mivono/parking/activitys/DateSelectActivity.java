/*
 * Lets the user pick a date on a calendar that starts seven days after today and ends twelve
 * months after today. Picking a date starts a background connection to a fixed remote site and
 * reads its Date header. When that read succeeds, a message to the main-thread handler returns the
 * calendar's selected date in milliseconds to the caller and finishes the activity.
 */
package com.mivono.parking.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.mivono.parking.R;
import com.wz.caldroid.CalendarPickerView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DateSelectActivity extends BaseActivity {

    private CalendarPickerView calendar;
    private LinearLayout ll_goback;

    private Context context;

    private Date webSiteDate;

    private Date selectDate;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_activity);
        context = this;
        Calendar nextYear = Calendar.getInstance();
        // The range runs from today plus 7 days to today plus 12 months. The extra add of 0 months
        // on firstDay has no effect.
        nextYear.add(Calendar.MONTH, 12);
        Calendar firstDay = Calendar.getInstance();
        firstDay.add(Calendar.DATE, 7);
        firstDay.add(Calendar.MONTH, 0);
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        // Today is passed to withSelectedDate as the preselected date; adding 0 days leaves it
        // unchanged.
        Calendar today = Calendar.getInstance();// 今天
        today.add(Calendar.DATE, 0);
        ArrayList<Date> presel = new ArrayList<Date>();// 选择的日期
        presel.add(today.getTime());
        calendar.setDecorators(Collections.emptyList());
        // MULTIPLE mode lets more than one date be selected at once.
        calendar.init(firstDay.getTime(), nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                .withSelectedDate(presel.get(0));

        initButtonListeners();
    }

    private void initButtonListeners() {
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                selectDate = date;

                // The network call runs off the main thread because Android does not allow network
                // access on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            URL url = new URL("http://www.taobao.com");// 取得资源对象
                            URLConnection uc = url.openConnection();// 生成连接对象
                            uc.connect(); // 发出连接
                            // URLConnection.getDate gives the server's Date header in
                            // milliseconds, or 0 when the header is absent.
                            long ld = uc.getDate(); // 取得网站日期时间

                            webSiteDate = new Date(ld);

                            // Only a successful connection posts message 1. On either exception
                            // nothing is sent and the activity stays open.
                            webdatehandler.sendEmptyMessage(1);

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }.start();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });

        ll_goback = (LinearLayout) findViewById(R.id.ll_goback);
        ll_goback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Created while the activity is built on the main thread, so handleMessage may call finish and
     * setResult.
     */
    private Handler webdatehandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Intent intent = new Intent();
                // The result is the calendar's current selection in milliseconds, not webSiteDate
                // or selectDate.
                intent.putExtra("SELETE_DATA_TIME", calendar.getSelectedDate().getTime());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

}
