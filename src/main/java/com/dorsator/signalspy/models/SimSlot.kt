/*
 * Describes one SIM subscription, with identity, carrier, country and network codes, a bitmap and
 * a map of strings in rootData, and converts it with a hand-written kotlinx.serialization
 * serializer. The descriptor fixes twenty element positions, 0 to 19, and serialize, deserialize
 * and the companion serializers array all rely on those numbers, so a field added or moved must
 * change in all four together. Fields at their default, null or an empty rootData map, are skipped
 * unless the format requests defaults. Decoding builds a fresh instance and assigns only the
 * elements the input contains; SimData's list serializer calls into this one for each slot.
 */
package com.dorsator.signalspy.models

import android.graphics.Bitmap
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
import kotlinx.serialization.builtins.MapSerializer
import serialization.BitmapSerializer
import serializers.TimestampSerializer
import org.joda.time.DateTime

/**
 * Sim slot
 *
 * @property isEmbedded    Whether this subscription is embedded into the device and can not be
 *                         removed.
 * @property iccId  current ICC id of the SIM card
 * @property simSlotIndex takes the integer value of the simslot for sim slot index
 * @property displayName takes the name of network operator
 * @property carrierName takes the carrier info / name
 * @property iconTint takes the tint set by carrer
 * @property number number of the sim
 * @property dataRoaming takes value of data roaming is enabled or disbled
 * @property bitmap takes the bitmap of the sim
 * @property mcc The Mobile Country Code (MCC)
 * @property mnc The Mobile Network Code (MNC)
 * @property countryIso takes the iso code of country
 * @property subscriptionId takes the subscriptionId value
 * @property carrierId takes the carrierId value
 * @property cardId takes the cardId value
 * @property groupUuid takes the group uuid
 *
 * @constructor Create empty Sim slot
 */
@Serializable(with = SimSlot.SimSlotSerializer::class)
class SimSlot {
    /**
     * Every property is a nullable var starting at null, except rootData, which starts as an empty
     * map; the no-argument constructor this gives is what deserialize uses.
     */
    var isEmbedded: Boolean? = null
    var iccId: String? = null
    var simSlotIndex: Int? = null
    var displayName: String? = null
    var carrierName: String? = null
    var iconTint: Int? = null
    var number: String? = null
    var dataRoaming: Int? = null
    /**
     * Bitmap is an Android type with no built-in serializer, so it is written and read only
     * through BitmapSerializer at element 8.
     */
    var bitmap: Bitmap? = null
    var mcc: String? = null
    var mnc: String? = null
    var countryIso: String? = null
    var subscriptionId: Int? = null
    var carrierId: Int? = null
    var cardId: Int? = null
    var isOpportunistic: Boolean? = null
    var groupUuid: String? = null
    var subscriptionType: Int? = null
    var lastUpdated: DateTime? = null
    /**
     * A mutable HashMap of string pairs; the serializer tests it by content against an empty map
     * and, when decoding, replaces it as a whole rather than merging entries.
     */
    var rootData = hashMapOf<String, String>()


    object SimSlotSerializer : KSerializer<SimSlot> {
        // Element names and order here must match the index numbers used in serialize and
        // deserialize. All twenty elements are optional and all but rootData are nullable;
        // rootData's descriptor comes from serializers[19], and the !! throws as this object
        // initializes if that entry is null.
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.dorsator.signalspy.models.SimSlot") {
                // Element names are the keys a keyed format such as JSON writes, so renaming one
                // changes the encoded output and what older input decodes into.
                element("isEmbedded", Boolean.serializer().descriptor.nullable, isOptional = true)
                element("iccId", String.serializer().descriptor.nullable, isOptional = true)
                element("simSlotIndex", Int.serializer().descriptor.nullable, isOptional = true)
                element("displayName", String.serializer().descriptor.nullable, isOptional = true)
                element("carrierName", String.serializer().descriptor.nullable, isOptional = true)
                element("iconTint", Int.serializer().descriptor.nullable, isOptional = true)
                element("number", String.serializer().descriptor.nullable, isOptional = true)
                element("dataRoaming", Int.serializer().descriptor.nullable, isOptional = true)
                element("bitmap", BitmapSerializer.descriptor.nullable, isOptional = true)
                element("mcc", String.serializer().descriptor.nullable, isOptional = true)
                element("mnc", String.serializer().descriptor.nullable, isOptional = true)
                element("countryIso", String.serializer().descriptor.nullable, isOptional = true)
                element("subscriptionId", Int.serializer().descriptor.nullable, isOptional = true)
                element("carrierId", Int.serializer().descriptor.nullable, isOptional = true)
                element("cardId", Int.serializer().descriptor.nullable, isOptional = true)
                element("isOpportunistic", Boolean.serializer().descriptor.nullable, isOptional = true)
                element("groupUuid", String.serializer().descriptor.nullable, isOptional = true)
                element("subscriptionType", Int.serializer().descriptor.nullable, isOptional = true)
                // lastUpdated shares TimestampSerializer with ServiceStateData, so both models
                // encode timestamps the same way.
                element("lastUpdated", TimestampSerializer.descriptor.nullable, isOptional = true)
                element("rootData", serializers[19]!!.descriptor, isOptional = true)

            }

        // Walks the twenty elements in descriptor order. Example with a format that omits
        // defaults: a slot with only simSlotIndex = 1 and one pair in rootData writes elements 2
        // and 19 and nothing else; set dataRoaming = 0 as well and element 7 is written too, since
        // 0 is not null.
        @Suppress("UNCHECKED_CAST")
        override fun serialize(encoder: Encoder, value: SimSlot) {
            // Every encode call below names its index explicitly, and each must agree with the
            // element order in the descriptor.
            val composite = encoder.beginStructure(descriptor)

            // Elements still holding their default value are written only when the format asks for defaults
            if (composite.shouldEncodeElementDefault(descriptor, 0) || value.isEmbedded != null) {
                composite.encodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), value.isEmbedded)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 1) || value.iccId != null) {
                composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.iccId)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 2) || value.simSlotIndex != null) {
                composite.encodeNullableSerializableElement(descriptor, 2, Int.serializer(), value.simSlotIndex)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 3) || value.displayName != null) {
                composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.displayName)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 4) || value.carrierName != null) {
                composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.carrierName)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 5) || value.iconTint != null) {
                composite.encodeNullableSerializableElement(descriptor, 5, Int.serializer(), value.iconTint)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 6) || value.number != null) {
                composite.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.number)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 7) || value.dataRoaming != null) {
                composite.encodeNullableSerializableElement(descriptor, 7, Int.serializer(), value.dataRoaming)
            }
            // When defaults are requested and bitmap is null, the nullable encoder writes an
            // explicit null instead of calling BitmapSerializer.
            if (composite.shouldEncodeElementDefault(descriptor, 8) || value.bitmap != null) {
                composite.encodeNullableSerializableElement(descriptor, 8, BitmapSerializer, value.bitmap)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 9) || value.mcc != null) {
                composite.encodeNullableSerializableElement(descriptor, 9, String.serializer(), value.mcc)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 10) || value.mnc != null) {
                composite.encodeNullableSerializableElement(descriptor, 10, String.serializer(), value.mnc)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 11) || value.countryIso != null) {
                composite.encodeNullableSerializableElement(descriptor, 11, String.serializer(), value.countryIso)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 12) || value.subscriptionId != null) {
                composite.encodeNullableSerializableElement(descriptor, 12, Int.serializer(), value.subscriptionId)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 13) || value.carrierId != null) {
                composite.encodeNullableSerializableElement(descriptor, 13, Int.serializer(), value.carrierId)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 14) || value.cardId != null) {
                composite.encodeNullableSerializableElement(descriptor, 14, Int.serializer(), value.cardId)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 15) || value.isOpportunistic != null) {
                composite.encodeNullableSerializableElement(descriptor, 15, Boolean.serializer(), value.isOpportunistic)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 16) || value.groupUuid != null) {
                composite.encodeNullableSerializableElement(descriptor, 16, String.serializer(), value.groupUuid)
            }
            if (composite.shouldEncodeElementDefault(descriptor, 17) || value.subscriptionType != null) {
                composite.encodeNullableSerializableElement(descriptor, 17, Int.serializer(), value.subscriptionType)
            }
            // The nullable variant lets a requested default for lastUpdated be written as an
            // explicit null.
            if (composite.shouldEncodeElementDefault(descriptor, 18) || value.lastUpdated != null) {
                composite.encodeNullableSerializableElement(descriptor, 18, TimestampSerializer, value.lastUpdated)
            }
            // rootData is compared by content with a new empty HashMap, so an empty map counts as
            // default and is skipped, while any entry causes it to be written. It uses
            // encodeSerializableElement, not the nullable variant, because rootData cannot be
            // null.
            if (composite.shouldEncodeElementDefault(descriptor, 19) || value.rootData != HashMap<String, String>()) {
                // The unchecked cast holds because index 19 was built as a String-to-String
                // MapSerializer.
                composite.encodeSerializableElement(descriptor, 19, serializers[19] as KSerializer<HashMap<String, String>>, value.rootData)
            }
            composite.endStructure(descriptor)
        }

        // Creates a new SimSlot on each call, then assigns fields in the order the decoder reports
        // them. Fields absent from the input keep their defaults, null or an empty rootData map,
        // and a repeated index overwrites the earlier value.
        @Suppress("UNCHECKED_CAST")
        override fun deserialize(decoder: Decoder): SimSlot {
            val result = SimSlot()
            val composite = decoder.beginStructure(descriptor)
            // Runs until DECODE_DONE; any other index outside 0 to 19 raises a
            // SerializationException, so a new element needs its own branch here.
            while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    0 -> result.isEmbedded = composite.decodeNullableSerializableElement(descriptor, 0, Boolean.serializer())
                    1 -> result.iccId = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer())
                    2 -> result.simSlotIndex = composite.decodeNullableSerializableElement(descriptor, 2, Int.serializer())
                    3 -> result.displayName = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer())
                    4 -> result.carrierName = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer())
                    5 -> result.iconTint = composite.decodeNullableSerializableElement(descriptor, 5, Int.serializer())
                    6 -> result.number = composite.decodeNullableSerializableElement(descriptor, 6, String.serializer())
                    7 -> result.dataRoaming = composite.decodeNullableSerializableElement(descriptor, 7, Int.serializer())
                    // Decoded only through BitmapSerializer; a null in the input leaves bitmap
                    // null.
                    8 -> result.bitmap = composite.decodeNullableSerializableElement(descriptor, 8, BitmapSerializer)
                    9 -> result.mcc = composite.decodeNullableSerializableElement(descriptor, 9, String.serializer())
                    10 -> result.mnc = composite.decodeNullableSerializableElement(descriptor, 10, String.serializer())
                    11 -> result.countryIso = composite.decodeNullableSerializableElement(descriptor, 11, String.serializer())
                    12 -> result.subscriptionId = composite.decodeNullableSerializableElement(descriptor, 12, Int.serializer())
                    13 -> result.carrierId = composite.decodeNullableSerializableElement(descriptor, 13, Int.serializer())
                    14 -> result.cardId = composite.decodeNullableSerializableElement(descriptor, 14, Int.serializer())
                    15 -> result.isOpportunistic = composite.decodeNullableSerializableElement(descriptor, 15, Boolean.serializer())
                    16 -> result.groupUuid = composite.decodeNullableSerializableElement(descriptor, 16, String.serializer())
                    17 -> result.subscriptionType = composite.decodeNullableSerializableElement(descriptor, 17, Int.serializer())
                    18 -> result.lastUpdated = composite.decodeNullableSerializableElement(descriptor, 18, TimestampSerializer)
                    // The decoded map replaces the empty default outright; the cast is what lets
                    // the map serializer's result be assigned to the HashMap-typed property.
                    19 -> result.rootData = composite.decodeSerializableElement(descriptor, 19, serializers[19] as KSerializer<HashMap<String, String>>)
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("Unexpected index $index")
                }
            }
            // Reached only after DECODE_DONE, so the whole structure has been read before the
            // instance is returned.
            composite.endStructure(descriptor)
            return result
        }
    }

    /**
     * Reading serializers from the nested serializer object initializes this companion first, so
     * the array exists before the descriptor's !! looks at index 19.
     */
    companion object {
        /**
         * Twenty entries, one per descriptor element, and only rootData at index 19 needs its own
         * serializer; MapSerializer builds a LinkedHashMap, which is a HashMap.
         */
        private val serializers: Array<KSerializer<*>?> = arrayOf(
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            MapSerializer(String.serializer(), String.serializer()),
        )
    }


}
