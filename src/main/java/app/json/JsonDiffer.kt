/*
 * Compares two JSON snapshots by flattening each into a map keyed by path and finding the paths
 * whose values differ. Three regex groups rank each differing path as 1 (connection type), 2
 * (signal) or 3 (cell info). The smallest rank found goes into DiffResult with a JSON array of
 * key, new and previous values.
 */
package app.json

import app.model.DiffResult
import com.google.common.collect.Maps
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonDiffer {
    companion object {
        private val connectionTypePaths = arrayOf("/connectionType*")
        private val signalPaths = arrayOf(
            "/mobileData/[0-9]*/mobileSignalDbm*",
            "/wifiData/(wifiSignalLevel|wifiSignalDbm|wifiSpeed|rxSpeed|txSpeed)"
        )
        private val cellInfoPaths = arrayOf("/mobileData/[0-9]*/cellInfoDatas/.*")

        fun diff(newEntry: String, lastEntry: String): DiffResult {
            // The smallest matching category is reported; 4 when no tracked path differs
            var levels = setOf(4)
            val gson = Gson()
            val type = object : TypeToken<Map<String, Any>>() {}.type
            val newMap = gson.fromJson<Map<*, *>>(newEntry, type).flatten()
            val lastMap = gson.fromJson<Map<*, *>>(lastEntry, type).flatten()
            // entriesDiffering only covers keys present in both maps with unequal values, so added
            // or removed paths are ignored.
            val diff = Maps.difference(newMap, lastMap)
            val map = diff.entriesDiffering()

            map.forEach { (path, _) ->
                if (connectionTypePaths.joinToString("|").toRegex().matches(path)) {
                    levels = levels + 1
                } else if (signalPaths.joinToString("|").toRegex().matches(path)) {
                    levels = levels + 2
                } else if (cellInfoPaths.joinToString("|").toRegex().matches(path)) {
                    levels = levels + 3
                }
            }

            val entriesJson = JSONArray()
            map.entries.mapTo(mutableListOf()) { entry ->
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("key", entry.key)
                    jsonObject.put("newValue", entry.value.leftValue())
                    jsonObject.put("previousValue", entry.value.rightValue())
                    entriesJson.put(jsonObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                jsonObject.toString()
            }

            // levels always holds 4, so the !! cannot fail; for example, {4, 2, 3} yields 2.
            return DiffResult(levels.minOrNull()!!, entriesJson.toString())
        }
    }
}
