/*
 * Holds one signal-strength reading as a serializable record: a type, generic asuLevel, dbm and
 * level values, and six per-technology slots, each nullable and defaulting to null. lastUpdated
 * goes through TimestampSerializer because kotlinx.serialization has no built-in encoding for a
 * Joda DateTime.
 */
package unnamed

import com.dorsator.signalspy.models.CellSignalStrengthCdmaData
import com.dorsator.signalspy.models.CellSignalStrengthGsmData
import com.dorsator.signalspy.models.CellSignalStrengthLteData
import com.dorsator.signalspy.models.CellSignalStrengthNrData
import com.dorsator.signalspy.models.CellSignalStrengthTdscdmaData
import com.dorsator.signalspy.models.CellSignalStrengthWcdmaData

import serializers.TimestampSerializer

import kotlinx.serialization.Serializable
import org.joda.time.DateTime

/**
 * With every parameter defaulted, the class can be created with no arguments, and decoding
 * tolerates absent keys by leaving those properties null.
 */
@Serializable
class CellSignalStrengthData(
    var type: CellSignalStrengthType? = null,
    var asuLevel: Int? = null,
    var dbm: Int? = null,
    var level: Int? = null,
    var cellSignalStrengthCdma: CellSignalStrengthCdmaData? = null,
    var cellSignalStrengthGsm: CellSignalStrengthGsmData? = null,
    var cellSignalStrengthLte: CellSignalStrengthLteData? = null,
    var cellSignalStrengthNr: CellSignalStrengthNrData? = null,
    var cellSignalStrengthTdscdma: CellSignalStrengthTdscdmaData? = null,
    var cellSignalStrengthWcdma: CellSignalStrengthWcdmaData? = null,
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: DateTime? = null,
) {
    /**
     * Not a constructor parameter, so every new instance starts with "{}", and toString below
     * never prints it.
     */
    private var rootData: String = "{}"  // Default value as "{}"

    override fun toString(): String {
        // The labels for the per-technology entries carry a Data suffix that the property names
        // lack, except the WCDMA entry, so logged names do not match the properties one to one.
        return "CellSignalStrengthData(" +
                "type=$type, " +
                "asuLevel=$asuLevel, " +
                "dbm=$dbm, " +
                "level=$level, " +
                "cellSignalStrengthCdmaData=$cellSignalStrengthCdma, " +
                "cellSignalStrengthGsmData=$cellSignalStrengthGsm, " +
                "cellSignalStrengthLteData=$cellSignalStrengthLte, " +
                "cellSignalStrengthNrData=$cellSignalStrengthNr, " +
                "cellSignalStrengthTdscdmaData=$cellSignalStrengthTdscdma, " +
                "cellSignalStrengthWcdma=$cellSignalStrengthWcdma, " +
                "lastUpdated=$lastUpdated" +
                ")"
    }
}
