/*
 * Immutable value holding four text fields, each with an empty default.
 */
package j

data class Banner(
    val title: String = "",
    val sectionTitle: String = "",
    val description: String = "",
    val confirm: String = ""
)
