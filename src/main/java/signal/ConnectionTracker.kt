package signal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import app.signal.ConnectionDataFlow
import com.dorsator.signalspy.models.ConnectionData
import io.reactivex.rxjava3.core.Single

/**
 * One reading of the connection: the first value of a connection flow.
 */
class ConnectionTracker {
    fun getConnectionData(telephonyManager: TelephonyManager, context: Context): Single<ConnectionData> {
        return ConnectionDataFlow()
            .createConnectionFlow(telephonyManager, context, Handler(Looper.getMainLooper()))
            .firstOrError()
    }
}
