/*
 * Shows a paged list of DjsList entries for the saved city, fetched 12 at a time. The list is
 * sorted by the selected tab or filtered by a Bundle passed to update(Bundle). getData posts the
 * current page, order and filters; its callback advances currentPage and hands the list to a
 * background parse. The parse's onPostExecute replaces the list after a pull-to-refresh and
 * otherwise appends through the adapter. isLoading gates scroll loading: it is set while a request
 * runs and stays true after code -38 or a page shorter than 12, until a later request's callback
 * clears it. The list container starts pushed off-screen and slides in on the first appended page.
 */
package cn.xm.djs.main;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.adapter.DjsListAdapter;
import cn.xm.djs.bean.DjsList;
import cn.xm.djs.booking.DjsInfoActivity;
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

public class BookingFragment extends BaseFragment {

    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private DjsListAdapter adapter;
    private ProgressBar progressBar;
    private List<String> menuData;
    /**
     * Shared with the adapter and cleared in place, never replaced, so the adapter keeps the same
     * reference.
     */
    private List<DjsList> lists;
    private Gson gson;
    private boolean isLoading;
    /**
     * Set by pull-to-refresh so the next parsed page replaces lists instead of being appended.
     */
    private boolean isRefresh;
    private TextView emptyTextview;

    /**
     * One-based page sent as cur_page; every success callback increments it, the -38 case
     * included.
     */
    private int currentPage;
    private SwipeRefreshLayout mSwipeLayout;
    private String cityId;
    /**
     * Becomes true after the first slide-in; because the field outlives the view, initui shows a
     * re-created view in place instead of hiding it again.
     */
    private boolean isListViewShowing;
    private String orderType = "distance";

    /**
     * Filter values set only by update(Bundle); while null, JSONObject.put drops the key, so that
     * field is left out of the body.
     */
    private String gender;
    private String workType;
    private String age;
    private String weight;
    private String height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRefresh = false;
        isListViewShowing = false;
        currentPage = 1;
        gson = new Gson();
        lists = new ArrayList<>();
        menuData = new ArrayList<>();
        menuData.add("离我最近");
        menuData.add("评价最高");
        menuData.add("接单最多");
        // Falls back to the string 60 when no city has been saved.
        cityId = (String) SPUtils.get(getActivity(),"city_id","60");
        // The first request starts before onCreateView; its callback touches mSwipeLayout and
        // adapter, so it depends on initui having run by then.
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_booking, null);
        initui(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void getData(){
        isLoading = true;
        postRequest("http://i.app.example/drink/shop/list",getPostBody(),new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The spinner is stopped for both outcomes.
                mSwipeLayout.setRefreshing(false);
                currentPage ++;
                isLoading = false;
                // -38: no more data to load
                if (getJsonInt(result) == -38) {
                    // Left true so the scroll listener makes no more page requests; the empty view
                    // appears only when the adapter holds no items.
                    isLoading = true;
                    hideFooterView();
                    if (adapter.getItemCount() == 0){
                        setEmptyView();
                    }
                } else {
                    parseSuccessfulData(result);
                }
            }
        },null);
    }

    /**
     * Clears the spinner and footer and reopens loading; currentPage advances only on success, so
     * the next scroll to the bottom retries the same page.
     */
    @Override
    protected void onRequestFailed() {
        mSwipeLayout.setRefreshing(false);
        hideFooterView();
        isLoading = false;
    }

    /**
     * page_size 12 must match the short-page test in parseSuccessfulData. order is left out when
     * orderType is empty, and sort is put as null, so that key is always absent.
     */
    private JSONObject getPostBody(){
        JSONObject json = new JSONObject();
        try {
            json.put("cur_page",currentPage);
            json.put("page_size",12);
            json.put("city",cityId);
            json.put("longitude",SPUtils.get(getActivity(), "longitude", ""));
            json.put("latitude",SPUtils.get(getActivity(), "latitude", ""));
            json.put("order",TextUtils.isEmpty(orderType) ? null :orderType);
            json.put("sort",null);
            json.put("gender", gender);
            json.put("work_type", workType);
            json.put("age", age);
            json.put("weight", weight);
            json.put("rise", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Resets to page 1 and empties the list before requesting; isRefresh stays false, so the
     * result is appended into the now empty list.
     */
    private void update(String orderType){
        this.orderType = orderType;
        currentPage = 1;
        lists.clear();
        adapter.notifyDataSetChanged();
        mSwipeLayout.setRefreshing(true);
        getData();
    }

    /**
     * A key missing from the bundle yields null, which drops that field from the body; the reload
     * keeps the current sort order and starts from page 1.
     */
    public void update(Bundle bundle){
        currentPage = 1;
        lists.clear();
        adapter.notifyDataSetChanged();
        mSwipeLayout.setRefreshing(true);
        age = bundle.getString("age");
        workType = bundle.getString("workType");
        weight = bundle.getString("weight");
        gender = bundle.getString("gender");
        height = bundle.getString("height");
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initui(View v) {
        L.d("isListViewShowing " + isListViewShowing);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        emptyTextview = (TextView) v.findViewById(R.id.emptyView);
        recyclerView = (RecyclerView) v.findViewById(R.id.listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()){
            // Lays out 300 pixels beyond the visible area so rows just off-screen are ready before
            // scrolling reaches them.
            @Override protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new DjsListAdapter(getActivity(),lists);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnItemClickListener(new DjsListAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), DjsInfoActivity.class);
                intent.putExtra("uid",lists.get(position).getShop_id());
                startActivity(intent);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false once the list cannot move further down;
                // isLoading blocks a second request while one runs or after the last page.
                if (!isLoading && !recyclerView.canScrollVertically(1)) {
                    // Load more results
                    showFooterView();
                    getData();
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Requests page 1 again without clearing lists; the old rows stay until the parsed
                // page replaces them through isRefresh.
                currentPage = 1;
                isRefresh = true;
                getData();
            }
        });
        if (!isListViewShowing){
            // On first display the container is moved down by its own height once measured.
            // Returning false cancels that first draw so the unshifted layout never flashes;
            // showListview later animates it back.
            mSwipeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mSwipeLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    mSwipeLayout.setTranslationY(mSwipeLayout.getHeight());
                    return false;
                }
            });
        }else{
            progressBar.setVisibility(View.INVISIBLE);
        }
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        initTabLayout();
    }

    private void initTabLayout(){
        // The first tab is added already selected before the listener is attached, so it triggers
        // no reload; the initial distance order comes from the orderType default.
        tabLayout.addTab(tabLayout.newTab().setText("离我最近"),true);
        tabLayout.addTab(tabLayout.newTab().setText("评价最高"),false);
        tabLayout.addTab(tabLayout.newTab().setText("接单最多"),false);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                updateContentByPosition(tab.getPosition());
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Maps tab index to the order value sent to the server: 0 distance, 1 grade, 2 order_times;
     * any other index does nothing.
     */
    private void updateContentByPosition(int position){
        switch (position){
            case 0:
                update("distance");
                break;
            case 1:
                update("grade");
                break;
            case 2:
                update("order_times");
                break;
            default:
                break;
        }
    }

    private void parseSuccessfulData(final JSONObject result){
        Utils.executeAsyncTask(new AsyncTask<Object, Void, List<DjsList>>() {
            @Override
            protected List<DjsList> doInBackground(Object... params) {
                final Type listType = new TypeToken<List<DjsList>>(){}.getType();
                // Runs off the main thread. A page shorter than page_size, for example 7 items,
                // marks the end so no further loads are triggered.
                List<DjsList> items = gson.fromJson(getJsonString(result,"list"), listType);
                if (items.size()<12){
                    isLoading = true;
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<DjsList> result) {
                super.onPostExecute(result);
                // The update is skipped when the adapter is missing or parsing produced null.
                if (adapter != null && result != null){
                    emptyTextview.setVisibility(View.GONE);
                    if (isRefresh){
                        isRefresh = false;
                        lists.clear();
                        lists.addAll(result);
                        adapter.notifyDataSetChanged();
                    }else{
                        // Appends through the adapter's addNewItems; showListview runs its
                        // slide-in only the first time.
                        adapter.addNewItems(result);
                        showListview();
                    }
                }
            }
        });
    }

    private void showFooterView() {
        // Set before getData so scroll-state callbacks fired during the smooth scroll start no
        // second request.
        isLoading = true;
        adapter.addFooter();
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }
    private void hideFooterView() {
        adapter.removeFooter();
    }

    private void setEmptyView(){
        progressBar.setVisibility(View.INVISIBLE);
        emptyTextview.setVisibility(View.VISIBLE);
    }

    private void showListview(){
        if (!isListViewShowing) {
            isListViewShowing = true;
            progressBar.setVisibility(View.INVISIBLE);
            // Animates translationY from the off-screen offset set in initui back to 0 over 700
            // ms, after a 400 ms delay.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mSwipeLayout, "TranslationY", 0);
            animator.setDuration(700);
            animator.setInterpolator(new DecelerateInterpolator(3.f));
            animator.setStartDelay(400);
            animator.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
