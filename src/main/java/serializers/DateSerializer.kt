/*
 * Writes a java.util.Date through a Joda DateTime, so the text carries the offset of the default
 * time zone, and reads that text back with the same ISO parser.
 */
package serializers

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.joda.time.DateTime

/**
 * A date as ISO 8601 text in the device's time zone, the same form as TimestampSerializer.
 */
object DateSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("serializers.DateSerializer", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Date) {
        // DateTime(value) uses the default time zone, and toString gives ISO 8601 with
        // milliseconds and offset.
        encoder.encodeString(DateTime(value).toString())
    }

    override fun deserialize(decoder: Decoder): Date {
        // Parsing keeps the instant, so the offset written in the text does not change which
        // moment the Date holds.
        return DateTime.parse(decoder.decodeString()).toDate()
    }
}
