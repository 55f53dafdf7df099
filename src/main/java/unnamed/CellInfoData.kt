/*
 * Holds one cell-info snapshot as a serializable record in which every field is nullable and
 * defaults to null, so a partly filled object can be built or decoded. A type sits beside six
 * per-technology slots (CDMA, GSM, LTE, NR, TD-SCDMA, WCDMA), and toString prints them all
 * together with rootData.
 */
package unnamed

import com.dorsator.signalspy.models.CellInfoCdmaData
import com.dorsator.signalspy.models.CellInfoGsmData
import com.dorsator.signalspy.models.CellInfoLteData
import com.dorsator.signalspy.models.CellInfoNrData
import com.dorsator.signalspy.models.CellInfoTdscdmaData
import com.dorsator.signalspy.models.CellInfoWcdmaData

import serializers.TimestampSerializer

import kotlinx.serialization.Serializable
import org.joda.time.DateTime

@Serializable
class CellInfoData(
    var type: CellInfoType? = null,
    var timestamp: Long? = null,
    var isRegistered: Boolean? = null,
    var cellInfoCdma: CellInfoCdmaData? = null,
    var cellInfoGsm: CellInfoGsmData? = null,
    var cellInfoLte: CellInfoLteData? = null,
    var cellInfoNr: CellInfoNrData? = null,
    var cellInfoTdscdma: CellInfoTdscdmaData? = null,
    var cellInfoWcdma: CellInfoWcdmaData? = null,
    var cellConnectionStatus: CellConnectionStatus? = null,
    @Serializable(with = TimestampSerializer::class)
    var lastUpdated: DateTime? = null,
) {
    /**
     * Declared in the body with a fixed initial value of "{}" rather than as a constructor
     * parameter, so no caller can set it at construction.
     */
    private var rootData: String = "{}"

    override fun toString(): String {
        // cellConnectionStatus is printed ahead of the per-technology fields, out of constructor
        // order, and rootData is wrapped in single quotes.
        return "CellInfoData(type=$type, timestamp=$timestamp, isRegistered=$isRegistered, " +
                "cellConnectionStatus=$cellConnectionStatus, cellInfoCdma=$cellInfoCdma, " +
                "cellInfoGsm=$cellInfoGsm, cellInfoLte=$cellInfoLte, " +
                "cellInfoNr=$cellInfoNr, cellInfoTdscdma=$cellInfoTdscdma, " +
                "cellInfoWcdma=$cellInfoWcdma, lastUpdated=$lastUpdated, " +
                "rootData='$rootData')"
    }
}
