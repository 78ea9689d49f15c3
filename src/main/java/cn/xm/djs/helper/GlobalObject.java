/*
 * Lazily created, process-wide holder shared between screens. It carries an order detail fragment,
 * an order-changed flag and an SDK BaseResp.
 */
package cn.xm.djs.helper;

import cn.xm.djs.order.OrderDetailFragment;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class GlobalObject {
    /**
     * getInstance is not synchronized, so all calls are expected on one thread.
     */
    private static GlobalObject object = null;
    private OrderDetailFragment orderDetailFragment;
    /**
     * Set to false by the constructor; callers set and read it afterwards.
     */
    private boolean isOrderDetailChange;
    private BaseResp resp;

    public GlobalObject() {
        this.setOrderDetailChange(false);
    }

    public static GlobalObject getInstance() {
        if (object == null) {
            object = new GlobalObject();
        }
        return object;
    }

    /**
     * Null until setOrderDetailFragment runs; RefundDialog calls refresh on the value returned
     * here.
     */
    public OrderDetailFragment getOrderDetailFragment() {
        return orderDetailFragment;
    }

    public void setOrderDetailFragment(OrderDetailFragment orderDetailFragment) {
        this.orderDetailFragment = orderDetailFragment;
    }

    public boolean isOrderDetailChange() {
        return isOrderDetailChange;
    }

    public void setOrderDetailChange(boolean isOrderDetailChange) {
        this.isOrderDetailChange = isOrderDetailChange;
    }

    public BaseResp getResp() {
        return resp;
    }

    public void setResp(BaseResp resp) {
        this.resp = resp;
    }
}
