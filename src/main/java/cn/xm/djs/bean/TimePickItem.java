/*
 * Builds 24 hour slots, "0" to "23", each unselected and available. It can also mark slots
 * unavailable from a list of begin and end times given as epoch-second strings.
 */
package cn.xm.djs.bean;

import cn.xm.djs.utils.L;
import cn.xm.djs.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TimePickItem {

    private String time;
    private boolean isSelected;
    private boolean isAvaliable;

    private final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";


    public TimePickItem(String time){
        setTime(time);
        setSelected(false);
        setAvaliable(true);
    }

    public static List<TimePickItem> getItemLists(){
        List<TimePickItem> items = new ArrayList<>();
        for (int i= 0 ;i < 24 ; i++) {
            items.add(new TimePickItem(String.valueOf(i)));
        }
        return items;
    }

    public static List<TimePickItem> getItemLists(List<BeginAndEndTime> times){
        List<TimePickItem> items = new ArrayList<>();
        for (int i= 0 ;i < 24 ; i++) {
            items.add(new TimePickItem(String.valueOf(i)));
        }
        int secondsPerHour = 3600;
        int hoursPerDay = 24;
        int day_8h_seconds = 28800;
        int day_7h_seconds = 25200;

        for (BeginAndEndTime time : times) {
            // Adding 8 hours turns epoch seconds into the hour of day at UTC+8. The end gets only
            // 7 hours, so an end exactly on the hour leaves that hour free. Example: begin 0 gives
            // 28800/3600 = hour 8, and end 7200 gives (7200+25200)/3600 = hour 9, so slots 8 and 9
            // become unavailable. A non-numeric time throws NumberFormatException.
            double beginTimeSecond = Double.parseDouble(time.getBegin_time()) + day_8h_seconds;
            double endTimeSecond = Double.parseDouble(time.getEnd_time()) + day_7h_seconds;

            int beginTimeHour = (int)((beginTimeSecond/secondsPerHour) % hoursPerDay);
            int endTimeHour = (int)((endTimeSecond/secondsPerHour) % hoursPerDay);
            L.d("begin " +beginTimeHour + " end "+endTimeHour);
            // The range is inclusive. When the end hour is lower than the begin hour, as across
            // midnight, nothing is marked.
            for(int i  = beginTimeHour ; i<= endTimeHour;i++){
                items.get(i).setAvaliable(false);
            }
            L.d(Utils.parseTimestamp(time.getBegin_time(),DATE_FORMAT)+Utils.parseTimestamp(time.getEnd_time(),DATE_FORMAT));
        }
        return items;
    }


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isAvaliable() {
        return isAvaliable;
    }

    public void setAvaliable(boolean isAvaliable) {
        this.isAvaliable = isAvaliable;
    }
}
