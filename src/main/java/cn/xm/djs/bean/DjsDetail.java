/*
 * Plain holder for one drink server's profile. Every field is a String read through a getter, with
 * no setter and no conversion, so grades, prices, flags and coordinates arrive as text that
 * callers must parse or compare.
 */
package cn.xm.djs.bean;

/**
 * The drink server's profile (shop/detail); the album is parsed apart as ImgList.
 */
public class DjsDetail {
    private String name;
    private String description;
    private String price;
    private String praise_grade; //评分
    private String good_at;
    private String gender;
    private String address;
    /**
     * range, latitude and longitude are Strings, the type AreaMapActivity uses to read its extras
     * of the same names.
     */
    private String range; //服务范围，公里
    private String sevice_status; //0 休息中
    /**
     * Flags are text, so compare them with equals.
     */
    private String collect_flag; //1 已收藏
    private String work_type; //0 兼职 1 全职
    private String weight; //体重 id
    private String rise; //身高 id
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPraise_grade() {
        return praise_grade;
    }

    public String getGood_at() {
        return good_at;
    }

    public String getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }

    public String getRange() {
        return range;
    }

    public String getSevice_status() {
        return sevice_status;
    }

    public String getCollect_flag() {
        return collect_flag;
    }

    public String getWork_type() {
        return work_type;
    }

    public String getWeight() {
        return weight;
    }

    public String getRise() {
        return rise;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
