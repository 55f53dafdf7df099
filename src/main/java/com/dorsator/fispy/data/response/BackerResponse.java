/*
 * Holds a response string and a Backer payload, readable only through getters; no constructor or
 * setter here assigns them.
 */
package com.dorsator.fispy.data.response;

import com.dorsator.fispy.data.Backer;

public class BackerResponse {
    private String response;
    private Backer return_data;

    public String getResponse() {
        return response;
    }

    public Backer getReturn_data() {
        return return_data;
    }
}
