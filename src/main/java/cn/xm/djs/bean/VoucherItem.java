/*
 * Holds one voucher as strings: id, amount, code, status, and its active and expiry dates. They
 * are exposed only through getters, with no parsing of dates or amounts and no status checks.
 */
package cn.xm.djs.bean;

public class VoucherItem {

    private String id ;
    private String amount ; //红包金额
    private String ticket_code; //红包码
    private String status; //红包状态
    private String active_date; //生效日期
    private String expire_time; //过期日期


    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getTicket_code() {
        return ticket_code;
    }

    public String getStatus() {
        return status;
    }

    public String getActive_date() {
        return active_date;
    }

    public String getExpire_time() {
        return expire_time;
    }

}
