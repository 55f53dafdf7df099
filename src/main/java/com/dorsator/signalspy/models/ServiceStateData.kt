/*
 * Holds operator names and codes, registration state, roaming, CDMA ids, bandwidths, channel,
 * duplex mode and a timestamp, and converts them with a hand-written kotlinx.serialization
 * serializer. The descriptor fixes thirteen element positions, 0 to 12, and serialize, deserialize
 * and the companion serializers array all address fields by those same numbers, so a new field
 * must go into all four at the same position. Serializing skips any field still at its default
 * unless the format asks for defaults. Deserializing starts from an all-default instance and
 * overwrites only the fields the input carries. The private rootData string changes only through
 * deserialization.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.IntArraySerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializer
import serializers.TimestampSerializer
import org.joda.time.DateTime
import unnamed.RegistrationState

/**
 * Every property is a nullable var defaulting to null, so ServiceStateData() is a valid empty
 * instance; deserialize relies on this by building one and assigning fields in place.
 */
@Serializable(with = ServiceStateData.ServiceStateDataSerializer::class)
class ServiceStateData(
    var isManualSelection: Boolean? = null,
    var operatorAlphaLong: String? = null,
    var operatorAlphaShort: String? = null,
    var operatorNumeric: String? = null,
    var state: RegistrationState? = null,
    var roaming: Boolean? = null,
    var cdmaNetworkId: Int? = null,
    var cdmaSystemId: Int? = null,
    var cellBandwidths: IntArray? = null,
    var channelNumber: Int? = null,
    var duplexMode: Int? = null,
    var lastUpdated: DateTime? = null
) {
    /**
     * The default "{}" doubles as the unset marker: serialize compares against exactly "{}", so an
     * instance whose rootData is still "{}" writes no rootData element unless defaults are
     * requested.
     */
    private var rootData = "{}"

    object ServiceStateDataSerializer : KSerializer<ServiceStateData> {
        /**
         * Element order here defines the indices 0 to 12 used by both methods below. Every element
         * is optional, so a format may leave it out, and all but rootData accept null. The state
         * element borrows its descriptor from serializers[4], and the !! throws as this object
         * initializes if that slot is ever null.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.dorsator.signalspy.models.ServiceStateData") {
            element("isManualSelection", Boolean.serializer().descriptor.nullable, isOptional = true)
            element("operatorAlphaLong", String.serializer().descriptor.nullable, isOptional = true)
            element("operatorAlphaShort", String.serializer().descriptor.nullable, isOptional = true)
            element("operatorNumeric", String.serializer().descriptor.nullable, isOptional = true)
            element("state", serializers[4]!!.descriptor.nullable, isOptional = true)
            element("roaming", Boolean.serializer().descriptor.nullable, isOptional = true)
            element("cdmaNetworkId", Int.serializer().descriptor.nullable, isOptional = true)
            element("cdmaSystemId", Int.serializer().descriptor.nullable, isOptional = true)
            element("cellBandwidths", IntArraySerializer().descriptor.nullable, isOptional = true)
            element("channelNumber", Int.serializer().descriptor.nullable, isOptional = true)
            element("duplexMode", Int.serializer().descriptor.nullable, isOptional = true)
            element("lastUpdated", TimestampSerializer.descriptor.nullable, isOptional = true)
            element("rootData", String.serializer().descriptor, isOptional = true)
        }

        /**
         * Writes each field whose value differs from its default, or every field when
         * shouldEncodeElementDefault returns true for it. Example: ServiceStateData(roaming =
         * false) in a format that omits defaults yields only the roaming element, since false is
         * not null; every null field and a rootData of "{}" are left out.
         */
        @Suppress("UNCHECKED_CAST")
        override fun serialize(encoder: Encoder, value: ServiceStateData) {
            val composite = encoder.beginStructure(descriptor)
            // Elements still holding their default value are written only when the format asks for defaults
            if (composite.shouldEncodeElementDefault(descriptor, 0) || value.isManualSelection != null) {
                composite.encodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), value.isManualSelection)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 1) || value.operatorAlphaLong != null) {
                composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.operatorAlphaLong)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 2) || value.operatorAlphaShort != null) {
                composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.operatorAlphaShort)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 3) || value.operatorNumeric != null) {
                composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.operatorNumeric)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 4) || value.state != null) {
                // The unchecked cast holds because index 4 was built from RegistrationState.values().
                composite.encodeNullableSerializableElement(descriptor, 4, serializers[4] as KSerializer<RegistrationState>, value.state)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 5) || value.roaming != null) {
                composite.encodeNullableSerializableElement(descriptor, 5, Boolean.serializer(), value.roaming)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 6) || value.cdmaNetworkId != null) {
                composite.encodeNullableSerializableElement(descriptor, 6, Int.serializer(), value.cdmaNetworkId)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 7) || value.cdmaSystemId != null) {
                composite.encodeNullableSerializableElement(descriptor, 7, Int.serializer(), value.cdmaSystemId)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 8) || value.cellBandwidths != null) {
                composite.encodeNullableSerializableElement(descriptor, 8, IntArraySerializer(), value.cellBandwidths)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 9) || value.channelNumber != null) {
                composite.encodeNullableSerializableElement(descriptor, 9, Int.serializer(), value.channelNumber)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 10) || value.duplexMode != null) {
                composite.encodeNullableSerializableElement(descriptor, 10, Int.serializer(), value.duplexMode)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 11) || value.lastUpdated != null) {
                composite.encodeNullableSerializableElement(descriptor, 11, TimestampSerializer, value.lastUpdated)
            }
            // rootData is compared by string content with "{}" and written with
            // encodeStringElement, so when present it is always a plain non-null string.
            if (composite.shouldEncodeElementDefault(descriptor, 12) || value.rootData != "{}") {
                composite.encodeStringElement(descriptor, 12, value.rootData)
            }

            composite.endStructure(descriptor)
        }

        /**
         * Builds an empty instance first and fills it as the decoder reports element indices, in
         * whatever order they appear in the input. Fields absent from the input keep null, and
         * rootData keeps "{}". If the same index arrives twice, the later value overwrites the
         * earlier one.
         */
        @Suppress("UNCHECKED_CAST")
        override fun deserialize(decoder: Decoder): ServiceStateData {
            val result = ServiceStateData()
            val composite = decoder.beginStructure(descriptor)
            // The loop ends only on DECODE_DONE; any other index outside 0 to 12 throws a
            // SerializationException, so this when must grow with the descriptor.
            while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    0 -> result.isManualSelection = composite.decodeNullableSerializableElement(descriptor, 0, Boolean.serializer())
                    1 -> result.operatorAlphaLong = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer())
                    2 -> result.operatorAlphaShort = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer())
                    3 -> result.operatorNumeric = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer())
                    4 -> result.state = composite.decodeNullableSerializableElement(descriptor, 4, serializers[4] as KSerializer<RegistrationState>)
                    5 -> result.roaming = composite.decodeNullableSerializableElement(descriptor, 5, Boolean.serializer())
                    6 -> result.cdmaNetworkId = composite.decodeNullableSerializableElement(descriptor, 6, Int.serializer())
                    7 -> result.cdmaSystemId = composite.decodeNullableSerializableElement(descriptor, 7, Int.serializer())
                    8 -> result.cellBandwidths = composite.decodeNullableSerializableElement(descriptor, 8, IntArraySerializer())
                    9 -> result.channelNumber = composite.decodeNullableSerializableElement(descriptor, 9, Int.serializer())
                    10 -> result.duplexMode = composite.decodeNullableSerializableElement(descriptor, 10, Int.serializer())
                    11 -> result.lastUpdated = composite.decodeNullableSerializableElement(descriptor, 11, TimestampSerializer)
                    // rootData has no null branch; the string read here replaces "{}" as it
                    // stands.
                    12 -> result.rootData = composite.decodeStringElement(descriptor, 12)
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("Unexpected index $index")
                }
            }
            composite.endStructure(descriptor)
            return result
        }
    }

    /**
     * Spells out every field by hand; cellBandwidths goes through contentToString because an
     * IntArray's own toString shows only its type and identity, not the numbers. Example:
     * bandwidths 5000 and 10000 print as [5000, 10000].
     */
    override fun toString(): String {
        return "ServiceStateData(isManualSelection=$isManualSelection, " +
            "operatorAlphaLong=$operatorAlphaLong, " +
            "operatorAlphaShort=$operatorAlphaShort, " +
            "operatorNumeric=$operatorNumeric, state=$state, " +
            "roaming=$roaming, " +
            "cdmaNetworkId=$cdmaNetworkId, " +
            "cdmaSystemId=$cdmaSystemId, " +
            "cellBandwidths=${cellBandwidths?.contentToString()}, " +
            "channelNumber=$channelNumber, " +
            "duplexMode=$duplexMode, " +
            "lastUpdated=$lastUpdated, " +
            "rootData='$rootData')"

    }

    /**
     * Private to the class but reachable from the nested serializer object; reading it from there
     * initializes the companion, so the array exists before the descriptor's !! looks at index 4.
     */
    companion object {
        /**
         * Indexed by element position and sized to the 13 descriptor elements. Only index 4 needs
         * a non-builtin serializer, the one of the enum.
         */
        private val serializers: Array<KSerializer<*>?> = arrayOf(
            null,
            null,
            null,
            null,
            serializer<RegistrationState>(),
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
        )
    }
}
