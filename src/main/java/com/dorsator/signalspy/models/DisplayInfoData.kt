package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import unnamed.NetworkTypes
import unnamed.OverrideNetworkTypes

@Serializable
class DisplayInfoData() {
    /**
     * Null means no value was set; neither field defaults to an enum constant.
     */
    var networkType: NetworkTypes? = null
    var overrideNetworkType: OverrideNetworkTypes? = null

    override fun toString(): String {
        return "DisplayInfo(networkType=$networkType, overrideNetworkType=$overrideNetworkType)"
    }
}
