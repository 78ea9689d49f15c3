/*
 * Shows a dialog where the user picks a booking window from a row of five day tabs (today plus the
 * next four) and a grid of hourly slots loaded for one day at a time. Setup and each tab switch
 * call postData, which stores the requested day in sYear/sMonth/sDay and posts the shop id and
 * date. onSuccess then rebuilds the grid from the reply's "today" list and marks the earlier pick
 * again. Tapping a grid slot selects up to four consecutive free hours and sets startCalendar and
 * endCalendar; the button then hands them to the onTimeSelected listener and dismisses. onCreate
 * must run before onCreateView, because the view setup uses the adapter and shop id that onCreate
 * prepares.
 */
package cn.xm.djs.helper;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.xm.djs.BaseDialogFragment;
import cn.xm.djs.R;
import cn.xm.djs.adapter.TimePickAdapter;
import cn.xm.djs.bean.BeginAndEndTime;
import cn.xm.djs.bean.TimePickItem;
import cn.xm.djs.utils.AnimUtils;
import cn.xm.djs.utils.L;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own VolleyCallback for the slot request and as the click listener for the confirm
 * button.
 */
public class TimePickDialog extends BaseDialogFragment implements VolleyCallback, View.OnClickListener {
    /**
     * Receives the chosen range on confirm; it may stay null, and confirming then only dismisses.
     */
    private onTimeSelected timeSelectedListener;
    /**
     * Pattern for the tabs' second line: a zero-padded month and day joined by a dash.
     */
    private final String   TIME_FORMAT = "MM-dd";
    private GridView       mGridView;
    /**
     * Start and end of the picked range; both stay null until a free slot is tapped, and the end
     * can roll into the next day.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Button         button;
    private TextView       tvSelectedDate;
    /**
     * Hour slots shown in the grid, replaced on every successful reply; the selection code indexes
     * them by hour, 0 to 23.
     */
    private List<TimePickItem> items;
    private TimePickAdapter    adapter;
    /**
     * Shop id from the arguments, sent as shop_id with every slot request.
     */
    private String             id;
    /**
     * Views of the five day tabs, numbered 1 to 5 in the same way as currentPosition.
     */
    private TextView           date1, date2, date3, date4, date5;
    private TextView           time1, time2, time3, time4, time5;
    private View               line1, line2, line3, line4, line5;
    private View               itemView1, itemView2, itemView3, itemView4, itemView5;
    /**
     * 1-based index of the highlighted tab; the day offset requested for it is one less.
     */
    private int currentPosition;
    /**
     * Tab that was highlighted before the latest switch, kept so its colours can be reset.
     */
    private int lastPosition;
    private int textColorDark;
    private int textColorGray;
    private int textColorYellow;
    /**
     * Year, 0-based month and day of the most recent request; new picks build their calendars from
     * these.
     */
    private int sYear;
    private int sMonth;
    private int sDay;
    /**
     * Tab on which the last pick was made; together with selectedPosition (its start hour, -1 for
     * no pick) it lets the pick be shown again after a reload.
     */
    private int selectedPage      = 1;
    private int selectedPosition  = -1;

    private Gson gson;

    /**
     * Prepares a default slot list and adapter so the grid has content before the first reply, and
     * reads the shop id; getArguments() must not be null, so the dialog should be built through
     * newInstance with a bundle holding "id".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        items = TimePickItem.getItemLists();
        adapter =  new TimePickAdapter(getActivity(), items);
        id = getArguments().getString("id");
        textColorDark = getResources().getColor(R.color.textColorDark);
        textColorGray = getResources().getColor(R.color.secondary_text);
        textColorYellow = getResources().getColor(R.color.yellowDefault);
        // Tab 1 (today) starts as the highlighted tab, matching the postData(0) request made in
        // init.
        lastPosition = 1;
        currentPosition = 1;
    }

    /**
     * Keeps the bundle as fragment arguments, which Android restores when the fragment is
     * recreated.
     */
    public static TimePickDialog newInstance(Bundle bundle) {

        TimePickDialog dialog = new TimePickDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title must be removed before the dialog sets its content, so this is done first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_activity);
        View v = inflater.inflate(R.layout.dialog_pick_time, null);
        // init needs the adapter from onCreate and sends the first request; initDateView then
        // wires and labels the five tabs.
        init(v);
        initDateView(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Highlights tab 1 only after initDateView has found all the tab views.
        setTextColorSelected(1);
    }

    private void init(View v) {

        mGridView = (GridView) v.findViewById(R.id.gridview);
        mGridView.setAdapter(adapter);

        tvSelectedDate = (TextView) v.findViewById(R.id.result);
        button = (Button) v.findViewById(R.id.button);
        button.setOnClickListener(this);
        // Requests today's slots; taps on the grid do nothing until onSuccess attaches the item
        // listener.
        postData(0);
    }

    private void initDateView(View v) {

        itemView1 = v.findViewById(R.id.item1);
        itemView2 = v.findViewById(R.id.item2);
        itemView3 = v.findViewById(R.id.item3);
        itemView4 = v.findViewById(R.id.item4);
        itemView5 = v.findViewById(R.id.item5);
        itemView1.setOnClickListener(onTimeClick);
        itemView2.setOnClickListener(onTimeClick);
        itemView3.setOnClickListener(onTimeClick);
        itemView4.setOnClickListener(onTimeClick);
        itemView5.setOnClickListener(onTimeClick);

        date1 = (TextView) v.findViewById(R.id.date1);
        date2 = (TextView) v.findViewById(R.id.date2);
        date3 = (TextView) v.findViewById(R.id.date3);
        date4 = (TextView) v.findViewById(R.id.date4);
        date5 = (TextView) v.findViewById(R.id.date5);

        time1 = (TextView) v.findViewById(R.id.time1);
        time2 = (TextView) v.findViewById(R.id.time2);
        time3 = (TextView) v.findViewById(R.id.time3);
        time4 = (TextView) v.findViewById(R.id.time4);
        time5 = (TextView) v.findViewById(R.id.time5);

        line1 = v.findViewById(R.id.line1);
        line2 = v.findViewById(R.id.line2);
        line3 = v.findViewById(R.id.line3);
        line4 = v.findViewById(R.id.line4);
        line5 = v.findViewById(R.id.line5);

        // Tabs 0 to 2 get fixed labels and tabs 3 and 4 get weekday names; the second line of each
        // tab shows that day as MM-dd.
        date1.setText(getItemString(0));
        date2.setText(getItemString(1));
        date3.setText(getItemString(2));
        date4.setText(getItemString(3));
        date5.setText(getItemString(4));

        time1.setText(getWeekTimeString(0));
        time2.setText(getWeekTimeString(1));
        time3.setText(getWeekTimeString(2));
        time4.setText(getWeekTimeString(3));
        time5.setText(getWeekTimeString(4));

    }

    /**
     * Shows both calendars with their hours, then turns the button into a confirm button.
     */
    private void updateSelectedTime() {
        tvSelectedDate.setText("预约时间：" + getDateString(startCalendar) + "-"
                    + getDateString(endCalendar));
        updateButtonStyle();
    }

    private void updateButtonStyle() {
        // Any non-null tag marks the button as already restyled, so its background and text are
        // set only once.
        if (button.getTag() == null) {
            button.setBackgroundResource(R.drawable.bg_button_yellow_dark);
            button.setText("确定");
            button.setTextColor(Color.WHITE);
            button.setTag(1024);
        }
    }

    /**
     * Unmarks every slot so that a new pick replaces the previous one instead of adding to it.
     */
    private void clearAllSelected() {
        for (TimePickItem item : items) {
            item.setSelected(false);
        }
    }

    /**
     * Builds a calendar for the given day and hour with minutes and seconds zeroed; month is
     * Calendar's 0-based value, and milliseconds keep the current clock's value.
     */
    private Calendar getCalendar(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    /**
     * Request date as year-month-day without zero padding; month is 0-based, so month index 0 is
     * written as 1.
     */
    private String getDateString(int year, int month, int day) {
        return String.valueOf(year) + "-" + String.valueOf(month + 1)
                + "-" + String.valueOf(day);
    }

    /**
     * Same form as the request date, followed by the hour and the 点 marker; hour 9 ends the string
     * with " 9点".
     */
    private String getDateString(Calendar c) {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);

        return String.valueOf(year) + "-" + String.valueOf(month + 1)
                + "-" + String.valueOf(day) + " " + String.valueOf(hour) + "点";
    }

    /**
     * Moves today's date forward by position days, stores that day for later picks, and posts it
     * with the shop id; the reply arrives in onSuccess. Adding to DAY_OF_WEEK shifts the date by
     * whole days, just like DAY_OF_MONTH.
     */
    private void postData(int position) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_WEEK, position);

        sYear = c.get(Calendar.YEAR);
        sMonth = c.get(Calendar.MONTH);
        sDay = c.get(Calendar.DAY_OF_MONTH);

        String curDate = getDateString(sYear, sMonth, sDay);
        postRequest("http://api.example/drink/order/calendar", getPostBody(curDate),
                this, new DialogHelper(getChildFragmentManager()));
    }

    /**
     * Expects the reply's "today" value to be a JSON array string of BeginAndEndTime. A missing
     * key throws JSONException, which is only printed, and an empty value leaves the current grid
     * unchanged.
     */
    @Override
    public void onSuccess(JSONObject result) {
        try {
            String today = result.getString("today");
            if (!TextUtils.isEmpty(today)) {
                Type type = new TypeToken<List<BeginAndEndTime>>() {}.getType();
                List<BeginAndEndTime> timeLists = gson.fromJson(today, type);
                // A fresh list and adapter replace the old ones; the grid listener reads the items
                // field, so it works on the new list.
                items = TimePickItem.getItemLists(timeLists);
                adapter = new TimePickAdapter(getActivity(), items);
                mGridView.setAdapter(adapter);
                // Marks the earlier pick on the new grid before the click listener is attached
                // again.
                showUserSelectedRange();
                setOnclickListener();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the last pick after the grid is rebuilt. On the tab where the pick was made, it
     * marks up to four slots from the start hour. On the following tab, it marks the hours that
     * spilled past midnight.
     */
    private void showUserSelectedRange() {
        L.d("showuserselectedrange " + selectedPage + selectedPosition);
        if (selectedPosition != -1) {
            if (selectedPage == currentPosition) {
                for (int i = selectedPosition; i < selectedPosition + 4; i++) {
                    // Hours past 23 belong to the next day and are skipped here.
                    if (i < 24) {
                        if (items.get(i).isAvaliable()) {
                            items.get(i).setSelected(true);
                        } else {
                            // A slot that is now taken ends the restore early, leaving the earlier
                            // slots marked.
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
            // a range starting late in the previous day spills over into this day
            if (currentPosition == (selectedPage + 1)) {
                // Only starts after 20 reach past midnight, and only when no taken slot cut the
                // range short (its end then falls before the start hour). The spill count is
                // start + 4 − 24 = start − 20; start 22 marks slots 0 and 1.
                if (selectedPosition > 20 && endCalendar.get(Calendar.HOUR_OF_DAY) < selectedPosition) {
                    for (int i = 0; i < selectedPosition - 20; i++) {
                        if (items.get(i).isAvaliable()) {
                            items.get(i).setSelected(true);
                        } else {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }

            // Reached when every wanted slot was free, or when neither branch applied to this tab.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The body is {"shop_id": id, "date": date}, where date is the year-month-day string from
     * postData.
     */
    private JSONObject getPostBody(String date) {
        JSONObject json = new JSONObject();
        try {
            json.put("shop_id", id);
            json.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void setOnTimeSelectedListener(onTimeSelected listener) {
        this.timeSelectedListener = listener;
    }

    /**
     * The grid listener is attached only once a day's slots have arrived, and again after every
     * reply.
     */
    private void setOnclickListener() {
        button.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap on a taken slot only logs. Otherwise the end moves one hour for each
                // following free slot, up to four, and hours past 23 count as free because they
                // fall on the next day. For example, a tap on 10 with 12 taken marks 10 and 11 and
                // ends at 12:00; a tap on 22 with 23 free marks 22 and 23 and ends at 02:00 the
                // next day.
                if (items.get(position).isAvaliable()) {
                    selectedPosition = position;
                    // Stored so that showUserSelectedRange can redraw the pick after a tab switch
                    // and reload.
                    selectedPage = currentPosition;
                    clearAllSelected();
                    // Both calendars use the day stored by the last postData call, and the tapped
                    // position is used as the hour.
                    startCalendar = getCalendar(sYear, sMonth, sDay, position);
                    endCalendar = getCalendar(sYear, sMonth, sDay, position);
                    for (int i = position; i < position + 4; i++) {
                        if (i < 24) {
                            if (items.get(i).isAvaliable()) {
                                endCalendar.add(Calendar.HOUR_OF_DAY, 1);
                                items.get(i).setSelected(true);
                            } else {
                                break;
                            }
                        } else {
                            endCalendar.add(Calendar.HOUR_OF_DAY, 1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    updateSelectedTime();
                } else {
                    L.d("this item not avaliable");
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // With no pick, the button closes the dialog without notifying the listener.
                if (startCalendar == null) {
                    getDialog().dismiss();
                } else {
                    if (timeSelectedListener != null) timeSelectedListener.selectedTime
                            (startCalendar, endCalendar);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tab labels by day offset: offsets 0 to 2 use fixed words, and offsets 3 and 4 use the
     * weekday of today plus that many days (from a Friday, offset 3 gives 周一); other offsets
     * return null.
     */
    private String getItemString(int position) {
        Calendar today = Calendar.getInstance();
        String s = null;
        switch (position) {
            case 0:
                s = "今天";
                break;
            case 1:
                s = "明天";
                break;
            case 2:
                s = "后天";
                break;
            case 3:
                today.add(Calendar.DAY_OF_WEEK, 3);
                s = getWeekDateString(today.get(Calendar.DAY_OF_WEEK));
                break;
            case 4:
                today.add(Calendar.DAY_OF_WEEK, 4);
                s = getWeekDateString(today.get(Calendar.DAY_OF_WEEK));
                break;
        }
        return s;
    }

    /**
     * Expects Calendar's DAY_OF_WEEK values. Other values return null.
     */
    private String getWeekDateString(int dateOfWeek) {
        String s = null;
        switch (dateOfWeek) {
            case Calendar.SUNDAY:
                s = "周日";
                break;
            case Calendar.MONDAY:
                s = "周一";
                break;
            case Calendar.TUESDAY:
                s = "周二";
                break;
            case Calendar.WEDNESDAY:
                s = "周三";
                break;
            case Calendar.THURSDAY:
                s = "周四";
                break;
            case Calendar.FRIDAY:
                s = "周五";
                break;
            case Calendar.SATURDAY:
                s = "周六";
                break;
        }
        return s;
    }

    /**
     * Today plus positon days, formatted as MM-dd; adding to DAY_OF_MONTH rolls across month ends,
     * so offset 2 from the 30th of a 31-day month gives the 1st of the next month.
     */
    private String getWeekTimeString(int positon) {
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DAY_OF_MONTH, positon);
        return formatTime(today);
    }

    private String formatTime(Calendar calendar) {
        // Formats with the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        return format.format(new Date(calendar.getTimeInMillis()));
    }

    /**
     * Handles day tab taps. Tapping the active tab shakes it; tapping any other tab moves the
     * highlight and requests that tab's day, at an offset of the tab index minus one. The five
     * cases differ only in the index and the view.
     */
    private View.OnClickListener onTimeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.item1:
                    if (currentPosition == 1) {
                        AnimUtils.shakeX(itemView1);
                    } else {
                        lastPosition = currentPosition;
                        currentPosition = 1;
                        setTextColorNormal(lastPosition);
                        setTextColorSelected(currentPosition);
                        postData(0);
                    }
                    break;
                case R.id.item2:
                    if (currentPosition == 2) {
                        AnimUtils.shakeX(itemView2);
                    } else {
                        lastPosition = currentPosition;
                        currentPosition = 2;
                        setTextColorNormal(lastPosition);
                        setTextColorSelected(currentPosition);
                        postData(1);
                    }
                    break;
                case R.id.item3:
                    if (currentPosition == 3) {
                        AnimUtils.shakeX(itemView3);
                    } else {
                        lastPosition = currentPosition;
                        currentPosition = 3;
                        setTextColorNormal(lastPosition);
                        setTextColorSelected(currentPosition);
                        postData(2);
                    }
                    break;
                case R.id.item4:
                    if (currentPosition == 4) {
                        AnimUtils.shakeX(itemView4);
                    } else {
                        lastPosition = currentPosition;
                        currentPosition = 4;
                        setTextColorNormal(lastPosition);
                        setTextColorSelected(currentPosition);
                        postData(3);
                    }
                    break;
                case R.id.item5:
                    if (currentPosition == 5) {
                        AnimUtils.shakeX(itemView5);
                    } else {
                        lastPosition = currentPosition;
                        currentPosition = 5;
                        setTextColorNormal(lastPosition);
                        setTextColorSelected(currentPosition);
                        postData(4);
                    }
                    break;
            }
        }
    };

    /**
     * Returns a tab to its idle look: dark date, gray second line and hidden underline. Indexes
     * outside 1 to 5 do nothing.
     */
    private void setTextColorNormal(int position) {
        switch (position) {
            case 1:
                date1.setTextColor(textColorDark);
                time1.setTextColor(textColorGray);
                line1.setVisibility(View.INVISIBLE);
                break;
            case 2:
                date2.setTextColor(textColorDark);
                time2.setTextColor(textColorGray);
                line2.setVisibility(View.INVISIBLE);
                break;
            case 3:
                date3.setTextColor(textColorDark);
                time3.setTextColor(textColorGray);
                line3.setVisibility(View.INVISIBLE);
                break;
            case 4:
                date4.setTextColor(textColorDark);
                time4.setTextColor(textColorGray);
                line4.setVisibility(View.INVISIBLE);
                break;
            case 5:
                date5.setTextColor(textColorDark);
                time5.setTextColor(textColorGray);
                line5.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Active look: yellow text on both lines and a visible underline; the tab listener calls this
     * after resetting the previous tab.
     */
    private void setTextColorSelected(int position) {
        switch (position) {
            case 1:
                date1.setTextColor(textColorYellow);
                time1.setTextColor(textColorYellow);
                line1.setVisibility(View.VISIBLE);
                break;
            case 2:
                date2.setTextColor(textColorYellow);
                time2.setTextColor(textColorYellow);
                line2.setVisibility(View.VISIBLE);
                break;
            case 3:
                date3.setTextColor(textColorYellow);
                time3.setTextColor(textColorYellow);
                line3.setVisibility(View.VISIBLE);
                break;
            case 4:
                date4.setTextColor(textColorYellow);
                time4.setTextColor(textColorYellow);
                line4.setVisibility(View.VISIBLE);
                break;
            case 5:
                date5.setTextColor(textColorYellow);
                time5.setTextColor(textColorYellow);
                line5.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Receives the confirmed range; the end may fall on the day after the start.
     */
    public interface onTimeSelected {
        void selectedTime(Calendar startCalendar, Calendar endCalendar);
    }
}
