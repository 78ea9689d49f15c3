/*
 * Shows the comment thread for one order: the order's grade as a number and as stars, then a list
 * of comment entries, with an input bar for adding a reply. onCreate reads the order id and type
 * from the arguments and fires the review request at once. Its callback fills the rating views and
 * list built in onCreateView, so it relies on the response arriving after those views exist.
 * Sending a reply posts it to the add-comment endpoint and, on success, appends it locally to the
 * list the adapter shows instead of reloading.
 */
package cn.xm.djs.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.adapter.CommentDetailAdapter;
import cn.xm.djs.bean.CommnetDetail;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.AnimUtils;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailFragment extends BaseFragment {

    private RatingBar ratingBar;
    private TextView tvRating;
    private ListView mListview;
    private EditText etMessage;
    private Button sendButton;
    private CommentDetailAdapter adapter;
    private Gson gson;
    private List<CommnetDetail> details;
    private String id;
    private int type;
    /**
     * View modes passed as "type": DJS hides the input bar so the thread is read-only, while USER
     * keeps it visible.
     */
    public static final int DJS = 1;
    public static final int USER = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getArguments().getString("id");
        type = getArguments().getInt("type");
        gson = new Gson();
        getData();
    }

    /**
     * Packs the id and type into arguments, so they survive fragment recreation and are read back
     * in onCreate.
     */
    public static CommentDetailFragment newInstance(String id, int type) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comment_detail, null);
        init(v);
        return v;
    }


    private void init(View v) {
        ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
        tvRating = (TextView) v.findViewById(R.id.score);
        mListview = (ListView) v.findViewById(R.id.listview);
        etMessage = (EditText) v.findViewById(R.id.msg);
        sendButton = (Button) v.findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addComment();
            }
        });
        if (type == DJS) {
            v.findViewById(R.id.bottom).setVisibility(View.GONE);
        }
    }

    private void getData() {
        postRequest("http://api.example/drink/shop/review", getPostBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                String grade = getJsonString(result, "grade");
                tvRating.setText(grade);
                // The grade string is parsed as a float for the stars, e.g. "4.5" fills four and a
                // half stars, while the text view shows the raw string.
                ratingBar.setRating(Float.valueOf(grade));
                String data = getJsonString(result, "list");
                parseSuccessfulResult(data);
            }
        }, new DialogHelper(getChildFragmentManager()));
    }

    private void parseSuccessfulResult(String data) {
        Type listType = new TypeToken<List<CommnetDetail>>() {
        }.getType();
        // The "list" value is a JSON array string that Gson turns into CommnetDetail objects; this
        // list becomes the adapter's backing list, which addComment later appends to.
        details = gson.fromJson(data, listType);
        adapter = new CommentDetailAdapter(getActivity(), details);
        mListview.setAdapter(adapter);
        // Selects the last entry so the newest comment is in view.
        mListview.setSelection(details.size() - 1);
    }

    private JSONObject getPostBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("order_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void addComment() {
        // Trimmed, so whitespace-only input counts as empty and shakes the send button instead of
        // sending.
        final String comment = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            AnimUtils.shakeX(sendButton);
        } else {
            postRequest("http://api.example/drink/order/addcomment", getAddCommentBody(comment), new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    T.showShort(getActivity(), "成功添加评论");
                    etMessage.getText().clear();
                    if (details == null) return; // the thread has not loaded; it has nothing to add to
                    details.add(new CommnetDetail(getActivity(), comment));
                    adapter.notifyDataSetChanged();
                    scrollToBottomOfListview();
                }
            }, new DialogHelper(getChildFragmentManager()));
        }
    }

    /**
     * Replies go out with grade 0 and type 0, unlike the rated review posted from
     * UserCommentFragment; uid comes from shared preferences with an empty default.
     */
    private JSONObject getAddCommentBody(String comment) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", SPUtils.get(getActivity(), "uid", ""));
            json.put("order_id", id);
            json.put("comment", comment);
            json.put("grade", 0);
            json.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Posted to the list's message queue so the selection runs after notifyDataSetChanged has been
     * processed and getCount includes the new entry.
     */
    private void scrollToBottomOfListview() {
        mListview.post(new Runnable() {
            @Override
            public void run() {
                mListview.setSelection(mListview.getCount());
            }
        });
    }
}
