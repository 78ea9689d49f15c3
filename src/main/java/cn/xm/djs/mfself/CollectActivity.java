/*
 * Shows the favorites list: it uses the shared container layout, shows a back arrow that finishes
 * the activity, sets a fixed title, and puts a CollectFragment into the container.
 */
package cn.xm.djs.mfself;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;

/**
 * 我的收藏：在 activity_container 中显示 CollectFragment。
 */
public class CollectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ImageView backIcon = (ImageView) findViewById(R.id.actionbar_back_icon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setVisibility(View.VISIBLE);
        title.setText("我的收藏");
        CollectFragment fragment = new CollectFragment();
        // The fragment is added only on a fresh start. On recreation the fragment manager restores
        // the earlier instance itself, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
