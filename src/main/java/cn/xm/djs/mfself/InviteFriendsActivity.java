/*
 * Lets the user send an invitation by SMS. It reuses the container layout with a back arrow and a
 * title, and inflates the invite view into the container. It shows the fixed invite text, and the
 * button hands that same text to the system SMS composer through SmsUtils.
 */
package cn.xm.djs.mfself;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;
import cn.xm.djs.utils.SmsUtils;

/**
 * 邀请好友：用短信把邀请发给朋友。
 */
public class InviteFriendsActivity extends BaseActivity {
    /**
     * A single constant feeds both the text on screen and the SMS body, so the two always match.
     */
    private static final String INVITE_TEXT = "我在用代酒师，应酬喝酒找代酒师，快来试试吧！【代酒师】";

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
        title.setText("邀请好友");

        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // The view is inflated with the container as parent but not attached, so it gets
        // FrameLayout layout params. It is then added by hand.
        View v = getLayoutInflater().inflate(R.layout.activity_invite_friends, container, false);
        container.addView(v);
        ((TextView) v.findViewById(R.id.content)).setText(INVITE_TEXT);
        v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收件人由用户在短信界面里选择
                SmsUtils.sendSms(context, "", INVITE_TEXT);
            }
        });
    }
}
