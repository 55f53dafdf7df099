package com.dorsator.signalspy.models

import ad.f_2

import dd.c_2

import ed.d1_2
import ed.h_2
import ed.o_2
import ed.r_2
import ed.s0_2
import ed.t_2
import ed.x_2

import java.util.HashMap

import unnamed.WifiStandards

import vd.Clock

import w8.d_2

/**
 * Every constructor property is nullable and defaults to null, so WifiData() with no arguments is
 * valid, and writeSelf can skip any field that is still null.
 */
@f_2
class WifiData(
    var wifiNetwork: String? = null,
    var wifiSignalLevel: Int? = null,
    var wifiSignalDbm: Int? = null,
    var wifiFrequency: Int? = null,
    var wifiSpeed: Int? = null,
    var wifiChannel: Int? = null,
    var wifiBssid: String? = null,
    var isHidden: Boolean? = null,
    var ipAddress: Int? = null,
    var macAddress: String? = null,
    var is5ghzSupported: Boolean? = null,
    var enabled: Boolean? = null,
    var passpointFqdn: String? = null,
    var passpointFriendlyName: String? = null,
    var rxSpeed: Int? = null,
    var txSpeed: Int? = null,
    var maxRxSpeed: Int? = null,
    var maxTxSpeed: Int? = null,
    var wifiStandard: WifiStandards? = null,
    var is6ghzSupported: Boolean? = null,
    var lastUpdated: Clock? = null
) {
    /**
     * rootData is not a constructor parameter, so every instance starts with an empty map, and
     * entries appear only by mutating it; it is the only property that can never be null.
     */
    val rootData: HashMap<String, String> = HashMap()

    override fun toString(): String {
        return "WifiData(wifiNetwork=" + wifiNetwork + ", wifiSignalLevel=" + wifiSignalLevel +
            ", wifiSignalDbm=" + wifiSignalDbm + ", wifiFrequency=" + wifiFrequency +
            ", wifiSpeed=" + wifiSpeed + ", wifiChannel=" + wifiChannel + ", wifiBssid=" + wifiBssid +
            ", isHidden=" + isHidden + ", ipAddress=" + ipAddress + ", macAddress=" + macAddress +
            ", passpointFqdn=" + passpointFqdn + ", passpointFriendlyName=" + passpointFriendlyName +
            ", rxSpeed=" + rxSpeed + ", txSpeed=" + txSpeed + ", maxRxSpeed=" + maxRxSpeed +
            ", maxTxSpeed=" + maxTxSpeed + ", wifiStandard=" + wifiStandard +
            ", lastUpdated=" + lastUpdated + ", rootData=" + rootData + ")"
    }

    companion object {

        /**
         * This always returns the same WifiDataSerializer object, which holds a single shared
         * descriptor.
         */
        fun serializer(): ad.a_2<WifiData> = WifiDataSerializer

        // Per-property serializers; null where a built-in serializer is used directly
        @Suppress("UNCHECKED_CAST")
        private val childSerializers: Array<ad.a_2<Any>?> = arrayOf(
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
            WifiStandards.values().let { o_2("WifiStandards", it) } as ad.a_2<Any>,
            null,
            null,
            t_2(d1_2.b, d1_2.b) as ad.a_2<Any>
        )

        // Writes a property when the format asks for defaults or when it differs from its default
        @JvmStatic
        fun writeSelf(value: WifiData, output: dd.b_2, serialDesc: cd.f_2) {
            if (output.j(serialDesc, 0) || value.wifiNetwork != null) {
                output.D(serialDesc, 0, d1_2.b, value.wifiNetwork)
            }
            if (output.j(serialDesc, 1) || value.wifiSignalLevel != null) {
                output.D(serialDesc, 1, x_2.b, value.wifiSignalLevel)
            }
            if (output.j(serialDesc, 2) || value.wifiSignalDbm != null) {
                output.D(serialDesc, 2, x_2.b, value.wifiSignalDbm)
            }
            if (output.j(serialDesc, 3) || value.wifiFrequency != null) {
                output.D(serialDesc, 3, x_2.b, value.wifiFrequency)
            }
            if (output.j(serialDesc, 4) || value.wifiSpeed != null) {
                output.D(serialDesc, 4, x_2.b, value.wifiSpeed)
            }
            if (output.j(serialDesc, 5) || value.wifiChannel != null) {
                output.D(serialDesc, 5, x_2.b, value.wifiChannel)
            }
            if (output.j(serialDesc, 6) || value.wifiBssid != null) {
                output.D(serialDesc, 6, d1_2.b, value.wifiBssid)
            }
            if (output.j(serialDesc, 7) || value.isHidden != null) {
                output.D(serialDesc, 7, h_2.b, value.isHidden)
            }
            if (output.j(serialDesc, 8) || value.ipAddress != null) {
                output.D(serialDesc, 8, x_2.b, value.ipAddress)
            }
            if (output.j(serialDesc, 9) || value.macAddress != null) {
                output.D(serialDesc, 9, d1_2.b, value.macAddress)
            }
            if (output.j(serialDesc, 10) || value.is5ghzSupported != null) {
                output.D(serialDesc, 10, h_2.b, value.is5ghzSupported)
            }
            if (output.j(serialDesc, 11) || value.enabled != null) {
                output.D(serialDesc, 11, h_2.b, value.enabled)
            }
            if (output.j(serialDesc, 12) || value.passpointFqdn != null) {
                output.D(serialDesc, 12, d1_2.b, value.passpointFqdn)
            }
            if (output.j(serialDesc, 13) || value.passpointFriendlyName != null) {
                output.D(serialDesc, 13, d1_2.b, value.passpointFriendlyName)
            }
            if (output.j(serialDesc, 14) || value.rxSpeed != null) {
                output.D(serialDesc, 14, x_2.b, value.rxSpeed)
            }
            if (output.j(serialDesc, 15) || value.txSpeed != null) {
                output.D(serialDesc, 15, x_2.b, value.txSpeed)
            }
            if (output.j(serialDesc, 16) || value.maxRxSpeed != null) {
                output.D(serialDesc, 16, x_2.b, value.maxRxSpeed)
            }
            if (output.j(serialDesc, 17) || value.maxTxSpeed != null) {
                output.D(serialDesc, 17, x_2.b, value.maxTxSpeed)
            }
            if (output.j(serialDesc, 18) || value.wifiStandard != null) {
                // This relies on slot 18 of childSerializers being filled; moving the enum entry
                // elsewhere would make the !! throw NullPointerException on every write.
                output.D(serialDesc, 18, childSerializers[18]!!, value.wifiStandard)
            }
            if (output.j(serialDesc, 19) || value.is6ghzSupported != null) {
                output.D(serialDesc, 19, h_2.b, value.is6ghzSupported)
            }
            if (output.j(serialDesc, 20) || value.lastUpdated != null) {
                output.D(serialDesc, 20, d_2.a, value.lastUpdated)
            }
            // HashMap equality compares contents, so any empty rootData counts as the default
            // here, and a non-empty one passes this check.
            if (output.j(serialDesc, 21) || value.rootData != hashMapOf<String, String>()) {
                // Unlike the other properties, rootData goes through y rather than D, matching its
                // non-null type.
                output.y(serialDesc, 21, childSerializers[21]!!, value.rootData)
            }
        }
    }

    object WifiDataSerializer : r_2<WifiData> {
        /**
         * The count of 22 must equal the number of j calls below. Each name's position (0 to 21)
         * is the index used for it in writeSelf, c() and childSerializers, so reordering or
         * inserting a name means renumbering all four places together.
         */
        private val descriptor: s0_2 = s0_2("com.dorsator.signalspy.models.WifiData", this, 22).apply {
            j("wifiNetwork", true)
            j("wifiSignalLevel", true)
            j("wifiSignalDbm", true)
            j("wifiFrequency", true)
            j("wifiSpeed", true)
            j("wifiChannel", true)
            j("wifiBssid", true)
            j("isHidden", true)
            j("ipAddress", true)
            j("macAddress", true)
            j("is5ghzSupported", true)
            j("enabled", true)
            j("passpointFqdn", true)
            j("passpointFriendlyName", true)
            j("rxSpeed", true)
            j("txSpeed", true)
            j("maxRxSpeed", true)
            j("maxTxSpeed", true)
            j("wifiStandard", true)
            j("is6ghzSupported", true)
            j("lastUpdated", true)
            j("rootData", true)
        }

        override fun b(): Array<ad.a_2<*>> {
            return r_2.a_2.a(this)
        }

        override fun d(encoder: c_2, value: WifiData) {
            val descriptor = a()

            val output = encoder.i(descriptor)

            // writeSelf must run after i has returned output and before q is called on it, since
            // it writes into that same output.
            WifiData.writeSelf(value, output, descriptor)

            output.q(descriptor)
        }

        /**
         * There is one entry per descriptor slot, in descriptor order. Every nullable property is
         * passed through bd.a_2.o; rootData is the only one that is not, since it cannot be null.
         */
        override fun c(): Array<ad.a_2<*>> {
            return arrayOf(
                bd.a_2.o(d1_2.b), // wifiNetwork
                bd.a_2.o(x_2.b), // wifiSignalLevel
                bd.a_2.o(x_2.b), // wifiSignalDbm
                bd.a_2.o(x_2.b), // wifiFrequency
                bd.a_2.o(x_2.b), // wifiSpeed
                bd.a_2.o(x_2.b), // wifiChannel
                bd.a_2.o(d1_2.b), // wifiBssid
                bd.a_2.o(h_2.b), // isHidden
                bd.a_2.o(x_2.b), // ipAddress
                bd.a_2.o(d1_2.b), // macAddress
                bd.a_2.o(h_2.b), // is5ghzSupported
                bd.a_2.o(h_2.b), // enabled
                bd.a_2.o(d1_2.b), // passpointFqdn
                bd.a_2.o(d1_2.b), // passpointFriendlyName
                bd.a_2.o(x_2.b), // rxSpeed
                bd.a_2.o(x_2.b), // txSpeed
                bd.a_2.o(x_2.b), // maxRxSpeed
                bd.a_2.o(x_2.b), // maxTxSpeed
                bd.a_2.o(childSerializers[18]!!), // wifiStandard (enum)
                bd.a_2.o(h_2.b), // is6ghzSupported
                bd.a_2.o(d_2.a), // lastUpdated
                childSerializers[21]!! // rootData map
            )
        }

        override fun a(): cd.f_2 {
            return descriptor
        }
    }
}
