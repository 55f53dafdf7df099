/*
 * Passes changed fields to ChangeLevelBase; its simple name labels the log banner.
 */
package com.dorsator.fispy.events.triggers;

import com.dorsator.fispy.data.ConnectionInfoField;

import java.util.List;

public class ChangeLevel500 extends ChangeLevelBase {
    public ChangeLevel500(List<ConnectionInfoField> cifs){
        super(cifs);
    }
}
