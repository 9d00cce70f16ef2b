// Stand-in for the device's AndroidKeyStore provider, a host facility Robolectric lacks: a key
// store kept in memory. As on a device, the host installs it (Security.addProvider).
package unnamed

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.cert.Certificate
import java.util.Collections
import java.util.Date
import java.util.Enumeration

class TaggedHolderKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "In-memory AndroidKeyStore") {
    init {
        putService(object : Service(this, "KeyStore", "AndroidKeyStore", MemoryKeyStore::class.java.name, null, null) {
            override fun newInstance(parameter: Any?): Any = MemoryKeyStore()
        })
    }
}

private val entries = Collections.synchronizedMap(LinkedHashMap<String, Any>())

/** Keys and certificates by alias; deleting an alias that holds nothing fails. */
private class MemoryKeyStore : KeyStoreSpi() {
    override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias] as? Key

    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        entries[alias] = key
    }

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
        entries[alias] = key
    }

    override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
        entries[alias] = cert
    }

    override fun engineDeleteEntry(alias: String) {
        entries.remove(alias) ?: throw KeyStoreException("No entry under $alias")
    }

    override fun engineContainsAlias(alias: String) = entries.containsKey(alias)

    override fun engineAliases(): Enumeration<String> = Collections.enumeration(ArrayList(entries.keys))

    override fun engineSize() = entries.size

    override fun engineIsKeyEntry(alias: String) = entries[alias] !is Certificate && entries.containsKey(alias)

    override fun engineIsCertificateEntry(alias: String) = entries[alias] is Certificate

    override fun engineGetCertificate(alias: String): Certificate? = entries[alias] as? Certificate

    // Always null in this stub, unlike the device's AndroidKeyStore, which gives the certificate
    // chain stored with a private key entry.
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null

    override fun engineGetCertificateAlias(cert: Certificate): String? = entries.entries.firstOrNull { it.value == cert }?.key

    override fun engineGetCreationDate(alias: String): Date? = null

    // Ignores both arguments here, while the device's AndroidKeyStore rejects a non-null stream or
    // password.
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}

    override fun engineStore(stream: OutputStream?, password: CharArray?) {}
}
