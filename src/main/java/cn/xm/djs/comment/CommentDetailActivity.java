/*
 * Hosts one CommentDetailFragment in the shared container layout, under a title bar whose back
 * arrow finishes the activity. The "id" and "type" extras from the launching intent go to the
 * fragment's factory.
 */
package cn.xm.djs.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;

public class CommentDetailActivity extends BaseActivity {

    private ImageView backIcon;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // init title bar
        title = (TextView) findViewById(R.id.actionbar_title);
        title.setText("评价详情");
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
        // A missing "type" extra falls back to DJS, which opens the thread read-only.
        int type = getIntent().getIntExtra("type", CommentDetailFragment.DJS);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            CommentDetailFragment fragment = CommentDetailFragment.newInstance(id, type);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
