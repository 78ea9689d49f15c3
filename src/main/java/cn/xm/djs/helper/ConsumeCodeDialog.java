/*
 * Title-less dialog that shows one code and closes on its button. newInstance puts the code in the
 * arguments, onCreate reads it back, and onCreateView places it in the layout.
 */
package cn.xm.djs.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.xm.djs.BaseDialogFragment;
import cn.xm.djs.R;

/**
 * 显示订单的消费码，供用户出示给代酒师。
 */
public class ConsumeCodeDialog extends BaseDialogFragment {
    private String code;

    public static ConsumeCodeDialog newInstance(String code) {
        ConsumeCodeDialog dialog = new ConsumeCodeDialog();
        Bundle bundle = new Bundle();
        // Passed through the arguments so the code survives the framework recreating the dialog.
        bundle.putString("code", code);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        code = getArguments().getString("code");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog gets its content, so before this
        // view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.item_bg_default);
        View v = inflater.inflate(R.layout.dialog_consume_code, null);
        ((TextView) v.findViewById(R.id.code)).setText(code);
        v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
