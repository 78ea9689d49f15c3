/*
 * Holds a user profile as strings (name, gender, face, account, address, coordinates, mobile and
 * last login time), read only through getters. Nothing here assigns the fields, so a new instance
 * returns null from each getter, and the coordinates stay unparsed text.
 */
package cn.xm.djs.bean;

public class UserInfo {

    private String user_name ;
    private String gender;
    private String face;
    private String account;
    private String address;
    private String longitude; //经度
    private String latitude; //纬度
    private String mobile ;
    private String last_login_time;

    public String getUser_name() {
        return user_name;
    }

    public String getGender() {
        return gender;
    }

    public String getFace() {
        return face;
    }

    public String getAddress() {
        return address;
    }

    public String getAccount() {
        return account;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLast_login_time() {
        return last_login_time;
    }
}
