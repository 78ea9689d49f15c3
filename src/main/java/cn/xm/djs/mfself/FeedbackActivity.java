/*
 * Hosts the feedback screen. onCreate loads the shared container layout, shows the action bar back
 * icon, which finishes the activity, and sets the title. It then places a FeedbackFragment in
 * R.id.container. The fragment is added only on a fresh start, because after recreation the
 * fragment manager restores the existing one and adding again would stack a second copy.
 */
package cn.xm.djs.mfself;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xm.djs.R;
import cn.xm.djs.utils.DensityUtils;

public class FeedbackActivity extends FragmentActivity {
	private ImageView imageView;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_container);
		imageView=(ImageView)findViewById(R.id.actionbar_back_icon);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		textView=(TextView)findViewById(R.id.actionbar_title);
		textView.setVisibility(View.VISIBLE);
		textView.setText("意见反馈");
		if (savedInstanceState == null) {
			addFragment();
		}
	}
	
	
	/**
	 * 重新设定内容区域view大小<br>
	 * <br>
	 * 该方法暂时不用
	 */
	private void resizeContainer() {
		FrameLayout container=(FrameLayout)findViewById(R.id.container);
		// The cast requires the container's parent to be a LinearLayout; with any other parent,
		// getLayoutParams returns another type and the cast throws ClassCastException.
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) container.getLayoutParams();
		//10dp转为像素：就是设置边距为10dp
		int margin=DensityUtils.dp2px(this, 10f);
		
		// The margins are written straight into the container's own params object.
		params.setMargins(margin, margin, margin, margin);
	}
	
	/**
	 * 设置内容区域为指定的Fragment<br>
	 * 
	 */
	private void addFragment() {
		FeedbackFragment fragment=new FeedbackFragment();
		getSupportFragmentManager().beginTransaction()
		.add(R.id.container, fragment)
		.commit();
	}
	
}
