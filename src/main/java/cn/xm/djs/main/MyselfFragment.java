/*
 * Shows the account tab: avatar, mobile number, balance and voucher count, and opens other screens
 * from its rows. Each onResume reads the login flag from SPUtils. When the flag is set, it shows
 * the stored values and starts two POST requests, user details and voucher count, whose callbacks
 * fill the balance, avatar and count views. When the flag is unset, it resets those views to the
 * logged-out look. Both requests send the stored uid, and row taps go through onClick.
 */
package cn.xm.djs.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.bean.UserInfo;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.login.LoginActivity;
import cn.xm.djs.mfself.CollectActivity;
import cn.xm.djs.mfself.EditMyInfoActivity;
import cn.xm.djs.mfself.FeedbackActivity;
import cn.xm.djs.mfself.FundsActivity;
import cn.xm.djs.mfself.InviteFriendsActivity;
import cn.xm.djs.mfself.VoucherActivity;
import cn.xm.djs.order.BillListActivity;
import cn.xm.djs.utils.L;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.Utils;
import cn.xm.djs.widget.CircleImageDrawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of seven rows in init; the login button gets its own listener
 * in onResume instead.
 */
public class MyselfFragment extends BaseFragment implements View.OnClickListener {


    private ImageView mImageView;
    private Button button;
    /**
     * loginView shows the stored mobile when logged in and a login prompt otherwise; tvMoney holds
     * the balance and is made invisible, not gone, when logged out, so the layout keeps its space.
     */
    private TextView loginView,tvMoney;
    private TextView tvVoucherCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myself, null);
        init(v);
        return v;
    }

    private void init(View v) {
        mImageView = (ImageView) v.findViewById(R.id.avator);
        // The default avatar is set here so the image is filled before onResume decides the login
        // state.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.avatar_default);
        mImageView.setImageDrawable(new CircleImageDrawable(bitmap));

        button = (Button) v.findViewById(R.id.button);
        tvVoucherCount = (TextView) v.findViewById(R.id.voucherCount);
        loginView = (TextView)v.findViewById(R.id.login);
        tvMoney = (TextView) v.findViewById(R.id.money);
        // Every wired row lands in onClick, which tells them apart by view id.
        v.findViewById(R.id.top_view).setOnClickListener(this);
        v.findViewById(R.id.my_funds).setOnClickListener(this);
        v.findViewById(R.id.collect).setOnClickListener(this);
        v.findViewById(R.id.invite_friends).setOnClickListener(this);
        v.findViewById(R.id.feed_back).setOnClickListener(this);
        v.findViewById(R.id.voucher).setOnClickListener(this);
        v.findViewById(R.id.bill).setOnClickListener(this);
    }

    /**
     * Runs on every return to this tab, so coming back from LoginActivity or after logging out
     * redraws the whole header. The login flag defaults to false when the key is absent, and the
     * mobile defaults to the text "null".
     */
    @Override
    public void onResume() {
        super.onResume();
        if ((Boolean) SPUtils.get(getActivity(), "isLogin", false)) {
            loginView.setText((String) SPUtils.get(getActivity(), "mobile", "null"));
           // The stored avatar path is relative; it is prefixed with the API host before loading,
           // and an empty path leaves the current image as it is.
           String path = (String) SPUtils.get(getActivity(),"user_avatar","");

            if(!TextUtils.isEmpty(path)){
                loadCicleImage("http://api.example" + path, mImageView);
            }
            button.setVisibility(View.GONE);
            tvMoney.setVisibility(View.VISIBLE);
            getData();
            // The two requests are independent and each writes only its own view, so the order in
            // which they reply does not matter.
            getVoucherCount();
        } else {
            button.setVisibility(View.VISIBLE);
            // The listener is set again on each logged-out resume; setting it replaces the
            // previous one.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
            loginView.setText("登入/注销");
            tvMoney.setVisibility(View.INVISIBLE);
            tvVoucherCount.setText("");
            // Puts the default avatar back so a picture loaded for an earlier login does not stay
            // shown after logout.
            mImageView.setImageDrawable(new CircleImageDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.avatar_default)));
        }
    }

    /**
     * On success the "info" field is parsed into UserInfo and the account is shown with a ¥
     * prefix, e.g. an account of 12.5 shows "¥12.5".
     */
    private void getData(){
        postRequest("http://api.example/drink/authorize/userdetail", getPostBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                String info = getJsonString(result, "info");
                UserInfo userInfo = gson.fromJson(info,UserInfo.class);
                tvMoney.setText("¥"+userInfo.getAccount());

                // The avatar path is saved only when no path is stored yet; once the key exists,
                // onResume loads from the stored path and this branch is skipped.
                if(!SPUtils.contains(getActivity(),"user_avatar")){//没有保存过头像地址
                    loadCicleImage("http://api.example" + userInfo.getFace(), mImageView);
                    SPUtils.put(getActivity(),"user_avatar",userInfo.getFace());
                }
            }
        }, null);
    }

    /**
     * The uid falls back to an empty string when none is stored.
     */
    private JSONObject getPostBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid",SPUtils.get(getActivity(),"uid",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Target of the header view: a logged-in user goes to profile editing, anyone else is sent to
     * login.
     */
    private void loginOrEditMyInfo() {
        if ((Boolean) SPUtils.get(getActivity(), "isLogin", false)) {
            startActivity(new Intent(getActivity(), EditMyInfoActivity.class));
        } else {
            login();
        }
    }

    private void login() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }


    /**
     * Only request code 101 with RESULT_OK is handled, and all it does is log the "result" string
     * extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 101:
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    L.d(scanResult);
                    break;
            }
        }
    }

    /**
     * Reads the response code via getJsonInt: 0 shows the server's "count" text as given, -38
     * shows zero vouchers, and any other code leaves the view unchanged.
     */
    private void getVoucherCount( ){
        postRequest("http://api.example/drink/buyer/ticket", getVoucherCountBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                int code = getJsonInt(result);
                if(code == 0){
                    String count = getJsonString(result,"count");
                    tvVoucherCount.setText(count);
                }else if(code == -38){
                    tvVoucherCount.setText("0张");
                }
            }
        }, null);
    }

    /**
     * Asks for page 1 with 12 per page, status "1" sent as a string, for the stored uid; only the
     * count in the reply is used.
     */
    private JSONObject getVoucherCountBody(){
        JSONObject json = new JSONObject();
        try {
            json.put("cur_page", 1);
            json.put("page_size", 12);
            json.put("uid", SPUtils.get(getActivity(),"uid",""));
            json.put("status","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onClick(View v) {
        // Invite friends opens without a login check and the header goes through
        // loginOrEditMyInfo; every other handled row opens its screen only when Utils.checkLogin
        // returns true.
        switch (v.getId()) {
            case R.id.bill:
                if(Utils.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), BillListActivity.class));
                }
                break;
            case R.id.my_funds:
                if(Utils.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), FundsActivity.class));
                }
                break;
            case R.id.top_view:
                loginOrEditMyInfo();
                break;
            case R.id.collect:
                if(Utils.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), CollectActivity.class));
                }
                break;
            case R.id.invite_friends:
                startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
                break;
            case R.id.feed_back:
                if(Utils.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), FeedbackActivity.class));
                }
                break;
            case R.id.voucher:
                if(Utils.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), VoucherActivity.class));
                }
                break;
            default:
                break;
        }
    }
}
