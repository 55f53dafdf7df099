/*
 * Holds the list of changed ConnectionInfoField values for a level-change trigger and logs them,
 * together with the present connection from the FiSpy singleton, between banner lines titled with
 * the runtime subclass name.
 */
package com.dorsator.fispy.events.triggers;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.data.ConnectionInfoField;
import com.dorsator.fispy.helpers.DorsatorLog;

import java.util.List;

public class ChangeLevelBase {
    private List<ConnectionInfoField> cifs;

    /**
     * Package-private, so only code in this package, such as the subclasses, can construct it.
     */
    ChangeLevelBase(List<ConnectionInfoField> cifs){
        this.cifs = cifs;
    }

    public List<ConnectionInfoField> getCifs() {
        return cifs;
    }

    public void setCifs(List<ConnectionInfoField> cifs) {
        this.cifs = cifs;
    }

    public void log(String tag){
        DorsatorLog.d(tag, "===============" + this.getClass().getSimpleName() + "==============");
        DorsatorLog.d(tag, "Changed: " + cifs);
        DorsatorLog.d(tag, "Updating to Current: " + FiSpy.getInstance().getPresentConnection());
        DorsatorLog.d(tag, "==========================================");
    }
}
