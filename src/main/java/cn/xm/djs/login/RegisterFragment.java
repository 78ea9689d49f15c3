/*
 * Collects a new account's nickname, mobile number, password and gender, checks the number by SMS,
 * then posts the registration. Reaching 11 characters in the mobile field triggers a server check,
 * which clears the field when the returned code is non-zero. Tapping the code link validates the
 * number, starts a 60-second lockout and texts a code from HttpUtils_2.RandomCode(4), recording
 * which number it went to. checkInput then requires the typed code and the current number to match
 * those recorded values. Only then does postRegister send the form; on code 0 it stores the
 * session values and finishes the host activity.
 */
package cn.xm.djs.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.HttpUtils_2;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;
import cn.xm.djs.utils.Utils;
import cn.xm.djs.widget.MyRadioButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment{

    private EditText etNickname;
    private EditText etMobile;
    private EditText etPassword;
    private EditText etRepeatPsw;
    private EditText etVerifyCode;
    private TextView mGetVerifyCodeTextView;
    private String nickname;
    private String mobile;
    private String password;
    private String repeatPsw;
    private MyRadioButton rbBoy;
    private MyRadioButton rbGirl;
    /**
     * Set together by sendSms and compared by checkInput; both stay null until a code has been
     * sent, so any submission fails before that.
     */
    private String verifyCode;
    private String verifyMobile;
    /**
     * Kept as a field so onDestroyView can cancel it; each new code request replaces it.
     */
    private CountDownTimer countDownTimer;


    public RegisterFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, null);
        init(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onTick and onFinish from writing to the TextView after the view
        // hierarchy is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void init(View v){
        rbBoy = (MyRadioButton) v.findViewById(R.id.rb_boy);
        rbGirl = (MyRadioButton) v.findViewById(R.id.rb_girl);
        rbBoy.setRadioButtonClickListener(clickListener);
        rbGirl.setRadioButtonClickListener(clickListener);
        // Starting with one option checked gives getGender a value and the click listener a valid
        // starting state.
        rbBoy.setChecked(true);
        v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (checkInput()){
                    postRegister();
                }
            }
        });
        etNickname = (EditText) v.findViewById(R.id.nickname);
        etMobile = (EditText) v.findViewById(R.id.mobile);
        etPassword = (EditText) v.findViewById(R.id.password);
        etRepeatPsw = (EditText) v.findViewById(R.id.repeat_password);
        etVerifyCode = (EditText) v.findViewById(R.id.verity_code);
        mGetVerifyCodeTextView = (TextView) v.findViewById(R.id.get_verify_code);
        mGetVerifyCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Clickability is switched off before the SMS is sent and only restored by the
                // timer's onFinish, so no second request can start for 60 seconds.
                if (checkMobile()) {
                    timeCountDown();
                    mGetVerifyCodeTextView.setClickable(false);
                    sendSms();
                }
            }
        });
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change that leaves exactly 11 characters, for example after
                // typing the eleventh digit; the number format is not checked first.
                if (s.length() == 11){
                    isValidMobile();
                }
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Asks the server whether the number is free; on a non-zero code it clears the field, which
     * fires onTextChanged again with length 0, so no second request follows.
     */
    private void isValidMobile(){
        mobile = etMobile.getText().toString().trim();
        postRequest("http://i.app.example/drink/authorize/checkmobile",getMobileBody(),new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                int code = getJsonInt(result);
                if (code == 0){
                    T.showShort(getActivity(),"手机号有效");
                }else{
                    T.showShort(getActivity(),"手机号已被注册");
                    etMobile.getText().clear();
                }
            }
        },new DialogHelper(getChildFragmentManager()));
    }

    /**
     * Reads the mobile field, not the EditText, so callers must set mobile first, as isValidMobile
     * does.
     */
    private JSONObject getMobileBody(){
        JSONObject json = new JSONObject();
        try {
            json.put("mobile",mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Fills mobile as a side effect, which sendSms then copies into verifyMobile; the empty check
     * comes before the Utils.isMobileNO format check.
     */
    private boolean checkMobile(){
        boolean valid = false;
        mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)){
            T.showShort(getActivity(),"手机号不得为空");
        }else if (!Utils.isMobileNO(mobile)){
            T.showShort(getActivity(),"无效的手机号");
        }else {
            valid = true;
        }
        return valid;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast. For
     * example, a correct code with a changed number fails the verifyMobile comparison before any
     * password rule is reached. The password must be non-empty, at least 6 characters (6 passes, 5
     * fails) and equal to the repeat entry. The nickname is read for the body without being
     * checked.
     */
    private boolean checkInput(){
        boolean valid = false;
        mobile = etMobile.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        repeatPsw = etRepeatPsw.getText().toString().trim();
        nickname = etNickname.getText().toString().trim();
        String inputCode = etVerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)){
            T.showShort(getActivity(),"请填写手机号");
        }else if(TextUtils.isEmpty(inputCode)){
            T.showShort(getActivity(),"验证码不得为空");
        }else if (!inputCode.equals(verifyCode)){
            T.showShort(getActivity(),"验证码错误");
        }else if (!mobile.equals(verifyMobile)){
            T.showShort(getActivity(),"手机号与验证码不符");
        }else if(TextUtils.isEmpty(password)){
            T.showShort(getActivity(),"密码不得为空");
        }else if(TextUtils.isEmpty(repeatPsw)){
            T.showShort(getActivity(),"确认密码不得为空");
        }else if (!Utils.isMobileNO(mobile)){
            T.showShort(getActivity(),"无效的手机号");
        }else if(password.length() < 6){
            T.showShort(getActivity(),"密码长度必须大于6");
        }else if (!password.equals(repeatPsw)){
            T.showShort(getActivity(),"密码不一致");
        }else{
            valid = true;
        }
        return valid;
    }

    // Keeps exactly one of the two gender buttons checked
    private MyRadioButton.MyRadioButtonClick clickListener = new MyRadioButton.MyRadioButtonClick() {
        @Override
        public void onClick(View v) {
            // If both buttons end up checked, the other one is toggled off; if neither is, the
            // other is toggled on, so tapping the checked button moves the selection instead of
            // clearing it.
            switch (v.getId()){
                case R.id.rb_boy:
                    if (rbBoy.isChecked() && rbGirl.isChecked()){
                        rbGirl.toggleCheck();
                    }else if (!rbBoy.isChecked() && !rbGirl.isChecked()){
                        rbGirl.toggleCheck();
                    }
                    break;
                case R.id.rb_girl:
                    if (rbBoy.isChecked() && rbGirl.isChecked()){
                        rbBoy.toggleCheck();
                    }else if (!rbBoy.isChecked() && !rbGirl.isChecked()){
                        rbBoy.toggleCheck();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only a zero status is handled here. Success stores the session, resets order_updated to
     * false and finishes the host activity; any other code leaves the screen as it is.
     */
    private void postRegister(){
        postRequest("http://i.app.example/drink/authorize/register",getPostBody(),new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getJsonInt(result) == 0) {
                    parseRegisterSuccess(getJsonString(result,"uid"));
                    T.showShort(getActivity(),"注册成功");
                    SPUtils.put(getActivity(), "order_updated",false);
                    getActivity().finish();
                }
            }
        },new DialogHelper(getChildFragmentManager()));
    }

    /**
     * user_name is sent as the mobile number and gender as 1 when the boy button is checked, else
     * 0; type 0 and client_type 1 are fixed values.
     */
    private JSONObject getPostBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile",mobile);
            json.put("password",password);
            json.put("user_name",mobile);
            json.put("gender",getGender());
            json.put("type",0);
            json.put("nick_name",nickname);
            json.put("client_type",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private int getGender(){
        return rbBoy.isChecked() ? 1 : 0;
    }

    /**
     * MoreFragment reads the isLogin flag written here to decide whether to show its logout
     * button.
     */
    private void parseRegisterSuccess(String uid){
        SPUtils.put(getActivity(), "nickname",nickname);
        SPUtils.put(getActivity(), "uid",uid);
        SPUtils.put(getActivity(), "mobile",mobile);
        SPUtils.put(getActivity(), "isLogin",true);
    }

    private void timeCountDown() {
        // Runs 60000 ms with 1000 ms ticks, and the label shows whole seconds left: 59999 ms
        // displays 59 through integer division.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                mGetVerifyCodeTextView.setText((millisUntilFinished / 1000) + "s后可重新获取");
            }

            @Override public void onFinish() {
                mGetVerifyCodeTextView.setText("获取验证码");
                mGetVerifyCodeTextView.setClickable(true);
            }
        };
        countDownTimer.start();
    }

    private void sendSms(){
        try {
            // The code and the number it goes to are recorded before sending so checkInput can
            // compare both later.
            verifyCode = HttpUtils_2.RandomCode(4);
            verifyMobile = mobile;
            // The message embeds the code and is URL-encoded as UTF-8; if encoding throws, the
            // exception is only logged and sendSMS is not reached.
            String content = URLEncoder.encode("代酒师验证码:" + verifyCode  + "，请您在10分钟内填写。如非本人操作，请忽略本短信。【代酒师】","utf8");
            sendSMS(content,mobile);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
