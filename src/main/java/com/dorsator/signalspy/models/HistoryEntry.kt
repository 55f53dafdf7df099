/*
 * History record that is both an ObjectBox entity and kotlinx-serializable. The level, origin and
 * payload string are all nullable. DateSerializer encodes lastUpdated.
 */
package com.dorsator.signalspy.models

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.util.Date
import kotlinx.serialization.Serializable
import serializers.DateSerializer

@Entity
@Serializable
class HistoryEntry(
    @Id
    var id: Long = 0,
    var level: Int? = null,
    var usingMobileData: Boolean? = null,
    var origin: String? = null,
    @Serializable(with = DateSerializer::class)
    var lastUpdated: Date? = null,
    var dataString: String? = null
) {
    override fun toString(): String {
        return "HistoryEntry(id=$id, level=$level, usingMobileData=$usingMobileData, origin=$origin, lastUpdated=$lastUpdated, dataString=$dataString)"
    }
}
