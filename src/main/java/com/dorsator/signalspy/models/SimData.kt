/*
 * Groups SIM slot records with a count and a dual-SIM type, and converts them through a
 * hand-written serializer that hands the list to SimSlot's serializer. Null fields and an empty
 * list are omitted unless the format asks for defaults. Decoding starts from a fresh SimData and
 * overwrites only the fields present in the input.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Sim data
 *
 * @property simCount takes sims count in the phone
 * @property sims list of [SimSlot]
 * @property dualSimType type of dual sim configuration that user has
 *
 * @constructor Create empty Sim data
 */
@Serializable(with = SimData.SimDataSerializer::class)
class SimData {

    var simCount: Int? = null
    /**
     * Never null and starts empty; the serializer treats any empty list as the default.
     */
    var sims: MutableList<SimSlot> = ArrayList()
    var dualSimType: String? = null

    override fun toString(): String {
        return "SimData(simCount=$simCount, sims=$sims, dualSimType=$dualSimType)"
    }

    object SimDataSerializer : KSerializer<SimData> {
        override val descriptor: SerialDescriptor =  buildClassSerialDescriptor("com.dorsator.signalspy.models.SimData") {
            element("simCount", Int.serializer().descriptor.nullable, isOptional = true)
            // The sims element takes its descriptor from serializers[1], the list serializer in
            // the companion, and unlike its neighbours it is not nullable.
            element("sims", serializers[1]!!.descriptor, isOptional = true)
            element("dualSimType", String.serializer().descriptor.nullable, isOptional = true)
        }

        @Suppress("UNCHECKED_CAST")
        override fun serialize(encoder: Encoder, value: SimData) {
            val composite = encoder.beginStructure(descriptor)
            // Elements still holding their default value are written only when the format asks for defaults
            if (composite.shouldEncodeElementDefault(descriptor, 0) || value.simCount != null) {
                composite.encodeNullableSerializableElement(descriptor, 0, Int.serializer(), value.simCount)
            }
            // This compares contents, not identity: a fresh empty ArrayList equals any empty list,
            // so a SimData with no slots writes no sims element, while a single slot is enough to
            // write it.
            if (composite.shouldEncodeElementDefault(descriptor, 1) || value.sims != ArrayList<SimSlot>()) {
                composite.encodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<List<SimSlot>>, value.sims)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 2) || value.dualSimType != null) {
                composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.dualSimType)
            }
            composite.endStructure(descriptor)
        }

        @Suppress("UNCHECKED_CAST")
        override fun deserialize(decoder: Decoder): SimData {
            val result = SimData()
            val composite = decoder.beginStructure(descriptor)
            while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    0 -> result.simCount = composite.decodeNullableSerializableElement(descriptor, 0, Int.serializer())
                    // The decoded List is copied with toMutableList so sims stays a MutableList
                    // that callers can add to after decoding.
                    1 -> result.sims = composite.decodeSerializableElement(descriptor, 1, serializers[1] as KSerializer<List<SimSlot>>).toMutableList()
                    2 -> result.dualSimType = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer())
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("Unexpected index $index")
                }
            }
            composite.endStructure(descriptor)
            return result
        }

    }

    companion object {
        /**
         * Indexed by element position, three entries for three elements; only sims needs a
         * serializer, a ListSerializer wrapping SimSlot's, which makes the cast to
         * KSerializer<List<SimSlot>> in both methods hold.
         */
        private val serializers:  Array<KSerializer<*>?> = arrayOf(
            null,
            ListSerializer(SimSlot.SimSlotSerializer),
            null
        )
    }

}
