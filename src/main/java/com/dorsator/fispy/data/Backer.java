package com.dorsator.fispy.data;

/**
 * A backer record of the REST backend, looked up by purchase transaction id.
 */
public class Backer {
    private String backer_email;

    public String getBacker_email() {
        return backer_email;
    }
}
