/*
 * Holds one drink-server row as Strings read only through getters, so distance and order counts
 * stay text until a caller formats or parses them.
 */
package cn.xm.djs.bean;

/**
 * One row of the drink-server list (shop/list, buyer/collectlist).
 */
public class DjsList {
    private String shop_id;
    private String img_add; //头像路径
    private String name;
    private String gender; //1 男
    private String order_num; //接单数
    /**
     * The value is already in kilometres, so showing it needs only a unit suffix.
     */
    private String distance; //距离，公里
    private String description;

    public String getShop_id() {
        return shop_id;
    }

    public String getImg_add() {
        return img_add;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getDistance() {
        return distance;
    }

    public String getDescription() {
        return description;
    }
}
