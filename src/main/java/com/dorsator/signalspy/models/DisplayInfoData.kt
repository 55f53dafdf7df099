/*
 * Serializable pair of a network type and an override network type. Both stay null until set.
 * toString labels the object DisplayInfo.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import unnamed.NetworkType
import unnamed.OverrideNetworkType

@Serializable
class DisplayInfoData() {
    var networkType: NetworkType? = null
    var overrideNetworkType: OverrideNetworkType? = null

    override fun toString(): String {
        return "DisplayInfo(networkType=$networkType, overrideNetworkType=$overrideNetworkType)"
    }
}
