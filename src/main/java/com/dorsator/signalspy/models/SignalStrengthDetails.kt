/*
 * Carries one pair of nullable readings, dbm and level, and converts it as a two-element object
 * with a hand-written serializer. Unlike the other models' serializers, both elements are declared
 * required and are always written, null included. Decoding collects them into locals and builds
 * the immutable object once the input ends.
 */
package com.dorsator.signalspy.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Detailed parameters of a signal strength
 *
 * @property dbm Units of 1 dBm.
 * @property level An abstract signal level index.
 */
@Serializable(with = SignalStrengthDetails.SignalStrengthDetailsSerializer::class)
class SignalStrengthDetails(
    val dbm: Int?,
    val level: Int?
) {
    /**
     * Example: dbm -95 and level 3 print as "DBM = -95 / Level = 3"; absent values print as null.
     */
    override fun toString(): String {
        return "DBM = $dbm / Level = $level"
    }

    object SignalStrengthDetailsSerializer : KSerializer<SignalStrengthDetails> {
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.dorsator.signalspy.models.SignalStrengthDetails") {
                element("dbm", Int.serializer().descriptor.nullable, isOptional = false)
                element("level", Int.serializer().descriptor.nullable, isOptional = false)
            }

        override fun serialize(encoder: Encoder, value: SignalStrengthDetails) {
            val composite = encoder.beginStructure(descriptor)

            // There is no default check here: both elements are encoded on every call, so a null
            // reading appears explicitly in the output instead of being dropped.
            composite.encodeNullableSerializableElement(descriptor, 0, Int.serializer(), value.dbm)
            composite.encodeNullableSerializableElement(
                descriptor,
                1,
                Int.serializer(),
                value.level
            )

            composite.endStructure(descriptor)
        }

        /**
         * Because the properties are vals, values go into locals first and the constructor runs
         * after DECODE_DONE. The loop itself does not verify that both required elements arrived;
         * one that never appears stays null.
         */
        override fun deserialize(decoder: Decoder): SignalStrengthDetails {
            var dbm: Int? = null
            var level: Int? = null
            val composite = decoder.beginStructure(descriptor)
            while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    0 -> dbm = composite.decodeNullableSerializableElement(descriptor, 0, Int.serializer())
                    1 -> level = composite.decodeNullableSerializableElement(descriptor, 1, Int.serializer())
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("Unexpected index $index")
                }
            }
            composite.endStructure(descriptor)
            return SignalStrengthDetails(dbm, level)
        }

    }
}
