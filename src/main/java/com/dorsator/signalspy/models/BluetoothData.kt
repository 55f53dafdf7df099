package com.dorsator.signalspy.models

import app.util.TimestampSerializer
import kotlinx.serialization.Serializable
import vd.b_2

/**
 * Both properties are private, so outside code reaches them only through the constructor,
 * generated members and serialization.
 */
@Serializable
data class BluetoothData(
    @Serializable(with = TimestampSerializer::class)
    private var lastUpdated: b_2? = null,
    private var rootData: HashMap<String, String> = HashMap()
)
