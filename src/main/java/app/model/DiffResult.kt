package app.model

/**
 * kind: 1 connection type, 2 signal, 3 cell info, 4 anything else; text: the differing entries.
 */
data class DiffResult(val kind: Int, val text: String)
