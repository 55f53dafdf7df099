/*
 * Fills in each sampled ConnectionData with whether location is enabled and which location and
 * phone permissions are granted, stamps it with the current time and encodes it to JSON. It
 * compares that JSON with the previous sample's JSON, kept in SignalSpy's companion, and writes a
 * HistoryEntry holding either the full JSON or the diff text to the ObjectBox store. It then
 * advances previousJson and forwards the data to the shared Flowable's emitter. DataHandler is a
 * plain function type so it can serve directly as the onNext callback of the sampling
 * subscription.
 */
package com.dorsator.signalspy

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import app.json.JsonDiffer
import com.dorsator.signalspy.SignalSpy.Companion.currentJson
import com.dorsator.signalspy.SignalSpy.Companion.getTag
import com.dorsator.signalspy.SignalSpy.Companion.previousJson
import com.dorsator.signalspy.models.ConnectionData
import com.dorsator.signalspy.models.HistoryEntry
import io.reactivex.rxjava3.core.FlowableEmitter
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import unnamed.ObjectBoxManager
import org.joda.time.DateTime

/**
 * Handles each sampled [ConnectionData]: fills in the device state,
 * writes the history entry and emits the data.
 */
class DataHandler(
    private val spin: SignalSpy,
    private val flowableEmitter: FlowableEmitter<ConnectionData>
): (ConnectionData) -> Unit {
    /**
     * Runs in order: device state, JSON encoding, diff and history write, then emit, so the stored
     * JSON already carries the new state and timestamp.
     */
    private fun handleConnectionData(connectionData: ConnectionData) {
        val locationManager = spin.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Before Android P there is no single location switch, so location counts as enabled if
        // any of the network, GPS or passive providers is enabled.
        connectionData.androidLocationEnabled =  if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationManager.isLocationEnabled()
        } else {
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)
        }

        // True when either fine or coarse location is granted, so coarse alone is enough.
        connectionData.androidPermLocationMin =
            ContextCompat.checkSelfPermission(
                spin.applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        spin.applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED

        connectionData.androidPermPhone =
            ContextCompat.checkSelfPermission(
                spin.applicationContext,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED

        // Below Android 10 this field is not set here and keeps whatever value the model already
        // has.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Background Permission exists from v29 (Android 10)
            connectionData.androidPermLocationBack = ContextCompat.checkSelfPermission(
                spin.applicationContext,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        connectionData.lastUpdated = DateTime()
        // Written to the shared companion field so the diff below and the later previousJson
        // update both see this sample's JSON.
        currentJson = Json.encodeToString(connectionData)

        Log.d(getTag(spin), "ConnectionData Received on: ${DateTime()}")
        Log.d(getTag(spin), "ConnectionData: $connectionData")

        // 1. #Diff between previous and current JSON
        var diffKind: Int?  = 0
        // Stays null unless one of the branches below fills it.
        var diffValue: String?  = null
        // History levels that may be stored; a diff kind outside 0 to 4 skips the write.
        val validDiffs = arrayOf(0, 1, 2, 3, 4)
        var goodToProceed = false

        // Three cases: both JSONs present gives a diff, a blank current JSON stops everything, and
        // a blank previous JSON (first sample, or after clearPreviousJson) stores the full JSON
        // with level 0.
        if (currentJson.isNotBlank() && previousJson.isNotBlank()) {
            val diff = JsonDiffer.diff(currentJson, previousJson)
            diffKind = diff.kind

            // Kind 1 stores the whole current JSON; every other kind stores only the diff text.
            if (diffKind == 1) {
                Log.d(getTag(spin), "Adding string-full for $diffKind")
                diffValue = currentJson
            } else {
                Log.d(getTag(spin), "Adding string-diff for $diffKind")
                diffValue = diff.text
            }

            goodToProceed = true

        } else if (currentJson.isBlank()) {
            // Nothing is stored or emitted, and previousJson is left unchanged.
            goodToProceed = false
        }  else {
            diffValue = currentJson
            goodToProceed = true
        }

        // When this is false the sample is dropped entirely, with no history row, no emit and no
        // change to previousJson.
        if (goodToProceed) {
            // 2. #Insert into ObjectBox-History
            ObjectBoxManager.getBoxStore()?.let {
                // If the level is not allowed, or the box store is null, the write is skipped, but
                // previousJson still advances and the data is still emitted.
                if (validDiffs.contains(diffKind)) {
                    val historyBox = it.boxFor(HistoryEntry::class.java)
                    // An id of 0 makes ObjectBox assign a new id on put, so each sample adds a
                    // row. usingMobileData is always true here.
                    val model = HistoryEntry(
                        id = 0,
                        level = diffKind,
                        usingMobileData = true,
                        origin = "kotlin",
                        lastUpdated = DateTime().toDate(),
                        dataString = diffValue
                    )

                    Log.d(getTag(spin), "Write History: $diffKind = $diffValue")
                    historyBox.put(model)
                }
            }

            // Advanced only after processing, so the next sample is diffed against this one.
            previousJson = currentJson

            // 3. #EmitHandling
            flowableEmitter.onNext(connectionData)
        }
    }

    /**
     * Lets the handler be passed wherever a (ConnectionData) -> Unit is expected, such as
     * subscribeBy's onNext.
     */
    override fun invoke(connectionData: ConnectionData) {
        this.handleConnectionData(connectionData)
    }
}
