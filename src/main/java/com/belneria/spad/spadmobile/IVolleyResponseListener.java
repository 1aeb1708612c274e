/*
 * Callback pair for a request's outcome: response text or error text.
 */
package com.belneria.spad.spadmobile;

public interface IVolleyResponseListener {
    void onResponse(String response);

    void onErrorResponse(String error);

}
