/*
 * Refund dialog for one order. The reason is the label of a tapped radio option, or the trimmed
 * typed text when the fourth option or no option is chosen. Confirm checks that a reason exists,
 * then posts a JSON body through postRequest, inherited from BaseDialogFragment. On success it
 * toasts, sets the "order_updated" preference, refreshes the shared order detail fragment and
 * closes.
 */
package cn.xm.djs.helper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.xm.djs.BaseDialogFragment;
import cn.xm.djs.R;
import cn.xm.djs.utils.SPUtils;
import cn.xm.djs.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundDialog extends BaseDialogFragment {
    private String orderId;
    /**
     * Reason sent as "remark"; null or empty means none has been chosen yet.
     */
    private String remark;
    private EditText etContent;

    /**
     * The order id is stored under "id" and read back in onCreate.
     */
    public static RefundDialog newInstance(String orderId) {
        RefundDialog dialog = new RefundDialog();
        Bundle bundle = new Bundle();
        bundle.putString("id", orderId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getArguments().getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_activity);
        View v = inflater.inflate(R.layout.dialog_refund, null);
        init(v);
        return v;
    }

    private void init(View v) {
        etContent = (EditText) v.findViewById(R.id.content);
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        v.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRefund();
            }
        });
        v.findViewById(R.id.radioOne).setOnClickListener(onRadioButtonClick);
        v.findViewById(R.id.radioTwo).setOnClickListener(onRadioButtonClick);
        v.findViewById(R.id.radioThree).setOnClickListener(onRadioButtonClick);
        v.findViewById(R.id.radioFour).setOnClickListener(onRadioButtonClick);
    }

    private void doRefund() {
        // A held radio label wins over typed text. For example, tapping radioTwo and then typing
        // still sends radioTwo's label.
        if (TextUtils.isEmpty(remark)) {
            remark = etContent.getText().toString().trim();
        }

        // Still empty when no option is held and the field is blank or only spaces.
        if (TextUtils.isEmpty(remark)) {
            T.showShort(getActivity(), "请选择或填写理由");
        } else {
            // The DialogHelper is built on this dialog's child fragment manager, so any dialog it
            // shows belongs to this fragment.
            postRequest("http://i.backend.example/drink/order/refundorder", getPostBody(), new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    T.showShort(getActivity(), "成功申请退款");
                    // Stores the changed-orders flag in preferences for other screens to read.
                    SPUtils.put(getActivity(), "order_updated", true);
                    // Requires GlobalObject to hold an order detail fragment when the request
                    // succeeds.
                    GlobalObject.getInstance().getOrderDetailFragment().refresh();
                    getDialog().dismiss();
                }
            }, new DialogHelper(getChildFragmentManager()));
        }
    }

    private View.OnClickListener onRadioButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every option first stores its own label; the fourth then clears it.
            remark = ((RadioButton) v).getText().toString();
            switch (v.getId()) {
                // The last option means the reason is typed into the text field
                case R.id.radioFour:
                    // Clearing remark makes doRefund fall back to the text field.
                    remark = null;
                    // Makes the field focusable by touch so requestFocus can move focus to it from
                    // this tap.
                    etContent.setFocusableInTouchMode(true);
                    etContent.requestFocus();
                    break;
                default:
                    break;
            }
        }
    };

    private JSONObject getPostBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("order_id", orderId);
            // "status" 2 and "type" 0 are the same in every request from this dialog; uid comes
            // from preferences, defaulting to "".
            json.put("status", 2);
            json.put("uid", SPUtils.get(getActivity(), "uid", ""));
            json.put("type", 0);
            json.put("remark", remark);
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned and posted.
            e.printStackTrace();
        }
        return json;
    }

}
