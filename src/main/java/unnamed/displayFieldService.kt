/*
 * Immutable record pairing an id and title with an optional value.
 */
package unnamed

data class displayFieldService(
    val id: String,
    val title: String,
    val value: String?=""
)
