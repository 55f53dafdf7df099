package com.dorsator.fispy.data.response;

/**
 * The status every REST backend reply carries.
 */
public class BaseResponse {
    private String response;

    public String getResponse() {
        return response;
    }
}
