/*
 * Shows the logged-in user's bills as a paged list with pull-to-refresh, and opens a bill's detail
 * screen when a row is tapped. onCreate sends the first page request and onCreateView builds the
 * list. onSuccess advances the page and either ends paging on the end-of-list code or parses the
 * rows in the background and appends them. The scroll listener, the reply handlers and
 * onRequestFailed all share isLoading, which keeps one request out at a time and stops paging
 * after the last page.
 */
package cn.xm.djs.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.adapter.BillItemAdapter;
import cn.xm.djs.bean.BillItem;
import cn.xm.djs.helper.EmptyViewHelper;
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

public class BillListFragment extends BaseFragment implements AbsListView.OnScrollListener, VolleyCallback{
    private ListView mListview;
    private SwipeRefreshLayout mSwipeLayout;
    private BillItemAdapter adapter;
    private List<BillItem> items;
    /**
     * Page to request next; it starts at 1, is reset by a refresh and is incremented on each
     * successful reply.
     */
    private int currentPage;
    /**
     * Stops the scroll listener from sending more requests; hideFooterView clears it, and it is
     * set again when paging ends.
     */
    private boolean isLoading;
    private boolean isRefresh;
    private View footer;
    private View emptyOderView;
    private EmptyViewHelper emptyViewHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRefresh = false;
        items = new ArrayList<BillItem>();
        currentPage = 1;
        getData();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v  = inflater.inflate(R.layout.fragment_listview, null);
        // The footer is inflated before init because init adds it to the list.
        footer = inflater.inflate(R.layout.footer_view, null);
        init(v);
        return v;
    }
    
    
    
    private void getData(){
        isLoading = true;
        // With isLogin false nothing is posted, and isLoading stays true.
        if ((boolean)SPUtils.get(getActivity(), "isLogin", false)) {
            postRequest("http://shop.example/drink/buyer/rechargelist", getPostBody(), this, null);
        }
    }
    
    private JSONObject getPostBody(){
        JSONObject json = new JSONObject();
        try {
            json.put("cur_page", currentPage);
            json.put("page_size", 12);
            json.put("uid",SPUtils.get(getActivity(), "uid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    private void init(View v){
        mListview = (ListView)v.findViewById(R.id.listview);
        // A 1 dp divider, converted to pixels for the screen density.
        mListview.setDividerHeight((int) Utils.dpToPx(1));
        mListview.addFooterView(footer);
        hideFooterView();
        adapter = new BillItemAdapter(getActivity(), items);
        mListview.setAdapter(adapter);
        // setEmptyOderView later removes this helper's view when there are no bills.
        emptyViewHelper = new EmptyViewHelper(mListview, "正在加载…", (FrameLayout)v.findViewById(R.id.parent));
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                L.d("list item click");
            }
        });
        mListview.setOnScrollListener(this);
        
        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(
        android.R.color.holo_blue_bright, android.R.color.holo_green_light,
        android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                updateData();
            }
        });
        
        emptyOderView = v.findViewById(R.id.empty_order);
        ((TextView)v.findViewById(R.id.order)).setText("没有账单记录");
        
        // Replaces the listener set above, so tapping a row opens that bill's detail screen by its
        // id.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (position >= items.size()) return; // the loading footer
                String billId = items.get(position).getId();
                Intent intent = new Intent(getActivity(),BillDetailActivity.class);
                intent.putExtra("id", billId);
                startActivity(intent);
                
            }
        });
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the screen comes back with no rows and no refresh running, the no-bills view is
        // shown.
        if (adapter.getCount() ==0 && !mSwipeLayout.isRefreshing()) {
            setEmptyOderView();
        }
    }
    
    public void updateData(){
        isRefresh  = true;
        currentPage = 1;
        // Logged out, getData sends nothing, so the spinner stops here.
        mSwipeLayout.setRefreshing((boolean)SPUtils.get(getActivity(), "isLogin", false));
        getData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!mListview.canScrollVertically(1) && !isLoading) {
            showFooterView();
            getData(); 
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        
    }

    @Override
    public void onSuccess(JSONObject result) {
        try {
            currentPage++;
            mSwipeLayout.setRefreshing(false);
            hideFooterView();
            // -38: no more entries on the server
            if (result.getInt("ret")==-38) {
                // Set after hideFooterView has reset it, so no further pages are requested.
                isLoading = true;
                if (adapter.getCount()==0) {
                    setEmptyOderView();
                }
                
            }else{
                // Rows arrived, so the no-bills view is hidden before they are parsed.
                emptyOderView.setVisibility(View.INVISIBLE);
                parseSuccessfulResult(result);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Swaps the helper's view for the no-bills view.
     */
    private void setEmptyOderView() {
        emptyViewHelper.removeEmptyView();
        emptyOderView.setVisibility(View.VISIBLE);
        
    }

    private void parseSuccessfulResult(final JSONObject data) {
        Utils.executeAsyncTask(new AsyncTask<Object, Void, List<BillItem>>() {

            @Override
            protected List<BillItem> doInBackground(Object... params) {
                List bills = null;
                try {
                    String billData = data.getString("list");
                    Type billType = new TypeToken<List<BillItem>>() {
                    }.getType();
                    bills = gson.fromJson(billData, billType);
                    L.d("order size " + bills.size());
                    // A page of fewer than the requested 12 rows is the last one. For example, 12
                    // rows and then 7 rows stop paging after page 2.
                    if (bills.size() < 12) {
                        isLoading = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return bills;
            }
            
            @Override
            protected void onPostExecute(List<BillItem> result) {
                super.onPostExecute(result);
                if (adapter != null && result != null) {
                    // Clearing only when the refresh reply arrives keeps the old rows on screen
                    // while the refresh is running.
                    if (isRefresh) {
                        isRefresh = false;
                        items.clear();
                    }
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }
    
    
    @Override
    protected void onRequestFailed() {
        mSwipeLayout.setRefreshing(false);
        hideFooterView();
    }

    private void hideFooterView(){
        isLoading = false;
        footer.setVisibility(View.GONE);
    }
    
    private void showFooterView() {
        footer.setVisibility(View.VISIBLE);
        mListview.post(new Runnable() {
            
            @Override
            public void run() {
                // Posted so that it runs after layout with the footer visible, selecting the last
                // position, which is the footer.
                mListview.setSelection(mListview.getCount());
            }
        });
    }

}
