// Stand-in for Amplify's key-value store (com.amplifyframework.foundation.store): a repository
// kept in the app's shared preferences, without the encryption.
package com.amplifyframework.foundation.store

import android.content.Context
import android.content.SharedPreferences

class EncryptedKeyValueRepository(private val context: Context, private val sharedPreferencesName: String) {
    companion object {
        /** The shared preferences the repository keeps its values in. */
        @JvmStatic
        fun sharedPreferences(repository: EncryptedKeyValueRepository): SharedPreferences =
            repository.context.getSharedPreferences(repository.sharedPreferencesName, Context.MODE_PRIVATE)
    }
}
