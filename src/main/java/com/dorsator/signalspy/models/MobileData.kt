/*
 * Serializable snapshot of a mobile subscription's state, keyed by subscriptionId and simIndex:
 * network name, signal level and dBm, network type and band, data, voice, SMS and roaming flags,
 * plus nested LTE band, service state, display info and cell info records.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.Serializable
import serializers.TimestampSerializer
import org.joda.time.DateTime
import unnamed.CellInfoData
import unnamed.NetworkType

/**
 * Every constructor parameter has a default, so decoding tolerates absent keys. cellInfoDatas
 * defaults to an empty mutable list, not null. lastUpdated is encoded through TimestampSerializer.
 */
@Serializable
class MobileData(
    var subscriptionId: Int? = 0,
    var simIndex: Int? = 0,
    var mobileNetworkName: String? = null,
    var mobileSignalLevel: Int? = 0,
    var mobileSignalDbm: Int? = null,
    var mobileSignalType: NetworkType? = null,
    var mobileSignalBand: String? = null,
    var hasData: Boolean? = false,
    var hasVoice: Boolean? = false,
    var hasSms: Boolean? = false,
    var isRoaming: Boolean? = false,
    var lteBandDetails: LteBandDetails? = null,
    var serviceStateData: ServiceStateData? = null,
    var displayInfoData: DisplayInfoData? = null,
    var cellInfoDatas: MutableList<CellInfoData> = mutableListOf(),
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: DateTime? = null
) {
    /**
     * Declared in the body, so no constructor argument sets it; it starts as the text of an empty
     * JSON object and changes only by assignment after construction.
     */
    var rootData: String = "{}"

    /**
     * Lists every constructor property plus rootData in single quotes; nested records print
     * through their own toString, such as the slash-separated form of LteBandDetails.
     */
    override fun toString(): String {
        return "MobileData(subscriptionId=$subscriptionId, simIndex=$simIndex, mobileNetworkName=$mobileNetworkName, mobileSignalLevel=$mobileSignalLevel, mobileSignalDbm=$mobileSignalDbm, mobileSignalType=$mobileSignalType, mobileSignalBand=$mobileSignalBand, hasData=$hasData, hasVoice=$hasVoice, hasSms=$hasSms, isRoaming=$isRoaming, lteBandDetails=$lteBandDetails, serviceStateData=$serviceStateData, displayInfoData=$displayInfoData, cellInfoDatas=$cellInfoDatas, lastUpdated=$lastUpdated, rootData='$rootData')"
    }


}
