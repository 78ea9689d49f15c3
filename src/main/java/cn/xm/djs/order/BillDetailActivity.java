/*
 * Hosts a BillDetailFragment under a titled action bar with a back button. The starting intent's
 * extras, including the bill id, are passed on as the fragment's arguments.
 */
package cn.xm.djs.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;

public class BillDetailActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ImageView backIcon = (ImageView)findViewById(R.id.actionbar_back_icon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView)findViewById(R.id.actionbar_title);
        title.setVisibility(View.VISIBLE);
        title.setText("账单明细");
        BillDetailFragment fragment = BillDetailFragment.newInstance(getIntent().getExtras());
        // Added only on a fresh start. After recreation the fragment manager restores the earlier
        // fragment, and adding this one as well would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

}
