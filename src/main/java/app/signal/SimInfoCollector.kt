/*
 * Builds a SimData snapshot of the active subscriptions from SubscriptionManager. Without
 * READ_PHONE_STATE, or with no active subscriptions, it returns no sims and simCount 0. Otherwise
 * it adds one SimSlot per non-null subscription, filling fields according to the API level. With
 * the permission it also re-registers a no-op subscriptions-changed listener kept in the companion
 * object.
 */
package app.signal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.dorsator.signalspy.models.SimData
import com.dorsator.signalspy.models.SimSlot

class SimInfoCollector {

    @Suppress("NestedBlockDepth", "CyclomaticComplexMethod")
    fun collectSimData(context: Context): SimData {
        val simData = SimData()
        val sm = context.applicationContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // The one listener is removed before it is added again, so it stays registered once;
            // its callback does nothing.
            sm.removeOnSubscriptionsChangedListener(subscriptionChangeListener)
            sm.addOnSubscriptionsChangedListener(subscriptionChangeListener)
            // Read through CellInfoMapper's system-property helper and stored as given.
            simData.dualSimType = CellInfoMapper().getSystemProperty("persist.radio.multisim.config")
            // A null or empty list leaves sims empty.
            sm.activeSubscriptionInfoList?.let { list ->
                if (list.isNotEmpty()) {
                    Log.d(LOG_TAG, "NRTEST: $list")
                    for (info in list) {
                        if (info == null) continue

                        val simSlot = SimSlot()
                        // Below P, isEmbedded keeps the SimSlot default.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            simSlot.isEmbedded = info.isEmbedded
                        }
                        simSlot.iccId = info.iccId
                        simSlot.simSlotIndex = info.simSlotIndex  // 0, 1, INVALID_SIM_SLOT_INDEX
                        simSlot.displayName = info.displayName?.toString()
                        simSlot.carrierName = info.carrierName?.toString()
                        simSlot.iconTint = info.iconTint
                        simSlot.number = info.number
                        simSlot.dataRoaming = info.dataRoaming // DATA_ROAMING_ENABLE, DATA_ROAMING_DISABLE
                        // A new icon bitmap is created for every SIM on every call.
                        simSlot.bitmap = info.createIconBitmap(context)
                        simSlot.countryIso = info.countryIso
                        simSlot.subscriptionId = info.subscriptionId // valid handle or INVALID_SUBSCRIPTION_ID if not active

                        when {
                            // Below Q the integer codes are turned into strings, so leading zeros
                            // are lost: an MNC of 01 becomes "1". On Q and above the string forms
                            // keep them.
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
                                simSlot.mcc = "${info.mcc}"
                                simSlot.mnc = "${info.mnc}"
                            }
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                                simSlot.mcc = info.mccString
                                simSlot.mnc = info.mncString
                                simSlot.carrierId = info.carrierId
                                simSlot.cardId = info.cardId;
                                simSlot.isOpportunistic = info.isOpportunistic;
                                simSlot.groupUuid = info.groupUuid?.toString()
                                simSlot.subscriptionType = info.subscriptionType  // SubscriptionManager.SUBSCRIPTION_TYPE_LOCAL_SIM = 0
                            }
                        }
                        simData.sims.add(simSlot)
                    } // end for
                } // end if
            } // end let
        } // end if
        // Always equals the number of slots added, including zero.
        simData.simCount = simData.sims.size

        return simData
    } // end sim info

    /**
     * Exists only so one listener instance can be registered; it reacts to nothing.
     */
    class SubscriptionChangeListener : SubscriptionManager.OnSubscriptionsChangedListener() {
        override fun onSubscriptionsChanged() {
        }
    }

    companion object {
        private const val LOG_TAG: String = "CONHUBSIM"
        /**
         * One instance is shared by every SimInfoCollector, which lets the remove-then-add in
         * collectSimData find the earlier registration.
         */
        private val subscriptionChangeListener = SubscriptionChangeListener()
    }
}
