/*
 * Lists the user's collected shops twelve to a page, with pull-to-refresh and load-more when the
 * list is scrolled to its end. Each request sends currentPage. Each success advances it, hides the
 * footer and parses the reply on a background task that appends to lists, or replaces it after a
 * refresh. isLoading, currentPage and isRefresh are shared between the scroll listener, the
 * refresh listener and these callbacks. The first page is requested from onCreate.
 */
package cn.xm.djs.mfself;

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

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.adapter.CollectAdapter;
import cn.xm.djs.bean.DjsList;
import cn.xm.djs.booking.DjsInfoActivity;
import cn.xm.djs.helper.EmptyViewHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectFragment extends BaseFragment implements AbsListView.OnScrollListener {

    private ListView mListview;
    private CollectAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Next page to ask for; starts at 1, goes up by one on each successful reply and is set back
     * to 1 by a pull-to-refresh.
     */
    private int currentPage;
    private View footer;
    private Gson gson;
    private List<DjsList> lists;
    /**
     * While true, reaching the list end starts no new request; it is set during a request and also
     * kept true once a reply shows there are no further pages.
     */
    private boolean isLoading;
    private EmptyViewHelper emptyViewHelper;
    /**
     * Makes the next parsed reply replace the list instead of being appended to it.
     */
    private boolean isRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRefresh = false;
        currentPage = 1;
        gson = new Gson();
        lists = new ArrayList<>();
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listview, null);
        footer = inflater.inflate(R.layout.footer_view,null);
        init(v);
        return v;
    }

    private void init(View v) {
        mListview = (ListView)v.findViewById(R.id.listview);
        // The footer is added before setAdapter, the order some platform versions require.
        mListview.addFooterView(footer);
        hideFooterView();
        adapter = new CollectAdapter(getActivity(), lists);
        mListview.setAdapter(adapter);


        emptyViewHelper = new EmptyViewHelper(mListview,"没有数据",(FrameLayout)v.findViewById(R.id.parent));
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past lists.size() are the footer row; with 12 items the footer
                // is position 12 and is ignored.
                if (position >= lists.size()) return; // 底部加载 footer
                Intent intent = new Intent(getActivity(), DjsInfoActivity.class);
                // The shop id is passed under the "uid" extra.
                intent.putExtra("uid",lists.get(position).getShop_id());
                startActivity(intent);
            }
        });
        mListview.setOnScrollListener(this);

        mSwipeLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from page 1 and marks the reply to replace the current items.
                currentPage = 1; isRefresh = true;
                getData();
            }
        });
    }


    /**
     * The body is built when the call is made, so it carries the currentPage value at that moment.
     */
    private void getData() {
        isLoading = true;
        postRequest("http://api.example/drink/buyer/collectlist", getPostBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                mSwipeLayout.setRefreshing(false);
                // Advanced before parsing, even when the reply holds no items.
                currentPage += 1;
                // Also clears isLoading; the parse step may set it back to true.
                hideFooterView();
                parseSuccessfulData(result);
            }
        }, null);
    }

    private void parseSuccessfulData(final JSONObject result){
        Utils.executeAsyncTask(new AsyncTask<Object, Void, List<DjsList>>() {
            @Override
            protected List<DjsList> doInBackground(Object... params) {
                List<DjsList> items = new ArrayList<>();
                try {
                    // A -38 reply yields no items and keeps isLoading true, so scrolling stops
                    // asking for more.
                    if(result.getInt("ret") == -38){
                        isLoading = true;  return items;
                    }
                    Type listType = new TypeToken<List<DjsList>>() {}.getType();
                    items = gson.fromJson(result.getString("list"),listType);
                    // A page shorter than page_size 12 is taken as the last one; e.g. a reply with
                    // 7 items sets isLoading, and no later scroll loads again.
                    if(items.size() < 12){
                        isLoading = true;  //如果最后一次查询的商品少于12件，那么不再刷出刷新底部view
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<DjsList> result) {
                super.onPostExecute(result);
                // Skips the update when there is no adapter yet or no parsed list.
                if (adapter == null || result == null) return;
                if(isRefresh){
                    isRefresh = false;
                    lists.clear();
                }
                lists.addAll(result);
                L.d("list length" + lists.size());
                adapter.notifyDataSetChanged();
            }
        });
    }
    private JSONObject getPostBody() {
        JSONObject json = new JSONObject();
        try {
            // page_size must stay in step with the 12 in parseSuccessfulData, which uses it to
            // detect the last page.
            json.put("cur_page",currentPage);
            json.put("page_size",12);
            json.put("longitude", SPUtils.get(getActivity(),"longitude",""));
            json.put("latitude",SPUtils.get(getActivity(),"latitude",""));
            json.put("uid",SPUtils.get(getActivity(),"uid",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // canScrollVertically(1) is false once the list cannot move further down; the footer then
        // shows and the next page loads unless a load is under way or no pages are left.
        if (!mListview.canScrollVertically(1)&& !isLoading) {
            showFooterView();
            getData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void onRequestFailed() {
        mSwipeLayout.setRefreshing(false);
        hideFooterView();
    }

    private void hideFooterView(){
        L.d("hideFooterView called");
        isLoading = false;
        // The footer is null until onCreateView inflates it, so calls before then only reset
        // isLoading.
        if(footer != null){
            footer.setVisibility(View.GONE);
        }
    }

    private  void showFooterView(){
        footer.setVisibility(View.VISIBLE);
        // Selecting the last position after the list lays out scrolls the just-shown footer into
        // view.
        mListview.post(new Runnable() {
            @Override
            public void run() {
                mListview.setSelection(mListview.getCount());
            }
        });
    }
}
