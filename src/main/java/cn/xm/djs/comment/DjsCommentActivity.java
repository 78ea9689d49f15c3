/*
 * Shows all comments for one id by hosting a DjsCommentFragment in the container layout, with the
 * "name" extra followed by a fixed suffix as the title. The "id" and "score" extras go to the
 * fragment. On recreation the existing fragment is looked up rather than added a second time.
 */
package cn.xm.djs.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;

public class DjsCommentActivity extends BaseActivity {

    private ImageView backIcon;
    private TextView title;
    private DjsCommentFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // init title bar
        title = (TextView) findViewById(R.id.actionbar_title);
        String name = getIntent().getStringExtra("name");
        // A missing "name" extra yields the literal text "null" before the suffix, because Java
        // string concatenation renders null that way.
        title.setText(name + "的评价");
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
        String score = getIntent().getStringExtra("score");
        if (savedInstanceState == null) {
            fragment = DjsCommentFragment.newInstance(id, score);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragment = (DjsCommentFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }
}
