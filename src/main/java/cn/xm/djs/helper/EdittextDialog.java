/*
 * Text-input dialog with a title, one field and OK/Cancel buttons. newInstance packs title, text
 * and indicator into arguments, and onCreate unpacks them. OK hands the trimmed field text to the
 * DialogClick listener and closes the dialog; Cancel only closes it.
 */
package cn.xm.djs.helper;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.xm.djs.R;

public class EdittextDialog extends DialogFragment {
    /**
     * Argument key for the text that is shown as a hint or prefilled into the field.
     */
    public static final String MSG = "hint";
    public static final String TITLE = "title";
    public static final String INDICATOR = "indicator";
    private String hint;
    private String title;
    private int indicator;
    private EditText editText;

    private DialogClick dialogClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString(TITLE);
        hint = getArguments().getString(MSG);
        // getInt returns 0 when the key is missing, which selects hint mode.
        indicator = getArguments().getInt(INDICATOR);
    }

    public static EdittextDialog newInstance(String title, String hint, int indicator) {
        EdittextDialog dialog = new EdittextDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(MSG, hint);
        bundle.putInt(INDICATOR, indicator);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.item_bg_default);
        // Null parent, so root layout params of dialog_edittext are not resolved against a
        // container.
        View v = inflater.inflate(R.layout.dialog_edittext, null);
        init(v);
        return v;
    }

    private void init(View v) {
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) v.findViewById(R.id.dialog_title)).setText(title);
        editText = (EditText) v.findViewById(R.id.edittext);
        // indicator 0 shows the text as a hint, otherwise as prefilled content
        if (indicator == 0) {
            editText.setHint(hint);
        } else {
            editText.setText(hint);
        }
        v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK does nothing and the dialog stays open; dismiss runs
                // only after the callback returns.
                if (dialogClick != null) {
                    // Trimming means an entry of only spaces arrives as an empty string.
                    dialogClick.onDialogClick(editText.getText().toString().trim());
                    dismiss();
                }
            }
        });

    }

    public void setDialogClickListener(DialogClick dialogClick) {
        this.dialogClick = dialogClick;
    }

    public interface DialogClick {
        void onDialogClick(String result);
    }

}
