/*
 * Shows the signed-in user's profile. The nickname comes straight from SharedPreferences. Gender,
 * mobile, address, balance and avatar are filled in when a POST carrying the stored uid returns.
 * The password row opens ChangePasswordActivity, and a MoreFragment is nested below as a child
 * fragment.
 */
package cn.xm.djs.mfself;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.bean.UserInfo;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.main.MoreFragment;
import cn.xm.djs.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料：头像、昵称、性别、手机、地址、余额；修改密码；下方是设置（注销、清除缓存）。
 */
public class EditMyInfoFragment extends BaseFragment {
    /**
     * These views are bound in init and written later by the asynchronous getData callback.
     */
    private ImageView ivAvatar;
    private TextView tvGender;
    private TextView tvMobile;
    private TextView tvAddress;
    private TextView tvAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_my_info, null);
        // init must run before getData so the fields exist by the time the response callback
        // writes to them.
        init(v);
        getData();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child is added only on first creation. After recreation the child fragment manager
        // restores the MoreFragment, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.more, new MoreFragment()).commit();
        }
    }

    private void init(View v) {
        // The avatar view is kept for the later image load. The nickname on the next line is read
        // once from SharedPreferences with an empty default, not from the server response.
        ivAvatar = (ImageView) v.findViewById(R.id.avator);
        ((TextView) v.findViewById(R.id.nickname)).setText("昵称：" + SPUtils.get(getActivity(), "nickname", ""));
        tvGender = (TextView) v.findViewById(R.id.gender);
        tvMobile = (TextView) v.findViewById(R.id.mobile);
        tvAddress = (TextView) v.findViewById(R.id.address);
        tvAccount = (TextView) v.findViewById(R.id.money);
        v.findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
            }
        });
    }

    private void getData() {
        JSONObject json = new JSONObject();
        try {
            // With no stored uid, an empty string is sent. A JSONException from put is only logged
            // and the request still goes out.
            json.put("uid", SPUtils.get(getActivity(), "uid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("http://api.example/drink/authorize/userdetail", json, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The "info" object of the response is mapped onto UserInfo with the inherited
                // gson instance.
                UserInfo info = gson.fromJson(getJsonString(result, "info"), UserInfo.class);
                // Gender "1" shows as male. Any other value, including null, shows as female.
                tvGender.setText("性别：" + ("1".equals(info.getGender()) ? "男" : "女"));
                tvMobile.setText("手机：" + info.getMobile());
                // A null address is shown as an empty string, so the label never reads "null".
                tvAddress.setText("地址：" + (info.getAddress() == null ? "" : info.getAddress()));
                tvAccount.setText("余额：¥" + info.getAccount());
                // The face value is appended to the host before loading it as a circular image.
                // When it is null or empty, the avatar view is left untouched.
                if (!TextUtils.isEmpty(info.getFace())) {
                    loadCicleImage("http://api.example" + info.getFace(), ivAvatar);
                }
            }
        }, null);
    }
}
