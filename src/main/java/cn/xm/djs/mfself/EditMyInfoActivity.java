/*
 * Hosts EditMyInfoFragment in the container below a back icon and a title. The fragment is added
 * only on first creation, because after recreation the fragment manager restores it and a second
 * add would stack another copy.
 */
package cn.xm.djs.mfself;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;

/**
 * 修改个人信息
 */
public class EditMyInfoActivity extends BaseActivity {
    private ImageView imageView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        imageView = (ImageView) findViewById(R.id.actionbar_back_icon);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textView = (TextView) findViewById(R.id.actionbar_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText("个人资料");
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    private void addFragment() {
        EditMyInfoFragment fragment = new EditMyInfoFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }
}
