/*
 * Login screen built inside the shared container layout. onClick handles the back arrow, the login
 * button and the links. Register hides the login form and stacks RegisterFragment in the same
 * container, and a back-stack listener shows the form again once that stack is empty. login checks
 * the two inputs and posts them as JSON. On a zero result code it saves the user's details through
 * SPUtils and closes; any other code shows the server's msg.
 */
package cn.xm.djs.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;
import cn.xm.djs.wxpay.MainLoginTest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号+密码登入；可转到注册（RegisterFragment）、忘记密码、微信登入。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private View loginView;
    private EditText etMobile;
    private EditText etPassword;
    /**
     * Kept in a field so the success callback can save the number that was posted.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ImageView backIcon = (ImageView) findViewById(R.id.actionbar_back_icon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);
        title = (TextView) findViewById(R.id.actionbar_title);
        title.setVisibility(View.VISIBLE);
        title.setText("登入");

        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        loginView = getLayoutInflater().inflate(R.layout.activity_login, container, false);
        container.addView(loginView);
        etMobile = (EditText) loginView.findViewById(R.id.mobile);
        etPassword = (EditText) loginView.findViewById(R.id.password);
        loginView.findViewById(R.id.button).setOnClickListener(this);
        loginView.findViewById(R.id.register).setOnClickListener(this);
        loginView.findViewById(R.id.forget_psw).setOnClickListener(this);
        loginView.findViewById(R.id.wx_login).setOnClickListener(this);

        //注册页返回后重新显示登入表单
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Zero entries means RegisterFragment has been popped, so the form and its title
                // come back.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    loginView.setVisibility(View.VISIBLE);
                    title.setText("登入");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_icon:
                // Goes through onBackPressed rather than finish, so with RegisterFragment open the
                // first tap pops it instead of leaving the screen.
                onBackPressed();
                break;
            case R.id.button:
                login();
                break;
            case R.id.register:
                loginView.setVisibility(View.GONE);
                title.setText("注册");
                // Added on top of the hidden form rather than replacing it; addToBackStack lets
                // back undo it and fire the listener set in onCreate.
                getSupportFragmentManager().beginTransaction().add(R.id.container, new RegisterFragment())
                        .addToBackStack(null).commit();
                break;
            case R.id.forget_psw:
                startActivity(new Intent(context, ForgetPswActivity.class));
                break;
            case R.id.wx_login:
                startActivity(new Intent(context, MainLoginTest.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        mobile = etMobile.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty and sends no
        // request.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            T.showShort(context, "请填写手机号和密码");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
            json.put("password", password);
            // client_type is sent as the number 1, not as a string.
            json.put("client_type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postRequest("http://api.example/drink/authorize/login", json, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // A zero from getJsonInt counts as success; any other value shows the msg field.
                if (getJsonInt(result) == 0) {
                    SPUtils.put(context, "uid", getJsonString(result, "uid"));
                    SPUtils.put(context, "mobile", mobile);
                    SPUtils.put(context, "nickname", getJsonString(result, "nickname"));
                    // The face URL is saved as user_avatar, the key CommnetDetail reads for
                    // messages the user has just sent.
                    SPUtils.put(context, "user_avatar", getJsonString(result, "face"));
                    SPUtils.put(context, "isLogin", true);
                    // order_updated is reset to false on every successful login.
                    SPUtils.put(context, "order_updated", false);
                    T.showShort(context, "登入成功");
                    // Finishing returns to whichever screen opened login.
                    finish();
                } else {
                    T.showShort(context, getJsonString(result, "msg"));
                }
            }
        }, new DialogHelper(getSupportFragmentManager()));
    }
}
