// Stand-in for Firebase common (com.google.firebase): the registrar of its library versions.
package com.google.firebase

object FirebaseCommonRegistrar {
    /** The installer name as a version value: spaces and slashes become underscores. */
    @JvmStatic
    fun safeValue(installer: String): String = installer.replace(' ', '_').replace('/', '_')
}
