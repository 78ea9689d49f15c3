package cn.xm.djs.bean;

/**
 * A booked time range; times in epoch seconds.
 */
public class BeginAndEndTime {
    private String begin_time;
    private String end_time;

    public String getBegin_time() {
        return begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
