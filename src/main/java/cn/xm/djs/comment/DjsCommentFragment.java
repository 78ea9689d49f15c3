/*
 * Lists the comments received for one id, headed by its average score and a count of reviewers.
 * The id and score arrive as arguments; the score is shown directly, while the count and the
 * comment list come from one request made each time the view is created. The comments list is
 * created once in onCreate and shared with the adapter, so parsing only appends to it and
 * notifies. Tapping a row opens that comment's order thread read-only.
 */
package cn.xm.djs.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.adapter.CommentListAdapter;
import cn.xm.djs.bean.Comment;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.L;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DjsCommentFragment extends BaseFragment {

    private ListView mListview;
    /**
     * Backing list of the adapter; it must stay the same instance, because the adapter is never
     * handed a new one.
     */
    private List<Comment> comments;
    private Gson gson;
    private CommentListAdapter adapter;
    private String djsId;
    private String score;
    private TextView tvCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        comments = new ArrayList<>();
        djsId = getArguments().getString("id");
        score = getArguments().getString("score");
    }

    public static DjsCommentFragment newInstance(String id, String score) {
        DjsCommentFragment fragment = new DjsCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("score", score);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_djs_comment, null);
        init(v);
        postData();
        return v;
    }

    private void init(View v) {
        ((RatingBar)v.findViewById(R.id.rating_bar)).setRating(Float.parseFloat(score));
        ((TextView)v.findViewById(R.id.score)).setText(score + "分");
        tvCount = (TextView) v.findViewById(R.id.count);
        mListview = (ListView) v.findViewById(R.id.listview);
        adapter = new CommentListAdapter(getActivity(), R.layout.list_item_comment, comments);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Row positions map straight to comments indices because the adapter renders that
                // same list.
                String orderId = comments.get(position).getOrder_id();
                Intent intent = new Intent(getActivity(), CommentDetailActivity.class);
                intent.putExtra("id", orderId);
                // DJS mode hides the reply bar in CommentDetailFragment, so this path only reads
                // the thread.
                intent.putExtra("type", CommentDetailFragment.DJS);
                startActivity(intent);
            }
        });
    }

    private void postData() {
        postRequest("http://api.example/drink/shop/comment", getPostBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                String count = getJsonString(result, "count");
                tvCount.setText(count + "人评价");
                String listData = getJsonString(result, "list");
                parseSuccessfulResult(listData);
            }
        },  new DialogHelper(getChildFragmentManager()));
    }

    /**
     * Requests only the first page of 12 comments; no further pages are requested.
     */
    private JSONObject getPostBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("cur_page", 1);
            json.put("page_size", 12);
            json.put("djs_id", djsId);
            json.put("type", 1);
            json.put("user_type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void parseSuccessfulResult(String data) {
        Type listType = new TypeToken<List<Comment>>() {}.getType();
        // Gson turns the "list" JSON array string into Comment objects, which are appended and
        // then announced to the adapter.
        List<Comment> tempLists = gson.fromJson(data, listType);
        comments.addAll(tempLists);
        adapter.notifyDataSetChanged();
        L.d("comment length " + comments.size());
    }
}
