/*
 * Callback that reports an int status through onPopupMenuClick.
 */
package cn.xm.djs.helper;

public interface OnItemClick {
    void onPopupMenuClick(int status);
}
