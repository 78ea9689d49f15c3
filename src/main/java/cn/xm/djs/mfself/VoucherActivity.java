/*
 * Shows the user's vouchers as a paged list, lets them add one by code, and returns the chosen
 * voucher to the screen that started this one. onCreate builds the views, then getData posts the
 * current page. onSuccess advances the page and either stops paging on the end-of-list code or
 * parses the rows in the background and appends them. Scrolling to the bottom fetches the next
 * page, and pull-to-refresh restarts at page 1. isLoading is the shared flag that blocks
 * overlapping or pointless requests, and a voucher added by code is appended to the same list.
 */
package cn.xm.djs.mfself;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;
import cn.xm.djs.adapter.VoucherItemAdapter;
import cn.xm.djs.bean.VoucherItem;
import cn.xm.djs.booking.ConfirmOrderActivity;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;
import cn.xm.djs.utils.Utils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherActivity extends BaseActivity implements AbsListView.OnScrollListener, VolleyCallback {
	/**
	 * Next page to request, starting at 1; it is incremented on every successful reply, including
	 * the end-of-list one.
	 */
	private int currentPage;
	/**
	 * True while a request is out or once paging has ended; onScrollStateChanged fetches only when
	 * it is false, and hideFooterView clears it.
	 */
	private boolean isLoading;
	private ListView mListview;
	private SwipeRefreshLayout mSwipeLayout;
	private List<VoucherItem> items;
	private VoucherItemAdapter adapter;
	private View footer;
	/**
	 * Set by a pull-to-refresh so that the next reply replaces the rows instead of appending to
	 * them.
	 */
	private boolean isRefresh;
	private ProgressBar progressBar;
	/**
	 * Limits the slide-in animation in showListview to a single run.
	 */
	private boolean isListViewShowing;
	private TextView emptyTextview;
	private EditText etVoucherNumber;
	private ImageView backIcon;
	private TextView title;
	private String voucherCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher);
		isRefresh = false;
		isListViewShowing = false;
		items = new ArrayList();
		currentPage = 1;
		init();
		getData();
	}

	private void getData() {
		// Set before posting so that a scroll during the request does not send a second one.
		isLoading = true;

		postRequest("http://shop.example/drink/buyer/ticket", getPostBody(), this, null);
	}

	private JSONObject getPostBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("cur_page", currentPage);
			// The page size of 12 must match the check in parseSuccessfulResult, where a shorter
			// page ends paging.
			json.put("page_size", 12);
			json.put("uid", SPUtils.get(context, "uid", ""));
			json.put("status", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void init() {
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
		// A caller can override the default title through the msg extra.
		if (getIntent().hasExtra("msg")) {
			title.setText(getIntent().getStringExtra("msg"));
		} else {
			title.setText("优惠券");
		}
		etVoucherNumber = (EditText) findViewById(R.id.number);
		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addVoucher();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		emptyTextview = (TextView) findViewById(R.id.emptyView);
		footer = LayoutInflater.from(context).inflate(R.layout.footer_view, null);
		mListview = (ListView) findViewById(R.id.listview);
		mListview.addFooterView(footer);
		hideFooterView();
		adapter = new VoucherItemAdapter(context, items);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= items.size()) return; // the loading footer
				Intent intent = new Intent(context, ConfirmOrderActivity.class);
				VoucherItem item = items.get(position);
				intent.putExtra("id", item.getId());
				intent.putExtra("price", item.getAmount());
				// Hands the voucher's id and amount back to the screen that started this one for a
				// result, then closes.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mListview.setOnScrollListener(this);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				updateData();
			}
		});
		// Start the list off-screen; showListview() slides it into place
		mSwipeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes this run once, on the first frame after
				// layout, when the height is known.
				mSwipeLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				mSwipeLayout.setTranslationY(mSwipeLayout.getHeight());
				// Returning false cancels this frame, so the list is never drawn in place before
				// being pushed down by its own height.
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void updateData() {
		isRefresh = true;
		// Paging restarts at 1. Old rows stay on screen until the answer arrives, because items
		// is only cleared then.
		currentPage = 1;
		mSwipeLayout.setRefreshing(true);
		getData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// canScrollVertically(1) is false once the list can scroll no further down, meaning its
		// last row (the footer) has been reached.
		if (!mListview.canScrollVertically(1) && !isLoading) {
			showFooterView();
			getData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onSuccess(JSONObject result) {
		// Incremented before the branch, so after page 1 returns its rows the next scroll requests
		// page 2.
		currentPage++;
		mSwipeLayout.setRefreshing(false);
		// hideFooterView resets isLoading to false, so the end-of-list branch below must run after
		// this call to set it back to true.
		hideFooterView();
		// -38: no more entries on the server
		if (getJsonInt(result) == -38) {
			isLoading = true;
			if (isRefresh) {
				isRefresh = false;
				// On a refresh that finds nothing, the old rows are dropped so that the empty
				// message can appear.
				items.clear();
				adapter.notifyDataSetChanged();
			}
			// The empty message is shown only when no rows are left.
			if (adapter.getCount() == 0) {
				setEmptyView();
			}
		} else {
			parseSuccessfulResult(result);
		}
	}

	private void setEmptyView() {
		progressBar.setVisibility(View.INVISIBLE);
		emptyTextview.setVisibility(View.VISIBLE);
	}

	private void parseSuccessfulResult(final JSONObject data) {
		Utils.executeAsyncTask(new AsyncTask<Object, Void, List<VoucherItem>>() {

			@Override
			protected List<VoucherItem> doInBackground(Object... params) {
				List vouchers = null;
				try {
					// Runs off the main thread; the JSON array under the list key is turned into
					// VoucherItem objects by Gson, using the TypeToken for the generic list type.
					String voucherData = data.getString("list");
					Type voucherType = new TypeToken<List<VoucherItem>>() {
					}.getType();
					vouchers = gson.fromJson(voucherData, voucherType);
					L.d("order size " + vouchers.size());
					// A page shorter than the requested 12 is the last one, so paging stops. For
					// example, 5 rows on page 3 leave isLoading true until a refresh.
					if (vouchers.size() < 12) {
						isLoading = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return vouchers;
			}

			@Override
			protected void onPostExecute(List<VoucherItem> result) {
				super.onPostExecute(result);
				// A null result, as when the list key is missing, changes nothing.
				if (adapter != null && result != null) {
					// Clearing here, on the main thread once the reply is in, keeps the old rows
					// visible while a refresh is running.
					if (isRefresh) {
						isRefresh = false;
						items.clear();
					}
					items.addAll(result);
					adapter.notifyDataSetChanged();

					showListview();
				}
			}
		});
	}

	private void showListview() {
		if (!isListViewShowing) {
			isListViewShowing = true;
			progressBar.setVisibility(View.INVISIBLE);
			// Animates from the offset set in onPreDraw back to 0 over 700 ms.
			ObjectAnimator animator = ObjectAnimator.ofFloat(mSwipeLayout, "TranslationY", 0);
			animator.setDuration(700);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.start();
		}
	}

	private void hideFooterView() {
		isLoading = false;
		footer.setVisibility(View.GONE);
	}

	private void showFooterView() {
		footer.setVisibility(View.VISIBLE);
		// Posted so that the selection runs after the list lays out the now-visible footer, which
		// scrolls it into view.
		mListview.post(new Runnable() {

			@Override
			public void run() {
				mListview.setSelection(mListview.getCount());
			}
		});
	}
	
	private void addVoucher(){
		// The typed code is kept in voucherCode for getVoucherBody to send.
		voucherCode = etVoucherNumber.getText().toString();
		postRequest("http://shop.example/drink/buyer/createticket",getVoucherBody(),new VolleyCallback() {
			
			@Override
			public void onSuccess(JSONObject result) {
				int code = getJsonInt(result);
				// Code 0 means the server accepted the code and returned the new voucher under
				// ticket; any other code only shows a short message that the voucher is invalid.
				if(code==0){
					VoucherItem item = gson.fromJson(getJsonString(result, "ticket"), VoucherItem.class);
					items.add(item);
					adapter.notifyDataSetChanged();
					// Hides the empty message in case the list had no rows before.
					emptyTextview.setVisibility(View.GONE);
					showListview();
				}else{
					T.showShort(context, "优惠券无效");
					
				}
			}
		},new DialogHelper(getSupportFragmentManager()));
	}

	private JSONObject getVoucherBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", SPUtils.get(context, "uid", ""));
			json.put("code",voucherCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
