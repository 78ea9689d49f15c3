/*
 * Joins Volley's success and error listeners so one object can handle both.
 */
package cn.xm.djs.volley;

import com.android.volley.Response;

public interface ResponseListener<T> extends Response.ErrorListener, Response.Listener<T>{

}
