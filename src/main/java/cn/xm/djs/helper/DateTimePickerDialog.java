/*
 * Arguments travel as serialized Calendars in the fragment Bundle and are read back in onCreate,
 * so the dialog must be built with newInstance. onCreate takes the select calendar's hour and
 * minute before the view exists, and init later seeds the 24-hour time picker with them. The date
 * picker starts on the min day rather than the select day and is limited to the min–max range. OK
 * overwrites only year, month, day, hour and minute of mSelectTime, so its seconds and
 * milliseconds keep their incoming values.
 */
package cn.xm.djs.helper;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.xm.djs.R;
import cn.xm.djs.utils.Utils;

import java.util.Calendar;

/**
 * Dialog for picking a date and a time of day. newInstance gives it the first and last day that
 * can be picked and the calendar that takes the pick (its hour and minute are shown first); OK
 * writes into that calendar and passes it to the listener set with setTimePickerInterface.
 */
public class DateTimePickerDialog extends DialogFragment {
    /**
     * One listener serves both buttons, dispatching on the view id. As a field initializer it
     * already exists when init attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    dismiss();
                    break;
                case R.id.ok:
                    dismiss();
                    // DatePicker months are zero-based like Calendar.MONTH, so they copy straight
                    // across; March is 2 in both.
                    mSelectTime.set(Calendar.YEAR, datePicker.getYear());
                    mSelectTime.set(Calendar.MONTH, datePicker.getMonth());
                    mSelectTime.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

                    // The picker is in 24-hour view, so the hour is 0–23 and matches HOUR_OF_DAY.
                    mSelectTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    mSelectTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                    // The listener is optional; without one, OK only updates mSelectTime and
                    // closes the dialog.
                    if (timePickerInterface != null) timePickerInterface.apply(mSelectTime);

                    break;

                default:
                    break;
            }
        }
    };
    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView applyBtn, cancelBtn;
    private Calendar mSelectTime;
    private TimePickerInterface timePickerInterface;
    /**
     * Hour and minute taken from the select calendar in onCreate and applied to the time picker in
     * init.
     */
    private int setHour, setMinute;
    /**
     * The minimum calendar; it is both the date picker's starting day and its lower bound.
     */
    private Calendar mCalendar;
    private Calendar mMaxCalender;

    public static DateTimePickerDialog newInstance(Calendar min, Calendar max, Calendar select) {
        DateTimePickerDialog dialog = new DateTimePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("min", min);
        bundle.putSerializable("max", max);
        bundle.putSerializable("select", select);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCalendar = (Calendar) getArguments().getSerializable("min");
        mMaxCalender = (Calendar) getArguments().getSerializable("max");
        mSelectTime = (Calendar) getArguments().getSerializable("select");
        // Read here because init runs later, from onCreateView, and needs these values ready.
        setHour = mSelectTime.get(Calendar.HOUR_OF_DAY);
        setMinute = mSelectTime.get(Calendar.MINUTE);
    }

    public void setTimePickerInterface(TimePickerInterface timePickerInterface) {
        this.timePickerInterface = timePickerInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("设置服务时间");
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.item_bg_default);

        View v = inflater.inflate(R.layout.set_time_dialog, null);
        init(v);
        return v;
    }

    private void init(View v) {
        datePicker = (DatePicker) v.findViewById(R.id.startTimePicker);
        // Opens on the min day, not the select day; the null means no date-change listener.
        datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), null);
        datePicker.setMinDate(mCalendar.getTimeInMillis());
        // The min and max bounds, given in epoch milliseconds, keep days outside the min–max range
        // from being picked.
        datePicker.setMaxDate(mMaxCalender.getTimeInMillis());

        timePicker = (TimePicker) v.findViewById(R.id.endTimePicker);

        Utils.resizePicker(datePicker);
        Utils.resizePicker(timePicker);

        // 24-hour mode is set first, so setCurrentHour takes values in 0–23 directly.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(setHour);
        timePicker.setCurrentMinute(setMinute);

        applyBtn = (TextView) v.findViewById(R.id.ok);
        applyBtn.setOnClickListener(clickListener);
        cancelBtn = (TextView) v.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(clickListener);
    }

    /**
     * Receives mSelectTime after OK has written the picked date and time into it.
     */
    public interface TimePickerInterface {
        void apply(Calendar calendar);
    }

}
