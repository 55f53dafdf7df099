/*
 * Holds a cell's operator names and its identity in one of six technology fields. Every property
 * is nullable and defaults to null, so a cell read only in part still serializes with the parts
 * that are known. Fields missing from the input decode as null.
 */
package unnamed

import com.dorsator.signalspy.models.CellIdentityCdmaData
import com.dorsator.signalspy.models.CellIdentityGsmData
import com.dorsator.signalspy.models.CellIdentityLteData
import com.dorsator.signalspy.models.CellIdentityNrData
import com.dorsator.signalspy.models.CellIdentityTdscdmaData
import com.dorsator.signalspy.models.CellIdentityWcdmaData

import kotlinx.serialization.Serializable

/**
 * One cell identity: type names the one per-technology field that is set.
 */
@Serializable
class CellIdentityData(
    var type: CellIdentityType? = null,
    var operatorAlphaShort: String? = null,
    var operatorAlphaLong: String? = null,
    var cellIdentityCdma: CellIdentityCdmaData? = null,
    var cellIdentityGsm: CellIdentityGsmData? = null,
    var cellIdentityLte: CellIdentityLteData? = null,
    var cellIdentityNr: CellIdentityNrData? = null,
    var cellIdentityTdscdma: CellIdentityTdscdmaData? = null,
    var cellIdentityWcdma: CellIdentityWcdmaData? = null,
) {
    /**
     * Lists every property by name; as a plain class rather than a data class, it would otherwise
     * print only its type and hash.
     */
    override fun toString(): String {
        return "CellIdentityData(type=$type, operatorAlphaShort=$operatorAlphaShort, " +
                "operatorAlphaLong=$operatorAlphaLong, cellIdentityCdma=$cellIdentityCdma, " +
                "cellIdentityGsm=$cellIdentityGsm, cellIdentityLte=$cellIdentityLte, " +
                "cellIdentityNr=$cellIdentityNr, cellIdentityTdscdma=$cellIdentityTdscdma, " +
                "cellIdentityWcdma=$cellIdentityWcdma)"
    }
}
