/*
 * Wraps Android TelephonyManager callbacks in RxJava streams and one-shot queries that report
 * mobile network status. Each observe method builds a Flowable whose subscribe lambda creates a
 * PhoneStateListener subclass, stores it in a shared Ref holder and registers it for one event
 * kind; the listener maps every callback into a model object and pushes it to the emitter. Cancel,
 * completion, termination and error hooks read the same holder and unregister it with LISTEN_NONE.
 * getMobileData instead registers a MobileDataCallback with LteBandMonitor and blocks until that
 * callback delivers a MobileData built from SIM, network type, band, roaming and capability
 * queries.
 */
package app.signal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.CellInfo
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.dorsator.signalspy.models.DisplayInfoData
import com.dorsator.signalspy.models.LteBandDetails
import com.dorsator.signalspy.models.MobileData
import com.dorsator.signalspy.models.ServiceStateData
import com.dorsator.signalspy.models.SignalStrengthDetails
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.internal.Ref
import unnamed.CellInfoData
import unnamed.DataState
import unnamed.NetworkType
import unnamed.OverrideNetworkType
import unnamed.RegistrationState

class MobileSignalMonitor {

	/**
	 * Also read by the nested listener and callback classes through their signalMonitor or monitor
	 * reference, so they all log under the same tag.
	 */
	private val logTag = "CONHUBMOBILE"
	/**
	 * Nothing in this class assigns true, so every log guarded by this flag stays off unless the
	 * value is changed here.
	 */
	private var debug = false

	fun observeCellInfo(context:Context,telephonyManager: TelephonyManager): Flowable<List<CellInfoData>> {
		if (debug) {
			Log.d(logTag, "mobileCellInfoListener start")
		}
		// Gives the holder a listener object before any subscription exists, so a teardown hook
		// that runs first still passes a listener to listen.
		val cellInfoListener = IdleCellInfoListener()
		// Holds whichever listener is currently registered so every teardown path can unregister it
		val listener = Ref.ObjectRef<PhoneStateListener>().apply { element = cellInfoListener }

		if (debug) {
			Log.d(logTag, "mobileCellInfoListener 2")
		}


		// The lambda runs once per subscription; it swaps the holder's element to the new
		// CellInfoListener before registering, so the teardown hooks unregister the registered
		// instance rather than the idle placeholder.
		val flow = Flowable.create<List<CellInfoData>>(
			{ emitter ->
				if (debug) {
					Log.d(logTag, "mobileCellInfoListener 3")
				}
				val mobileListener = CellInfoListener(this, context, emitter)

				listener.element = mobileListener
				// From here the platform calls onCellInfoChanged on the listener, which feeds the
				// emitter; BUFFER queues those lists without bound until downstream requests them.
				telephonyManager.listen(mobileListener, PhoneStateListener.LISTEN_CELL_INFO)
			},
			BackpressureStrategy.BUFFER
		)

		// All four hooks do the same unregistering; doOnTerminate fires on both completion and
		// error, so listen with LISTEN_NONE can run twice for one termination.
		return flow.doOnCancel {
			if (debug) {
				Log.d(logTag, "mobileCellInfoListener 4")
			}
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}.doOnComplete {
			if (debug) {
				Log.d(logTag, "mobileCellInfoListener 5")
			}
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}.doOnTerminate {
			if (debug) {
				Log.d(logTag, "mobileCellInfoListener 6")
			}
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}.doOnError {
			if (debug) {
				Log.d(logTag, "mobileCellInfoListener 7")
			}
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}
	}

	/**
	 * Returns null when ACCESS_FINE_LOCATION is not granted; otherwise it returns the
	 * TelephonyManager's current cell list.
	 */
	fun getAllCellInfoList(telephonyManager: TelephonyManager, context: Context?): List<CellInfo>? {

		if (ContextCompat.checkSelfPermission(
				context!!,
				Manifest.permission.ACCESS_FINE_LOCATION
			) == PackageManager.PERMISSION_GRANTED
		) {
			Log.d("CONHUBMOBILE", "mobileCellInfoListener getting all 11 = ")

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

				// On Android Q and later this asks for a fresh scan, but the callback only logs
				// what arrives, so the refreshed list never reaches the caller.
				telephonyManager.requestCellInfoUpdate(context.mainExecutor, object : TelephonyManager.CellInfoCallback() {

				  override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
					  Log.d("CONHUBMOBILE", "NRTEST getting all with requestCellInfoUpdate = "+cellInfo)
				  }

					override fun onError(errorCode: Int, detail: Throwable?) {
						super.onError(errorCode, detail)
						Log.d("CONHUBMOBILE", "NRTest getting all with requestCellInfoUpdate error = "+detail)
					}
			 })} else {
			  Log.d("CONHUBMOBILE", "Build.VERSION.SDK_INT is TOO LOW ")}
			// Read straight away, without waiting for the requestCellInfoUpdate callback above.
			return telephonyManager.allCellInfo
		}
		Log.d("CONHUBMOBILE", "mobileCellInfoListener getting all 14 other")
		return null

	}


	/**
	 * Turns each cell-info change into a list of CellInfoData and pushes it to the Flowable built
	 * in observeCellInfo.
	 */
	class CellInfoListener(private val signalMonitor: MobileSignalMonitor, private val context: Context, private val emitter: FlowableEmitter<List<CellInfoData>>) : PhoneStateListener() {

		override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) {
			if (signalMonitor.debug) {
				Log.d(signalMonitor.logTag, "NRTEST CellInfo Change = "+cellInfo)
			}
			// The two permission checks only decide whether the superclass handler runs; mapping
			// and emission below happen either way.
			if (ContextCompat.checkSelfPermission(
					context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
					context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				super.onCellInfoChanged(cellInfo)

			}
			// A null cellInfo leaves this list empty, so subscribers receive an empty list rather
			// than nothing.
			val cellInfoDataList = mutableListOf<CellInfoData>()
			if (cellInfo != null) {
				cellInfo.forEach {
					// A new CellInfoMapper is created for each entry, and every CellInfo maps to
					// exactly one CellInfoData in the same order.
					cellInfoDataList.add(CellInfoMapper().mapCellInfo(it))
				}
				if (emitter.isCancelled) {
					emitter.onComplete()
				}
			}
			if (signalMonitor.debug) {
				Log.d(signalMonitor.logTag, "mobileCellInfoListener onNext")
			}
			emitter.onNext(cellInfoDataList)
		}
	}

	class IdleCellInfoListener : PhoneStateListener()

	/**
	 * Despite its name, this is the error consumer attached by observeDisplayInfo; it unregisters
	 * whatever listener the holder holds at that moment.
	 */
	class StopCellInfoOnError(
		private val telephonyManager: TelephonyManager,
		private val listener: Ref.ObjectRef<PhoneStateListener>
	) : Consumer<Throwable> {

		override fun accept(throwable: Throwable) {
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}
	}

	/**
	 * Follows the same holder and teardown pattern as observeCellInfo, but registers only on
	 * Android R and later; on older versions the returned Flowable never emits.
	 */
	fun observeDisplayInfo(telephonyManager: TelephonyManager, context: Context): Flowable<DisplayInfoData> {

		if (debug) {
			Log.d(logTag, "mobileDisplayInfoListener start")
		}
		val displayInfoListener = IdleDisplayInfoListener()
		val listener = Ref.ObjectRef<PhoneStateListener>().apply {
			element = displayInfoListener
		}

		val flow = Flowable.create<DisplayInfoData>(
			{ emitter ->
				val mobileListener = DisplayInfoListener(context, this, emitter)

				listener.element = mobileListener
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					telephonyManager.listen(mobileListener, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED)
				}
			},
			BackpressureStrategy.BUFFER
		)

		return flow.doOnCancel {
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}.doOnComplete {
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}.doOnTerminate {
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}.doOnError(StopCellInfoOnError(telephonyManager, listener))
	}


	/**
	 * Emits one DisplayInfoData per display-info change, filled only when READ_PHONE_STATE is
	 * granted and the device runs R or later.
	 */
	class DisplayInfoListener(private val context: Context, private val signalMonitor: MobileSignalMonitor, private val emitter: FlowableEmitter<DisplayInfoData>):PhoneStateListener() {

		@RequiresApi(Build.VERSION_CODES.R)
		override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
			// Starts with default values, which are emitted unchanged when the permission check
			// below fails.
			val displayInfoData = DisplayInfoData()
			Log.d("FINDIT" , "HERE?")
			if (ContextCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				super.onDisplayInfoChanged(telephonyDisplayInfo)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					Log.d(signalMonitor.logTag, "telephonyDisplayInfo.networkType=" + telephonyDisplayInfo.networkType + ", telephonyDisplayInfo.overrideNetworkType=" + telephonyDisplayInfo.overrideNetworkType)
					// Maps the platform code to an enum entry by position, and any code at or past
					// the enum's size falls back to entry 0; with five NetworkType entries, code 3
					// gives entry 3 and code 5 gives entry 0.
					displayInfoData.networkType = if (telephonyDisplayInfo.networkType >= NetworkType.values().size) {
						NetworkType.values()[0]
					} else {
						NetworkType.values()[telephonyDisplayInfo.networkType]
					}
					// Same position mapping and fallback as for networkType, applied to
					// OverrideNetworkType.
					displayInfoData.overrideNetworkType = if (telephonyDisplayInfo.overrideNetworkType >= OverrideNetworkType.values().size) {
						OverrideNetworkType.values()[0]
					} else {
						OverrideNetworkType.values()[telephonyDisplayInfo.overrideNetworkType]
					}
				}

			}

			if (emitter.isCancelled) {
				 emitter.onComplete()
			}
			if (signalMonitor.debug) {
				Log.d(signalMonitor.logTag, "mobileDisplayInfoListener onNext")
			}
			emitter.onNext(displayInfoData)
		}
	}

	class IdleDisplayInfoListener : PhoneStateListener()

	/**
	 * Despite its name, this is the error consumer attached by observeServiceState.
	 */
	class StopDisplayInfoOnError(
		private val telephonyManager: TelephonyManager,
		private val listener: Ref.ObjectRef<PhoneStateListener>
	) : Consumer<Throwable> {

		override fun accept(throwable: Throwable) {
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}
	}

	/**
	 * Registers a ServiceStateListener for LISTEN_SERVICE_STATE and unregisters it through the
	 * shared holder on cancel, complete, terminate or error.
	 */
	fun observeServiceState(telephonyManager: TelephonyManager): Flowable<ServiceStateData> {

		if (debug) {
			Log.d(logTag, "mobileServiceStateListener start")
		}
		val serviceStateListener = IdleServiceStateListener()
		val listener = Ref.ObjectRef<PhoneStateListener>().apply {
			element = serviceStateListener
		}
		val flow = Flowable.create<ServiceStateData>(
			{ emitter ->
				val mobileListener = ServiceStateListener(emitter, this)
				listener.element = mobileListener
				telephonyManager.listen(mobileListener, PhoneStateListener.LISTEN_SERVICE_STATE)
			},
			BackpressureStrategy.BUFFER
		)

		return flow.doOnCancel {
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}.doOnComplete {
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}.doOnTerminate {
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}.doOnError(StopDisplayInfoOnError(telephonyManager, listener))
	}

	/**
	 * Copies the fields of each ServiceState into a ServiceStateData and emits it.
	 */
	class ServiceStateListener(private val emitter: FlowableEmitter<ServiceStateData>, private val signalMonitor: MobileSignalMonitor) : PhoneStateListener() {
		override fun onServiceStateChanged(serviceState: ServiceState?) {
			super.onServiceStateChanged(serviceState)
			val  serviceStateData= ServiceStateData().apply {
				// Safe calls leave these fields null for a null serviceState, but the state line
				// below dereferences it with !!.
				isManualSelection = serviceState?.isManualSelection
				operatorAlphaLong = serviceState?.operatorAlphaLong
				operatorAlphaShort = serviceState?.operatorAlphaShort
				operatorNumeric = serviceState?.operatorNumeric
				// Chooses the entry by position, so the order of RegistrationState must match the
				// numeric state codes that ServiceState reports.
				state = RegistrationState.values()[serviceState!!.state]
				roaming = serviceState.roaming
				// These getters exist only from Android P, so on older devices these fields keep
				// ServiceStateData's defaults.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					cdmaNetworkId = serviceState.cdmaNetworkId
					cdmaSystemId = serviceState.cdmaSystemId
					cellBandwidths = serviceState.cellBandwidths
					channelNumber = serviceState.channelNumber
					duplexMode = serviceState.duplexMode
				}

			}
			if (emitter.isCancelled) {
				emitter.onComplete()
			}
			if (signalMonitor.debug) {
				Log.d(signalMonitor.logTag, "mobileServiceStateListener onNext")
			}
			emitter.onNext(serviceStateData)
		}
	}

	class IdleServiceStateListener : PhoneStateListener()

	/**
	 * Despite its name, this is the error consumer attached by observeSignalStrength.
	 */
	class StopServiceStateOnError(
		private val telephonyManager: TelephonyManager,
		private val listener: Ref.ObjectRef<PhoneStateListener>
	) : Consumer<Throwable> {

		override fun accept(throwable: Throwable) {
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}
	}

	/**
	 * Registers a SignalStrengthListener for LISTEN_SIGNAL_STRENGTHS and tears it down through the
	 * shared holder in the same way as the other observe methods.
	 */
	fun observeSignalStrength(telephonyManager: TelephonyManager): Flowable<SignalStrengthDetails> {

		if (debug) {
			Log.d(logTag, "mobileSignalStrengthListener start")
		}
		val signalStrengthListener = IdleSignalStrengthListener()
		val listener = Ref.ObjectRef<PhoneStateListener>().apply {
			element = signalStrengthListener
		}
		val flow = Flowable.create<SignalStrengthDetails>({emitter->
			val mobileListener = SignalStrengthListener(emitter, this)
			listener.element = mobileListener
			telephonyManager.listen(mobileListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
		},
			BackpressureStrategy.BUFFER
		)

		return flow.doOnCancel {
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}.doOnComplete {
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}.doOnTerminate {
			telephonyManager.listen(listener.element, PhoneStateListener.LISTEN_NONE)
		}.doOnError(StopServiceStateOnError(telephonyManager, listener))
	}

	/**
	 * Converts each SignalStrength update into SignalStrengthDetails through CellInfoMapper and
	 * emits the result.
	 */
	class SignalStrengthListener(private val emitter: FlowableEmitter<SignalStrengthDetails>, private val signalMonitor: MobileSignalMonitor) : PhoneStateListener() {

		override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
			super.onSignalStrengthsChanged(signalStrength)
			if (emitter.isCancelled) {
				emitter.onComplete()
			}
			val signalStrengthData = signalStrength.let {
				CellInfoMapper().getSignalStrengthDetails(signalStrength)
			}
			if (signalMonitor.debug) {
				Log.d(signalMonitor.logTag, "mobileSignalStrengthListener onNext")
			}
			emitter.onNext(signalStrengthData)
		}
	}

	class IdleSignalStrengthListener : PhoneStateListener()

	/**
	 * On Android O and later with READ_PHONE_STATE granted, reports whether mobile data is
	 * enabled; otherwise it reports whether the current data state is connected.
	 */
	fun isDataConnected(context: Context,telephonyManager: TelephonyManager):Boolean {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O  && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
		  telephonyManager.isDataEnabled

		} else {
			// Compares against the enum position, so DATA_CONNECTED's ordinal must equal the
			// platform's connected data-state code.
			telephonyManager.dataState == DataState.DATA_CONNECTED.ordinal
		}
	}

	fun isSmsCapable(telephonyManager: TelephonyManager):Boolean {
		return  telephonyManager.isSmsCapable

	}

	fun isVoiceCapable(telephonyManager: TelephonyManager):Boolean {
		return  telephonyManager.isVoiceCapable

	}

    /**
     * Completes the Single created in getMobileData once LteBandMonitor reports LTE band details,
     * which may be null.
     */
    class MobileDataCallback(
            private val monitor:MobileSignalMonitor,
            private val telephonyManager:TelephonyManager,
            private val context:Context,
            private val emitter: SingleEmitter<MobileData>) : LteBandMonitor.Listener {
        override fun onFinished(details: LteBandDetails?) {

            Log.d(monitor.logTag, "getMobileData: mobileData onFinished executed")
            Log.d(monitor.logTag, "getMobileData: details=" + details)
            Log.d(monitor.logTag, "getMobileData: LteBandDetails=" + LteBandDetails.Companion)
            val mobileNetworkOperName: String = telephonyManager.simOperatorName

            // Null without READ_PHONE_STATE; otherwise the platform network-type code picks a
            // NetworkType by position, so the enum order must follow those codes.
            val mobileSignalType: NetworkType? =
                when {
                    ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED -> {
                        NetworkType.values()[telephonyManager.networkType]
                    }
                    else -> {
                        null
                    }
                }
            // A null details object or a band of 0 both give an empty string; a band of 3 gives
            // "3".
            val mobileSignalBand: String = when {
                details==null->""
                details.band != 0 -> {
                    details.band.toString()
                }
                else -> {
                    ""
                }
            }

            var mobileIsDataRoaming: Boolean

            Log.d(monitor.logTag, "getMobileData: mobileNetworkName=${mobileNetworkOperName}, mobileSignalType=${mobileSignalType}, mobileSignalBand=${mobileSignalBand} ")

            // First reads the global roaming setting; if that read throws, it falls back to the
            // TelephonyManager's isDataRoamingEnabled value.
            try {
                mobileIsDataRoaming = monitor.isDataRoaming(context)
            } catch (e: Exception) {
                Log.d(monitor.logTag, "getMobileData: exception=${e}")
                Log.d(monitor.logTag, "getMobileData: defaulting Roaming to FALSE")
                Log.d(monitor.logTag, "getMobileData: trying to use telephonyManager.isDataRoamingEnabled")
                mobileIsDataRoaming = telephonyManager.isDataRoamingEnabled
            }

            // Stays null if the constructor throws; the exception is only logged, and the !! on
            // onSuccess then throws.
            var newMobileData: MobileData? = null
            try {
                newMobileData = MobileData(
                        null,
                        0,
                        mobileNetworkOperName,
                        0,
                        0,
                        mobileSignalType,
                        mobileSignalBand,
                        monitor.isDataConnected(context,telephonyManager),
                        monitor.isVoiceCapable(telephonyManager),
                        monitor.isSmsCapable(telephonyManager),
                        mobileIsDataRoaming,
                        details
                )
                Log.d(monitor.logTag, "getMobileData: newMobileData has been created")
                Log.d(monitor.logTag, "getMobileData: newMobileData=" + newMobileData)
            } catch (e: Exception) {
                Log.d(monitor.logTag, "getMobileData: got an exception when trying to create the MobileData object")
                Log.d(monitor.logTag, "getMobileData: exception=" + e)
            }
            // Completes the Single, which releases blockingGet in getMobileData.
            emitter.onSuccess(newMobileData!!)
        }
    }


	 /**
	  * Reads Settings.Global.DATA_ROAMING with a default of 0, so a missing setting yields false;
	  * only a stored value of exactly 1 returns true.
	  */
	 fun isDataRoaming(context: Context):Boolean{
		val roamingEnabled = Settings.Global.getInt(context.contentResolver, Settings.Global.DATA_ROAMING, 0)
		return  roamingEnabled==1
	 }



    /**
     *  Blocks until the LTE band monitor reports back and returns the assembled MobileData.
     */
    fun getMobileData(telephonyManager: TelephonyManager,context: Context): MobileData {
        Log.d(logTag, "getMobileData: getting mobileData")

        // Registration happens only when this Single is subscribed, which blockingGet does below;
        // when getInstance returns null, nothing is registered.
        val myMobileData= Single.create<MobileData> { emitter ->
             LteBandMonitor.getInstance(context)?.register(MobileDataCallback(this, telephonyManager,context,emitter))
        }

        // Logged before the wait starts, so this message appears before the data exists.
        Log.d(logTag, "getMobileData: returning from getMobileData ")

        // Waits on the calling thread until MobileDataCallback.onFinished calls onSuccess, and
        // rethrows if the Single signals an error.
        return myMobileData.blockingGet()
    }
}
