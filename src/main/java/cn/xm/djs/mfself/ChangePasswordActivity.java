/*
 * Changes the account password. The button first runs checkInput, which copies the three trimmed
 * inputs into fields. Only when that check passes does doChangePsw post the old and new passwords
 * with the stored uid; otherwise the button shakes. A zero response code clears all three inputs,
 * and any other code shows the server's "msg" text.
 */
package cn.xm.djs.mfself;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.AnimUtils;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改密码
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText etOldPsw,etNewPsw,etNewPswRepeat;
    private Button button;
    /**
     * Filled by checkInput and read by getPostBody, so checkInput must run before each request.
     */
    private String oldPsw,newPsw,newPswRepeat;
    private ImageView backIcon;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initUI();
    }

    private void initUI(){
        backIcon = (ImageView)findViewById(R.id.actionbar_back_icon);
        title = (TextView)findViewById(R.id.actionbar_title);
        backIcon.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText("修改密码");
        // The layout's own back icon closes the screen.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etOldPsw = (EditText)findViewById(R.id.oldPsw);
        etNewPsw =(EditText) findViewById(R.id.newPsw);
        etNewPswRepeat = (EditText)findViewById(R.id.newPswRepeat);
        button = (Button)findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInput()){
                    doChangePsw();
                }else{
                    AnimUtils.shakeX(button);
                }
            }
        });
    }

    /**
     * The DialogHelper built on the support fragment manager is handed to postRequest along with
     * the request.
     */
    private void doChangePsw(){
        postRequest("http://api.example/drink/authorize/updatepwd", getPostBody(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if(getJsonInt(result) == 0){
                    T.showLong(context,"修改密码成功");
                    etOldPsw.getText().clear();
                    etNewPsw.getText().clear();
                    etNewPswRepeat.getText().clear();
                }else{
                    T.showShort(context,getJsonString(result,"msg"));
                }
            }
        },new DialogHelper(getSupportFragmentManager()));
    }

    private JSONObject getPostBody(){
        JSONObject json = new JSONObject();
        try {
            // Only the old and new passwords are sent; the repeat exists just for the local match
            // check.
            json.put("old_password",oldPsw);
            json.put("password",newPsw);
            json.put("uid", SPUtils.get(context, "uid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     *检查用户输入是否合法
     */
    private boolean checkInput(){
        // Returns true only when all three trimmed inputs are non-empty and the new password
        // equals its repeat; e.g. "abc " and "abc" both trim to "abc" and pass. An empty input
        // fails with only the shake, while a mismatch also shows a toast.
        boolean isInput = false;
        oldPsw = etOldPsw.getText().toString().trim();
        newPsw = etNewPsw.getText().toString().trim();
        newPswRepeat = etNewPswRepeat.getText().toString().trim();
        if(!TextUtils.isEmpty(oldPsw) && !TextUtils.isEmpty(newPsw) && !TextUtils.isEmpty(newPswRepeat)){
            if(!newPsw.equals(newPswRepeat)){
                T.showShort(context,"新密码不一致");
            }else{
                isInput = true;
            }
        }
        return isInput;
    }

}
