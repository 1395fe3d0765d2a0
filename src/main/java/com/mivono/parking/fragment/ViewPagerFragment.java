/*
 * Each page reads its index from the fragment arguments and loads that entry of the host
 * activity's static image list with xUtils. The image is cropped to fill the view, with a fallback
 * drawable if loading fails.
 */
package com.mivono.parking.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivono.parking.R;
import com.mivono.parking.activitys.MarketDetail;
import com.mivono.parking.activitys.MarketDetailWithDayActivity;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.List;

/**
 * 车位详情图片轮播的一页,显示所在详情页(MarketDetailWithDayActivity 或 MarketDetail)的 list 中第 index 张图片
 */
public class ViewPagerFragment extends Fragment {

    /**
     * The framework uses this empty constructor when it recreates the fragment, and the index then
     * comes back from the saved arguments.
     */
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
        // Any host other than MarketDetail reads MarketDetailWithDayActivity.list. The index must
        // lie within the chosen list, or get throws.
        List<String> list = getActivity() instanceof MarketDetail ? MarketDetail.list : MarketDetailWithDayActivity.list;
        x.image().bind(iv_image, list.get(getArguments().getInt("index")), imageOptions);
        return view;
    }
}
