/*
 * Loads one bill by its id and fills six text views with its fields. onCreate reads the id from
 * the arguments and sends the request right away, and onCreateView binds the views. The reply
 * handler maps the numeric codes for type, payment method and status to display text before
 * showing them.
 */
package cn.xm.djs.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.xm.djs.BaseFragment;
import cn.xm.djs.R;
import cn.xm.djs.helper.DialogHelper;
import cn.xm.djs.helper.VolleyCallback;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BillDetailFragment extends BaseFragment{
    private String id;
    /**
     * Pattern passed to Utils.parseTimestamp to format the add_time field.
     */
    private final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    private TextView tvOrderCode;
    private TextView tvTime;
    private TextView tvPayType;
    private TextView tvPrice;
    private TextView tvStatus;
    private TextView tvType;
    
    public static BillDetailFragment newInstance(Bundle bundle){
        BillDetailFragment fragment = new BillDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is the one BillListFragment put on the intent, which BillDetailActivity passes to
        // newInstance as the argument bundle.
        id = getArguments().getString("id");
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bill_detail, null);
        init(v);
        return v;
    }
    
    
    private void init(View v){
       tvType = (TextView)v.findViewById(R.id.type);
       tvStatus = (TextView)v.findViewById(R.id.status);
       tvPrice = (TextView)v.findViewById(R.id.price);
       tvPayType = (TextView)v.findViewById(R.id.paytype);
       tvTime = (TextView)v.findViewById(R.id.time);
       tvOrderCode = (TextView)v.findViewById(R.id.orderCode);
    }
    
    private void getData(){
        postRequest("http://shop.example/drink/buyer/view", getPostBody(), new VolleyCallback() {
            
            @Override
            public void onSuccess(JSONObject result) {
                int code = getJsonInt(result);
                // Only code 0 fills the views; any other reply leaves them as they are.
                if (code==0) {
                    JSONObject billData = getjsonObject(result, "bill");
                    parseSuccesfulResult(billData);
                }
                
            }
        }, new DialogHelper(getChildFragmentManager()));
    }
    
    
    private JSONObject getPostBody(){
        JSONObject json = new JSONObject();
        try {
            json.put("bill_id",id);
            json.put("uid",SPUtils.get(getActivity(), "uid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    private void parseSuccesfulResult(final JSONObject data){
        String orderCode = getJsonString(data, "trade_no_code");
        String status = getJsonString(data, "status");
        String time = getJsonString(data, "add_time");
        String payType = getJsonString(data, "pay_type");
        String price = getJsonString(data, "amount");
        String type = getJsonString(data, "type");
        tvOrderCode.setText(orderCode);
        tvTime.setText(Utils.parseTimestamp(time, DATE_FORMAT));
        tvPayType.setText(getPayType(payType));
        tvType.setText(getType(type));
        tvStatus.setText(getStatus(status));
        // Positive amounts get a plus sign and blue text, so 25.00 shows as +25.00. Zero and
        // negative amounts, such as -25.00, are shown as sent in the default color. An amount that
        // is not a number makes parseFloat throw NumberFormatException.
        if (Float.parseFloat(price)>0) {
            tvPrice.setText("+"+price);
            int color = getResources().getColor(R.color.blue);
            tvPrice.setTextColor(color);
        }else{
            tvPrice.setText(price);
        }
    }
    
    private String getType(String type){
        // Maps -1, 1 and 2 to their labels, and any other code returns null. Integer.valueOf
        // throws on text that is not a whole number.
        int code = Integer.valueOf(type);
        switch (code) {
        case -1:
            return "退款";
        case 1:
            return  "付款";
        case 2:
            return "用户充值";
        }
        return null;
    }
    
    private String getPayType(String type){
        // Maps payment codes 0 to 3 to their labels; any other code returns null.
        int code = Integer.valueOf(type);
        switch (code) {
        case 0:
            return "余额";
        case 1:
            return "微信支付";
        case 2:
            return "支付宝";
        case 3:
            return "银联";

        }
        return null;
    }
    
    private String getStatus(String staus){
        int code = Integer.valueOf(staus);
        // Only 0 counts as a failed transaction; every other value, such as 1 or -1, counts as a
        // success.
        if (code==0) {
            return "交易失败";
        }else{
            return "交易成功";
        }
    }
    
}
