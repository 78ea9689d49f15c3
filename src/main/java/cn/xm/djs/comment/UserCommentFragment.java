/*
 * Lets the user rate an order with whole stars and a text review, then posts both to the
 * add-comment endpoint. The rating listener keeps score in step with the bar. checkInput gates the
 * send button and stores the trimmed text, and getPostBody reads those two fields, so it must run
 * only after a passing check. On success a shared-preferences flag is set and the screen closes.
 */
package cn.xm.djs.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.AnimUtils;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentFragment extends BaseFragment {

    private RatingBar ratingBar;
    private TextView tvScore;
    private EditText etComment;
    private Button button;
    private String id;
    /**
     * Whole-star rating from the bar; it stays 0 until the user picks one, and checkInput rejects
     * 0.
     */
    private int score;
    private String comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getArguments().getString("id");
    }

    public static UserCommentFragment newInstance(String id) {
        UserCommentFragment fragment = new UserCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_comment, null);
        init(v);
        return v;
    }


    private void init(View v) {
        ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
        // Step size 1 keeps ratings whole, so the int cast below loses nothing, e.g. 3.0 becomes
        // 3.
        ratingBar.setStepSize(1);
        tvScore = (TextView) v.findViewById(R.id.score);
        etComment = (EditText) v.findViewById(R.id.comment);
        button = (Button) v.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInput()) {
                    postComment();
                } else {
                    AnimUtils.shakeX(button);
                }
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                score = (int)rating;
                // Shows the float form, so three stars read as "3.0".
                tvScore.setText(String.valueOf(rating));
            }
        });
    }

    /**
     * Checks the score first, then the trimmed text, toasting the first problem found. It returns
     * true only when both pass, and in that case comment is set for the request body.
     */
    private boolean checkInput() {
        boolean valid = false;
        if (score <= 0) {
            T.showShort(getActivity(), "请设置评分");
        } else {
            comment = etComment.getText().toString().trim();
            if (TextUtils.isEmpty(comment)) {
                T.showShort(getActivity(), "请输入评价内容");
            } else {
                valid = true;
            }
        }
        return valid;
    }

    private void postComment() {
        postRequest("http://api.example/drink/order/addcomment", getPostBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Sets the "order_updated" preference to true, then closes the activity hosting
                // this fragment.
                SPUtils.put(getActivity(), "order_updated", true);
                T.showShort(getActivity(), "评价成功");
                getActivity().finish();
            }
        }, new DialogHelper(getChildFragmentManager()));
    }

    private JSONObject getPostBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", SPUtils.get(getActivity(), "uid", ""));
            json.put("order_id", id);
            json.put("comment", comment);
            // Unlike a reply in CommentDetailFragment, this body carries the user's star score as
            // grade.
            json.put("grade", score);
            json.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
