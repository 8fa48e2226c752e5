package rtsf.root.com.rtmaster.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

/**
 * 订单位置：显示地址，并把经纬度和地址交给手机上的地图应用（带标记）。
 */
public class BaiduFragment extends BaseFragment {
    private String longitude, latitude, address;

    public BaiduFragment() {
        super(R.layout.fragment_baidu);
    }

    @Override
    protected void initPage(View view) {
        longitude = activity.getIntent().getStringExtra("longitude");
        latitude = activity.getIntent().getStringExtra("latitude");
        address = activity.getIntent().getStringExtra("address");
        ((TextView) view.findViewById(R.id.baidu_address)).setText(address);
        view.findViewById(R.id.baidu_open_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
        openMap();
    }

    //打开地图应用，在订单位置显示标记
    private void openMap() {
        String label = address == null ? "" : Uri.encode(address);
        String uri;
        if (latitude == null || longitude == null || latitude.equals("null") || longitude.equals("null")) {
            uri = "geo:0,0?q=" + label;
        } else {
            String position = latitude + "," + longitude;
            uri = "geo:" + position + "?q=" + position + "(" + label + ")";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(activity, "未安装地图应用", Toast.LENGTH_SHORT).show();
        }
    }
}
