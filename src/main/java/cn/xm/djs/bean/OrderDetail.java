/*
 * Plain holder for one order as the detail view needs it: ids and codes, both parties' phone
 * numbers and names, the booked time range, the address, the price, both grades and the remark.
 * Every field is a String read through a getter and never converted here, so parsing times or
 * amounts is left to the caller.
 */
package cn.xm.djs.bean;

/**
 * A single order with the server's joined fields; numbers and times are kept as strings.
 */
public class OrderDetail {
    private String order_id;
    private String order_code; //订单编号
    private String status; //订单状态
    /**
     * ConsumeCodeDialog.newInstance takes a code string like this one to show to the user.
     */
    private String server_code; //消费码
    private String mobile;
    private String shopmobile; //代酒师电话
    private String begin_time;
    private String end_time;
    private String address;
    private String name; //代酒师
    private String buyer; //用户昵称
    private String djs_id;
    private String face;
    private String price;
    private String add_time; //下单时间
    private String remark;
    private String ordergrade; //用户评分
    private String grade; //代酒师评分
    private String good_at;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_code() {
        return order_code;
    }

    /**
     * The status is an opaque code kept as text, so compare it with equals.
     */
    public String getStatus() {
        return status;
    }

    public String getServer_code() {
        return server_code;
    }

    public String getMobile() {
        return mobile;
    }

    public String getShopmobile() {
        return shopmobile;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getBuyer() {
        return buyer;
    }

    public String getDjs_id() {
        return djs_id;
    }

    public String getFace() {
        return face;
    }

    public String getPrice() {
        return price;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getRemark() {
        return remark;
    }

    public String getOrdergrade() {
        return ordergrade;
    }

    public String getGrade() {
        return grade;
    }

    public String getGood_at() {
        return good_at;
    }
}
