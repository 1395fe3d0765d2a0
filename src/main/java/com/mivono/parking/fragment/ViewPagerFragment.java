package com.mivono.parking.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivono.parking.R;
import com.mivono.parking.activitys.MarketDetailWithDayActivity;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 车位详情图片轮播的一页,显示 MarketDetailWithDayActivity.list 中第 index 张图片
 */
public class ViewPagerFragment extends Fragment {

    public ViewPagerFragment() {
    }

    public ViewPagerFragment(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.nownopic1).build();
        x.image().bind(iv_image, MarketDetailWithDayActivity.list.get(getArguments().getInt("index")), imageOptions);
        return view;
    }
}
