package app.json

/**
 * Flattens nested maps and lists into one map keyed by path, such as "/mobileData/0/mobileSignalDbm".
 */
fun Map<*, *>.flatten(): Map<String, Any?> {
    val result = LinkedHashMap<String, Any?>()
    fun add(path: String, value: Any?) {
        when (value) {
            is Map<*, *> -> value.forEach { (key, child) -> add("$path/$key", child) }
            is List<*> -> value.forEachIndexed { index, child -> add("$path/$index", child) }
            else -> result[path] = value
        }
    }
    forEach { (key, value) -> add("/$key", value) }
    return result
}
