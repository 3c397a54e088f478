package com.landeza.paipaicar.callback;

import org.json.JSONObject;

/**
 * JsonObject response callback interface.
 */
public interface JsonResponseCallback {
    /**
     * Called when request completed successfully
     * @param response JSONObject containing the response data
     */
    void onSuccess(JSONObject response);
    
    /**
     * Called when request failed
     * @param errorMessage Error message describing the failure
     */
    void failure(String errorMessage);
}
