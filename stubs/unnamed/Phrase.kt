// Stand-in for Square's Phrase (string templates with {key} placeholders), in the argument order
// the screen calls it with.
package unnamed

import android.content.Context

class Phrase private constructor(private val pattern: CharSequence) {
    private val values = HashMap<String, CharSequence>()

    fun put(value: CharSequence, key: String): Phrase {
        values[key] = value
        return this
    }

    fun format(): CharSequence = Regex("\\{([a-z_]+)\\}").replace(pattern) {
        values[it.groupValues[1]] ?: throw IllegalArgumentException("Missing value for ${it.value}")
    }

    companion object {
        fun from(resId: Int, context: Context) = Phrase(context.getText(resId))
    }
}
