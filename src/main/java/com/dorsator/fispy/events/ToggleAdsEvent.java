/*
 * Package-private holder for a Boolean flag; the constructor always overwrites the true default.
 */
package com.dorsator.fispy.events;

class ToggleAdsEvent {
    private Boolean show = true;

    public ToggleAdsEvent(Boolean show){
        this.show = show;
    }

    public Boolean getShow(){
        return show;
    }
}
