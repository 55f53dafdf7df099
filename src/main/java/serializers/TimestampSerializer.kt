/*
 * Round-trips a Joda DateTime through its ISO 8601 string, keeping the offset that toString
 * writes.
 */
package serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.joda.time.DateTime

/**
 * A timestamp as ISO 8601 text with its offset, such as "2024-05-01T12:30:00.000+02:00".
 */
object TimestampSerializer : KSerializer<DateTime> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("serializers.TimestampSerializer", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: DateTime) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): DateTime {
        // DateTime.parse keeps the offset from the text: "+02:00" gives a DateTime in a fixed
        // +02:00 zone, not in the device's zone.
        return DateTime.parse(decoder.decodeString())
    }
}
