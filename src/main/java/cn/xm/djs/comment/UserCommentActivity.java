/*
 * Hosts a UserCommentFragment for rating one order, passing it the "id" extra, under a fixed title
 * and a back arrow that finishes the activity. Like the other comment screens, it adds the
 * fragment only on first creation and otherwise fetches the restored one from the container.
 */
package cn.xm.djs.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;
import cn.xm.djs.utils.DensityUtils;

public class UserCommentActivity extends BaseActivity {

    private ImageView backIcon;
    private TextView title;
    private UserCommentFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // init title bar
        title = (TextView) findViewById(R.id.actionbar_title);
        title.setText("评价");
        title.setVisibility(View.VISIBLE);
        // init back icon
        backIcon = (ImageView) findViewById(R.id.actionbar_back_icon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String id = getIntent().getStringExtra("id");
        if (savedInstanceState == null) {
            fragment = UserCommentFragment.newInstance(id);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragment = (UserCommentFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * Converts 10 dp to pixels through DensityUtils and sets that value as an equal margin on all
     * four sides of the container's layout params. The cast requires the container's parent to be
     * a LinearLayout; otherwise it throws ClassCastException.
     */
    private void resizeContainer() {
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        int margin = DensityUtils.dp2px(this, 10);
        params.setMargins(margin, margin, margin, margin);
    }
}
