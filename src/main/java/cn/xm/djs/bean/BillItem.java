/*
 * Holds one bill entry as eight string fields read only through getters. Nothing in the class
 * assigns them, so a plain new instance returns null from every getter, and amount and time stay
 * unparsed text.
 */
package cn.xm.djs.bean;

public class BillItem {

    private String id ;
    private String trade_no_code;
    private String status;
    private String add_time;
    private String type;
    private String pay_type;
    private String amount;
    private String body;

    public String getId() {
        return id;
    }

    public String getTrade_no_code() {
        return trade_no_code;
    }

    public String getStatus() {
        return status;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getType() {
        return type;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getAmount() {
        return amount;
    }

    public String getBody() {
        return body;
    }
}
