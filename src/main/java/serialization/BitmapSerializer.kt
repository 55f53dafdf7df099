/*
 * Turns a Bitmap into one string for kotlinx.serialization and back again, by way of PNG bytes and
 * Base64.
 */
package serialization

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A bitmap as Base64 text of its PNG encoding.
 */
object BitmapSerializer : KSerializer<Bitmap> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("serialization.BitmapSerializer", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Bitmap) {
        val png = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        value.compress(Bitmap.CompressFormat.PNG, 100, png)
        // NO_WRAP keeps the Base64 on one line with no line breaks; deserialize decodes it with
        // the same flag.
        encoder.encodeString(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
    }

    override fun deserialize(decoder: Decoder): Bitmap {
        val png = Base64.decode(decoder.decodeString(), Base64.NO_WRAP)
        return BitmapFactory.decodeByteArray(png, 0, png.size)
    }
}
