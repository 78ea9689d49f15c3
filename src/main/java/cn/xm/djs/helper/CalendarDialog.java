/*
 * Dialog showing a single-select CalendarView seeded with 2015-01-01, with arrow buttons and a
 * header written as year年month月. Each arrow handler splits the string the calendar returns on "-"
 * to rebuild the header. Tapping a date only shows a short toast in yyyy-MM-dd form, or a
 * start-到-end range in multi-select mode. Nothing is passed back to the caller.
 */
package cn.xm.djs.helper;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.xm.djs.R;
import cn.xm.djs.utils.T;
import cn.xm.djs.widget.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarDialog extends DialogFragment {

    private SimpleDateFormat format;
    private CalendarView calendar;
    private ImageButton calendarLeft;
    private TextView calendarCenter;
    private ImageButton calendarRight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the default dialog frame with the translucent gray color resource.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialog_gray_lucency)));

        // Inflated with a null parent, so layout params on the root of dialog_calendar are not
        // resolved against a container.
        View v = inflater.inflate(R.layout.dialog_calendar, null);
        init(v);

        return v;
    }

    private void init(View v) {
        // The same formatter is used for the initial parse and in the date click callback, so it
        // is created before either runs.
        format = new SimpleDateFormat("yyyy-MM-dd");
        calendar = (CalendarView) v.findViewById(R.id.calendar);
        calendar.setSelectMore(false); // 单选
        calendarLeft = (ImageButton) v.findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) v.findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) v.findViewById(R.id.calendarRight);
        // 初始化日期数据
        try {
            // This is a fixed literal, so the parse cannot fail here; the catch only satisfies the
            // checked exception.
            Date date = format.parse("2015-01-01");
            calendar.setCalendarData(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The header needs a string with at least two "-"-separated parts, with the year first and
        // then the month.
        String[] ya = calendar.getYearAndmonth().split("-");
        calendarCenter.setText(ya[0] + "年" + ya[1] + "月");


        // 点击上个月图标
        calendarLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Split the same way as the initial header, so the title shows the year and month
                // that clickLeftMonth returns.
                String leftYearAndmonth = calendar.clickLeftMonth();
                String[] ya = leftYearAndmonth.split("-");
                calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
            }
        });

        // 点击下个月图标
        calendarRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String rightYearAndmonth = calendar.clickRightMonth();
                String[] ya = rightYearAndmonth.split("-");
                calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
            }
        });

        // 点击某个日期的回调
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

            @Override
            public void OnItemClick(Date selectedStartDate,
                                    Date selectedEndDate, Date downDate) {
                // In multi-select mode the toast shows the range from start to end. The
                // single-select path formats downDate, the day that was tapped.
                if (calendar.isSelectMore()) {// 多选
                    T.showShort(getActivity(), format.format(selectedStartDate) + "到" + format.format(selectedEndDate));
                } else {
                    T.showShort(getActivity(), format.format(downDate));
                }
            }
        });
    }
}
