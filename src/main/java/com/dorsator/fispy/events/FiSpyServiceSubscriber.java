/*
 * Mutable pair of an action string and a subscriber string, both required by the only constructor
 * and replaceable through setters; nothing here checks either value.
 */
package com.dorsator.fispy.events;

public class FiSpyServiceSubscriber {
    private String action;
    private String subscriber;

    public FiSpyServiceSubscriber(String action, String subscriber){
        this.action = action;
        this.subscriber = subscriber;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(String subscriber) {
        this.subscriber = subscriber;
    }
}
