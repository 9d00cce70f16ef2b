// Stand-in for Amplify Auth's token data (com.amplifyframework.statemachine.codegen.data): an
// ID token (a JWT) and its claims.
package com.amplifyframework.statemachine.codegen.data

import com.google.gson.Gson
import java.util.Base64

class IdToken(private val jwt: String) {
    companion object {
        /** The token's claims, read from the JWT's payload part. */
        @JvmStatic
        fun claims(token: IdToken): Map<*, *> =
            Gson().fromJson(String(Base64.getUrlDecoder().decode(token.jwt.split('.')[1])), Map::class.java)
    }
}
