package cn.xm.djs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

/**
 * A radio button outside any RadioGroup: a tap toggles it, then tells the listener, which keeps
 * the pair in step.
 */
public class MyRadioButton extends RadioButton {
    private MyRadioButtonClick listener;

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadioButtonClickListener(MyRadioButtonClick listener) {
        this.listener = listener;
    }

    public void toggleCheck() {
        setChecked(!isChecked());
    }

    /**
     * Called by a tap; unlike RadioButton it can also uncheck.
     */
    @Override
    public void toggle() {
        toggleCheck();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onClick(this);
        }
        return handled;
    }

    public interface MyRadioButtonClick {
        void onClick(View v);
    }
}
