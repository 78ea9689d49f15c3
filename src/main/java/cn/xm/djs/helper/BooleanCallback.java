/*
 * Callback that hands back a single true or false result.
 */
package cn.xm.djs.helper;

public interface BooleanCallback {
    void onResult(boolean result);
}
