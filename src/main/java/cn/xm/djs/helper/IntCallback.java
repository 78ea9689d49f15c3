/*
 * Callback receiving the position of the selected item.
 */
package cn.xm.djs.helper;

public interface IntCallback {
    void onItemSelected(int position);
}
