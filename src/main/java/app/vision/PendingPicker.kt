/*
 * Holds a pending scan request's id and its requested languages.
 */
package app.vision

data class PendingPicker(val id: String, val languages: ArrayList<String>)
