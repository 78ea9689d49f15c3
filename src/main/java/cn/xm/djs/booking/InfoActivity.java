/*
 * Hosts the provider info screen: it puts an InfoFragment, built from the "uid" extra, into
 * R.id.container and sets a visible back icon and a fixed title in the action bar.
 */
package cn.xm.djs.booking;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.R;

/**
 * 代酒师详细信息界面
 */
public class InfoActivity extends AppCompatActivity {

    /**
     * Intent extra key that callers use to pass the provider id.
     */
    public static final String UID = "uid";

    private ImageView backIcon;
    private TextView title;
    private int currentFragment;
    private InfoFragment infoFragment;
    private TradeFragment tradeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Only the first creation adds the fragment; after recreation the manager has already
        // restored it, so it is looked up instead of added again.
        if (savedInstanceState == null) {
            infoFragment = InfoFragment.newInstance(getIntent().getStringExtra(UID));
            addFragment();
        } else {
            infoFragment = (InfoFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        tradeFragment = new TradeFragment();
        init();
    }

    private void init() {
        currentFragment = 0;
        backIcon = (ImageView) findViewById(R.id.actionbar_back_icon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.actionbar_title);
        title.setVisibility(View.VISIBLE);
        title.setText("代酒师");
    }

    private void addFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.container, infoFragment).commit();
    }

}
