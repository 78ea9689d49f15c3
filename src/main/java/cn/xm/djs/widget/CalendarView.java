/*
 * Draws a month as a seven-column grid, with weekday names from Sunday in the first row and the
 * days placed after the weekday of the 1st, and turns taps into a one-day or two-tap range
 * selection. month always holds midnight of the 1st of the shown month. onDraw and onTouchEvent
 * derive cells from it with the same arithmetic, so a change to one layout must be matched in the
 * other. onDayClick updates the selected dates and calls the listener whenever an end date is set.
 */
package cn.xm.djs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * A month grid: a row of weekday names, then the days. A tap picks a day; with select-more two
 * taps pick a range.
 */
public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Six week rows are enough for the longest case, 31 days starting on Saturday: offset 6 plus
     * 31 days fills cells 0 to 36, and 36 / 7 = 5 is the last of week rows 0 to 5.
     */
    private static final int ROWS = 7; // 星期行 + 6 周

    private Calendar month = Calendar.getInstance(); // 当月1号 0点
    private boolean selectMore;
    private Date selectedStartDate;
    private Date selectedEndDate;
    /**
     * The last tapped day, passed to the listener beside the range.
     */
    private Date downDate;
    private OnItemClickListener onItemClickListener;
    private Paint paint;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        // 14 dp, scaled by screen density.
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        setCalendarData(new Date());
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }

    /**
     * Shows the month of the given date.
     */
    public void setCalendarData(Date date) {
        month.setTime(date);
        // Day cells are cloned from month and only change the day, so they also sit at midnight
        // and compare exactly with tapped dates in isSelected.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        invalidate();
    }

    /**
     * @return e.g. "2015-1"
     */
    public String getYearAndmonth() {
        return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
    }

    public String clickLeftMonth() {
        // Calendar.add carries across years: January minus one month becomes December of the
        // previous year.
        month.add(Calendar.MONTH, -1);
        invalidate();
        return getYearAndmonth();
    }

    public String clickRightMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
        return getYearAndmonth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height asks for the width, giving a square grid when the parent's height spec allows
        // it.
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) ROWS;
        // ascent is negative, so this offset moves the baseline to centre the glyphs vertically on
        // the given y.
        float textOffset = -(paint.ascent() + paint.descent()) / 2;
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), cellHeight / 2 + textOffset, paint);
        }
        Calendar day = (Calendar) month.clone();
        // Blank cells before the 1st: DAY_OF_WEEK is 1 for Sunday, so a month starting on
        // Wednesday (4) gets offset 3, matching WEEK's Sunday-first order.
        int offset = day.get(Calendar.DAY_OF_WEEK) - 1;
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            int cell = offset + d - 1;
            float x = cellWidth * (cell % 7 + 0.5f);
            // Adding 1.5 skips the weekday row and centres in the cell; with offset 3, day 5 is
            // cell 7, so column 0 and y = 2.5 cell heights.
            float y = cellHeight * (cell / 7 + 1.5f);
            if (isSelected(day.getTime())) {
                // A selected day gets a filled disc, with its number then drawn in white on top.
                paint.setColor(0xFFF13940);
                canvas.drawCircle(x, y, Math.min(cellWidth, cellHeight) / 2 - 2, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.DKGRAY);
            }
            canvas.drawText(String.valueOf(d), x, y + textOffset, paint);
        }
    }

    private boolean isSelected(Date date) {
        if (selectedStartDate == null) {
            return false;
        }
        // With no end date the range is only the start day; both bounds are inclusive.
        Date end = selectedEndDate == null ? selectedStartDate : selectedEndDate;
        return !date.before(selectedStartDate) && !date.after(end);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = (int) (event.getX() / (getWidth() / 7f));
            // Subtracting 1 skips the weekday row, so a tap there gives -1 and is rejected below.
            // With offset 3, column 0 of row 1 gives d = 7 + 0 - 3 + 1 = 5, matching onDraw.
            int row = (int) (event.getY() / (getHeight() / (float) ROWS)) - 1;
            int d = row * 7 + col - (month.get(Calendar.DAY_OF_WEEK) - 1) + 1;
            // Blank cells before the 1st or after the last day give d outside the month and are
            // ignored.
            if (row >= 0 && col < 7 && d >= 1 && d <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Calendar day = (Calendar) month.clone();
                day.set(Calendar.DAY_OF_MONTH, d);
                onDayClick(day.getTime());
            }
        }
        // Consumes every event, including ACTION_DOWN, so the view goes on receiving the ACTION_UP
        // that selects a day.
        return true;
    }

    private void onDayClick(Date date) {
        downDate = date;
        if (!selectMore) {
            // Single mode sets start and end together, so every tap completes a selection and
            // reaches the listener.
            selectedStartDate = selectedEndDate = date;
        } else if (selectedStartDate == null || selectedEndDate != null) {
            // 多选：第一次点击为开始日期
            selectedStartDate = date;
            // The first tap, or a tap after a finished range, starts a new range with no end, so
            // the listener is not called yet.
            selectedEndDate = null;
        } else if (date.before(selectedStartDate)) {
            // A second tap before the start swaps the two, keeping start on or before end.
            selectedEndDate = selectedStartDate;
            selectedStartDate = date;
        } else {
            selectedEndDate = date;
        }
        invalidate();
        // In multi mode only the second tap calls the listener; the first only redraws.
        if (onItemClickListener != null && selectedEndDate != null) {
            onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }
}
