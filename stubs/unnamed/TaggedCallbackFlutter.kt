// Stand-in for Flutter's method channel result, under the short name this app's code uses.
package unnamed

/** The answer to a method call from Dart. */
interface PictureLoadResult {
    fun success(value: Any?)
}
