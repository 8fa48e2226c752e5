/*
 * Builds one ImageView per URL in the photos extra, loads each through the shared ImageLoader and
 * pages them in a ViewPager, with an index label in position/count form. Tapping any image
 * finishes the activity.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BasePageAdapter;

/**
 * 查看图片：photos（图片地址列表）左右翻页，从 current_item 开始，点击图片关闭。
 */
public class LookImageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_image);
        // A missing photos extra gives an empty pager and leaves the label without text.
        final ArrayList<String> photos = getIntent().getStringArrayListExtra("photos");
        int current = getIntent().getIntExtra("current_item", 0);
        final TextView index = (TextView) findViewById(R.id.look_image_index);
        ViewPager pager = (ViewPager) findViewById(R.id.look_image_pager);
        ArrayList<View> views = new ArrayList<View>();
        if (photos != null) {
            for (String url : photos) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                ImageLoader.getInstance().displayImage(url, imageView);
                views.add(imageView);
            }
        }
        // count is fixed here, so the page listener shows 2/5 for position 1 of five images.
        final int count = views.size();
        pager.setAdapter(new BasePageAdapter(views));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index.setText((position + 1) + "/" + count);
            }
        });
        // An out-of-range current_item is ignored: the pager stays on the first page and the label
        // stays empty until a page is selected. The label is set directly because selecting the
        // page already shown, such as 0, does not call onPageSelected.
        if (current >= 0 && current < count) {
            pager.setCurrentItem(current);
            index.setText((current + 1) + "/" + count);
        }
    }
}
