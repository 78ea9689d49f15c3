/*
 * Hosts the funds account screen. It recolors the shared action bar, shows a back icon that
 * finishes the activity and sets the title. On a fresh start it adds a FundsFragment to
 * R.id.container; after recreation the fragment manager restores the earlier fragment instead.
 */
package cn.xm.djs.mfself;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;

/**
 * 账户信息界面<br>
 * <br>
 * 
 */
public class FundsActivity extends BaseActivity  {
	private ImageView imageView;
	private TextView textView;
	private FundsFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		//修改背景颜色
		findViewById(R.id.actionbar).setBackgroundColor(Color.parseColor("#5d5550"));
		imageView=(ImageView)findViewById(R.id.actionbar_back_icon);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				FundsActivity.this.finish();
			}
		});
		textView=(TextView)findViewById(R.id.actionbar_title);
		textView.setVisibility(View.VISIBLE);
		textView.setText("资金账户");
		if (savedInstanceState == null) {
			addFragment();
		}
	}

	/**
	 * 设置内容区域为fragment<br>
	 * 
	 */
	private void addFragment() {
		// The field is assigned only here, so it is set only when this activity instance added the
		// fragment itself.
		fragment=new FundsFragment();
		getSupportFragmentManager().beginTransaction()
		.add(R.id.container, fragment)
		.commit();
	}
}
