/*
 * Pages a buyer's orders for one status from the buyerorder endpoint, 12 at a time, into a
 * RecyclerView. currentPage, isLoading and isRefresh hold the paging state. Reaching the bottom
 * while idle shows a footer and asks for the next page. Pull-to-refresh resets to page 1 and sets
 * isRefresh, so the answer replaces the list instead of extending it. isLoading blocks new fetches
 * while a request is pending and stays true once a short page or ret -38 marks the end. Requests
 * go out only while "isLogin" is true, and tapping an item opens OrderDetailActivity.
 */
package cn.xm.djs.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.MainActivity;
import cn.xm.djs.R;
import cn.xm.djs.adapter.OrderItemAdapter;
import cn.xm.djs.bean.OrderItem;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.Utils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment implements VolleyCallback{

	private View emptyOderView;
	/**
	 * Handed to OrderItemAdapter at creation, and cleared or refilled in place here.
	 */
	private List<OrderItem> items;
	/**
	 * Next page to request, starting at 1; each success moves it forward, including a ret -38
	 * answer.
	 */
	private int currentPage;
	private boolean isRefresh;
	/**
	 * True while a request is pending or once no more pages exist; the scroll listener does
	 * nothing while it is set.
	 */
	private boolean isLoading;
	private RecyclerView recyclerView;
	private OrderItemAdapter adapter;
	private SwipeRefreshLayout mSwipeLayout;
	private int status;

	public static OrderListFragment newInstance(int status) {
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		OrderListFragment fragment = new OrderListFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRefresh = false;
		items = new ArrayList<>();
		currentPage = 1;
		status = getArguments().getInt("status");

        // The first page is asked for in onCreate, before any view exists.
        getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_refresh_recyclerview, null);
		init(v);
		return v;
	}

    private void getData() {
		isLoading = true;

        // Logged out, nothing is sent, and isLoading is left true.
        if ((boolean) SPUtils.get(getActivity(), "isLogin", false)) {
			// This fragment is the callback, and no dialog helper is passed.
			postRequest("http://i.djs.example/drink/order/buyerorder", getPostBody(), this, null);
		}
    }

	private JSONObject getPostBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("cur_page", currentPage);
			// Must match the 12 in parseSuccessfulResult's end-of-list check.
			json.put("page_size", 12);
			json.put("status", status);
			json.put("buyer_id", SPUtils.get(getActivity(), "uid", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void init(View v) {

		recyclerView = (RecyclerView) v.findViewById(R.id.listview);

		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity()) {
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {
				// Lays out 300 extra pixels beyond the visible area.
				return 300;
			}
		};
		recyclerView.setLayoutManager(layoutManager);
		// Tells RecyclerView that item changes never change its own size.
		recyclerView.setHasFixedSize(true);
		adapter = new OrderItemAdapter(getActivity(), items);
		recyclerView.setAdapter(adapter);

		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter.setOnItemClickListener(new OrderItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(getActivity(),
						OrderDetailActivity.class);
				intent.putExtra("id", items.get(position).getOrder_id());
				startActivity(intent);
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {

				if (isLoading) {
					return;
				}
				// canScrollVertically(1) is false once the list cannot move further down, so the
				// bottom has been reached.
				if (!recyclerView.canScrollVertically(1)) {
					showFooterView();
					getData();
				}
			}
		});

		mSwipeLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_container);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						updateData();
					}
				});

		emptyOderView = v.findViewById(R.id.empty_order);
		// The empty view's button casts the host to MainActivity, so the fragment must live in
		// that activity.
		v.findViewById(R.id.order).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).setCurrentTap(0);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// After a logout, the list shown earlier is dropped and the empty view is shown.
		if (!(boolean) SPUtils.get(getActivity(), "isLogin", false)) {
			items.clear();
			adapter.notifyDataSetChanged();
			setEmptyOderView();
		} 
	}

	public void updateData() {	
		// Restarts at page 1. isRefresh makes the answer replace the list instead of appending
		// to it.
		// Logged out, getData sends nothing, so the spinner stops here.
		mSwipeLayout.setRefreshing((boolean) SPUtils.get(getActivity(), "isLogin", false));
		isRefresh = true;
		currentPage = 1;

		// Clears the shared order_updated flag, which the detail screen sets after a delete.
		SPUtils.put(getActivity(), "order_updated", false);

		getData();
	}

	@Override
	public void onSuccess(JSONObject result) {
		try {
			currentPage++;
			mSwipeLayout.setRefreshing(false);
			// Cleared before the ret check, so a normal page allows the next scroll fetch.
			isLoading = false;
			// For ret -38, loading stays blocked and the footer is removed. A refresh clears the
			// list, and the empty view appears when no order is left.
			if (result.getInt("ret") == -38) {
				isLoading = true;
				hideFooterView();
				if (isRefresh) {
					isRefresh = false;
					items.clear();
					adapter.notifyDataSetChanged();
				}
				if (items.size() == 0) {
					setEmptyOderView();
				}
			} else {
				// INVISIBLE hides the empty view but keeps its space in the layout.
				emptyOderView.setVisibility(View.INVISIBLE);
				parseSuccessfulResult(result);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void setEmptyOderView() {
		emptyOderView.setVisibility(View.VISIBLE);
	}

	private void parseSuccessfulResult(final JSONObject data) {
		
		// Gson parsing runs off the main thread; onPostExecute runs back on the main thread, where
		// the adapter is touched.
		Utils.executeAsyncTask(new AsyncTask<Object, Void, List<OrderItem>>() {

			@Override
			protected List<OrderItem> doInBackground(Object... params) {
				List<OrderItem> orders = null;
				try {
					String orderData = data.getString("list");
					Type orderType = new TypeToken<List<OrderItem>>() {
					}.getType();
					// e.g. a page of 12 leaves loading open, while a page of 5 sets isLoading and
					// stops further scroll fetches.
					orders = gson.fromJson(orderData, orderType);
					L.d("order size " + orders.size());
					// a short page means there is nothing more to load
					if (orders.size() < 12) {
						isLoading = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return orders;
			}

			@Override
			protected void onPostExecute(List<OrderItem> result) {
				super.onPostExecute(result);
				// result is null when "list" is missing, and then the list stays as it was.
				if (adapter != null && result != null) {
					if (isRefresh) {
						isRefresh = false;
						items.clear();
						items.addAll(result);
						adapter.notifyDataSetChanged();
					} else {
						// The page is handed to the adapter to append, on a scroll-driven load.
						adapter.addNewItems(result);
					}
				}
			}

		});

	}

	@Override
	protected void onRequestFailed() {
		// Failure keeps currentPage unchanged, so the next scroll asks for the same page again.
		mSwipeLayout.setRefreshing(false);
		hideFooterView();
		isLoading = false;
	}

	private void showFooterView() {
		// isLoading is set before getData, so further scroll events cannot add a second footer.
		isLoading = true;
		adapter.addFooter();
		// The last position is the footer just added.
		recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
	}

	private void hideFooterView() {
		adapter.removeFooter();
	}
	
}
