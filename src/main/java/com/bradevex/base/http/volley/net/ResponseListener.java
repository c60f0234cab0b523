package com.bradevex.base.http.volley.net;

import com.android.volley.Response;

/**
 * One listener for both outcomes of a VolleyUtil call.
 */
public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
