/*
 * Plain holder for one row of the buyer's order list; fields are Strings read only through
 * getters, with no parsing or checks here.
 */
package cn.xm.djs.bean;

/**
 * One row of the buyer's order list; numbers and times are kept as strings.
 */
public class OrderItem {
    private String order_id;
    private String order_code; //订单编号
    private String face;
    private String name;
    private String gender;
    private String add_time; //下单时间
    private String price;
    private String begin_time; //预约时间
    private String status; //订单状态
    /**
     * Compare with "1".equals(...) so that a missing value reads as unreviewed instead of
     * throwing.
     */
    private String buyer_order_status; //1 已评价

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_code() {
        return order_code;
    }

    public String getFace() {
        return face;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getPrice() {
        return price;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getStatus() {
        return status;
    }

    public String getBuyer_order_status() {
        return buyer_order_status;
    }
}
