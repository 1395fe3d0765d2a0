/*
 * Looks up place names typed by the user with the platform Geocoder and lists up to ten matches;
 * tapping one returns its latitude and longitude to the caller with result code 1 and closes the
 * screen. The lookup runs on a new background thread and hands its list back through
 * runOnUiThread, where showPlaces replaces the places field that the item click handler reads by
 * position.
 */
package com.mivono.parking.activitys;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.mivono.parking.R;
import com.mivono.parking.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 关键字搜索地点,点选后把经纬度返回给找车位页面
 */
public class KeyWordSearchActivity extends BaseActivity {
    private EditText et_keyword;
    private ListView lv_places;
    /**
     * Always matches the rows on screen, because showPlaces swaps it in together with the adapter
     * built from it.
     */
    private List<Address> places = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword_search);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        lv_places = (ListView) findViewById(R.id.lv_places);
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a separate lookup; if several are in flight, whichever finishes
                // last decides the list.
                search(et_keyword.getText().toString().trim());
            }
        });
        lv_places.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("destLatitude", places.get(position).getLatitude());
                intent.putExtra("destLongitude", places.get(position).getLongitude());
                setResult(1, intent);
                finish();
            }
        });
    }

    private void search(final String keyword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Address> result = new ArrayList<>();
                try {
                    List<Address> found = new Geocoder(KeyWordSearchActivity.this).getFromLocationName(keyword, 10);
                    if (found != null) {
                        result.addAll(found);
                    }
                } catch (IOException e) {
                    // An IOException leaves result empty, so the user sees the not-found toast
                    // rather than an error.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlaces(result);
                    }
                });
            }
        }).start();
    }

    private void showPlaces(List<Address> result) {
        places = result;
        List<String> lines = new ArrayList<>();
        for (Address address : places) {
            // Only the first address line of each match is shown.
            lines.add(address.getAddressLine(0));
        }
        lv_places.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        if (places.isEmpty()) {
            ToastUtils.showShort("未找到相关地点");
        }
    }
}
