/*
 * Holds a response string, a count and one NetworkOperator payload, all read-only through getters;
 * no constructor or setter here assigns them.
 */
package com.dorsator.fispy.data.response;

import com.dorsator.fispy.data.NetworkOperator;

public class NetworkOperatorResponse {
    private String response;
    private Integer return_count;
    private NetworkOperator return_data;

    public String getResponse() { return response; }

    public Integer getReturn_count(){
        return return_count;
    }

    public NetworkOperator getReturn_data() { return return_data; }
}
