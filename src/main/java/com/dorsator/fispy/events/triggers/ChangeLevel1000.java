/*
 * Passes changed fields to ChangeLevelBase; its simple name labels the log banner.
 */
package com.dorsator.fispy.events.triggers;

import com.dorsator.fispy.data.ConnectionInfoField;

import java.util.List;

public class ChangeLevel1000 extends ChangeLevelBase {
    public ChangeLevel1000(List<ConnectionInfoField> cifs){
        super(cifs);
    }
}
