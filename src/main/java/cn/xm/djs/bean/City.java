package cn.xm.djs.bean;

/**
 * A city that can be chosen.
 */
public class City {
    private String area_id;
    private String area_name;

    public String getArea_id() {
        return area_id;
    }

    public String getArea_name() {
        return area_name;
    }
}
