/*
 * Serializable holder for a last-update time, encoded with TimestampSerializer, and a map of raw
 * string values.
 */
package com.dorsator.signalspy.models

import serializers.TimestampSerializer
import kotlinx.serialization.Serializable
import org.joda.time.DateTime

@Serializable
data class BluetoothData(
    @Serializable(with = TimestampSerializer::class)
    private var lastUpdated: DateTime? = null,
    private var rootData: HashMap<String, String> = HashMap()
)
