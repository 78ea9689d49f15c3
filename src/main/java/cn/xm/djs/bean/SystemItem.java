/*
 * Pairs an option id with its display value, both strings.
 */
package cn.xm.djs.bean;

public class SystemItem {
    private String id ;
    private String value ;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

}
