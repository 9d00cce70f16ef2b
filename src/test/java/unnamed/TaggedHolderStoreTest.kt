/*
 * Tests further TaggedHolder payloads: endpoint resolution from S3ClientConfig with
 * business-metric markers, a compare-and-set state store, pager prefetching, AES-GCM encrypt and
 * decrypt framing, and key deletion from a keystore. Each test builds a holder from one payload,
 * calls the method under test and checks the returned value or the state it changed.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.security.KeyStore
import java.security.Security
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

@RunWith(RobolectricTestRunner::class)
class TaggedHolderStoreTest {
    @Test
    fun defaultEndpointAndItsMarkers() {
        // With an endpoint override and an account ID in the credential attributes, the override
        // URI wins and both markers are recorded in the context.
        val holder = TaggedHolder(S3ClientConfig("us-west-2", true, false, S3ClientConfig.EndpointUrl("https://override")))
        val context = RequestContext(mutableMapOf(OperationAttributes.operationName to "GetObject"), AwsCredentials("AKID", null, mapOf(IdentityAttributes.accountId to "123")))
        val endpoint = runBlocking { suspendCoroutineUninterceptedOrReturn<Any?> { holder.resolveEndpoint(context, it) } } as Endpoint
        assertEquals("https://override", endpoint.uri)
        assertEquals(setOf(BusinessMetric.SERVICE_ENDPOINT_OVERRIDE, BusinessMetric.RESOLVED_ACCOUNT_ID), context.attributes[BusinessMetrics])

        // With no override and both flags true, the regional host gets fips and dualstack labels,
        // and the metrics attribute stays absent rather than empty.
        val plain = TaggedHolder(S3ClientConfig("eu-west-1", true, true, null))
        val bare = RequestContext(mutableMapOf(OperationAttributes.operationName to "GetObject"), AwsCredentials("AKID", null, emptyMap()))
        val regional = runBlocking { suspendCoroutineUninterceptedOrReturn<Any?> { plain.resolveEndpoint(bare, it) } } as Endpoint
        assertEquals("https://s3-fips.dualstack.eu-west-1.amazonaws.com", regional.uri)
        assertNull(bare.attributes[BusinessMetrics])
    }

    @Test
    fun updateStateComparesAndSets() {
        val holder = TaggedHolder(0x0c.toByte())
        assertSame(StoreStates.UNINITIALIZED, holder.currentState())
        holder.updateState(DataState("a", 1))
        // This update carries the same number as the current state, so it is ignored; the number 2
        // below replaces it.
        holder.updateState(DataState("b", 1))
        assertEquals("a", (holder.currentState() as DataState).value)
        holder.updateState(DataState("c", 2))
        assertEquals("c", (holder.currentState() as DataState).value)

        val kept = TaggedHolder(0x0c.toByte())
        kept.updateState(ReadExceptionState(Exception()))
        kept.updateState(KeptState(0))
        // Once KeptState is set, a later DataState does not replace it, even with a higher number.
        kept.updateState(DataState("d", 5))
        assertTrue(kept.currentState() is KeptState)

        val closed = TaggedHolder(0x0c.toByte())
        closed.updateState(FinalState(Exception()))
        // After FinalState, any further update throws IllegalStateException.
        assertTrue(runCatching { closed.updateState(DataState("e", 9)) }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun prefetchAsksForEachListedItem() {
        val prefetcher = PagerState.Prefetcher()
        // Each page maps to two index/constraints pairs, so page 2 gives items 20 and 21.
        val info = PrefetchLayoutInfo { page -> listOf(page * 10 to Constraints(5L), page * 10 + 1 to Constraints(6L)) }
        val handles = TaggedHolder(PagerState(false, null, ObservedState(info), prefetcher), 0x01).prefetch(2)
        assertEquals(listOf(20, 21), handles.map { (it as PagerState.Handle).index })
        // The prefetcher gets one request per listed item, in list order, each carrying that
        // item's constraints.
        assertEquals(listOf(5L, 6L), prefetcher.requests.map { it.constraints })
        // Prefetching leaves no snapshot current on this thread.
        assertNull(Snapshot.currentThreadSnapshot())
        assertTrue(TaggedHolder(PagerState(false, null, ObservedState(null), prefetcher), 0x01).prefetch(0).isEmpty())
    }

    @Test
    fun encryptThenDecryptWithGcm() {
        val key = KeyGenerator.getInstance("AES").apply { init(128) }.generateKey()
        val enc = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.ENCRYPT_MODE, key) }
        val out = TaggedHolder.encrypt("hello world!", enc).bytes
        // Output layout: the 12-byte IV from the cipher, 12 bytes of ciphertext for the
        // 12-character text, then the 16-byte GCM tag.
        assertEquals(12 + 12 + 16, out.size)
        assertTrue(out.copyOf(12).contentEquals(enc.iv))
        val dec = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, enc.iv)) }
        assertEquals("hello world!", TaggedHolder.decrypt(out, dec))
        // Altering one byte makes decrypt fail, and the failure surfaces as IllegalStateException.
        out[0] = (out[0] + 1).toByte()
        assertTrue(runCatching { TaggedHolder.decrypt(out, dec) }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun deleteKeyRemovesThePrefixedEntryAndOnlyLogsAFailure() {
        // Registers a provider so that the AndroidKeyStore type can be obtained in this test.
        Security.addProvider(TaggedHolderKeyStoreProvider())
        val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        store.setKeyEntry("_CM_user", SecretKeySpec(ByteArray(16), "AES"), null, null)
        // The alias deleted is the given name with _CM_ in front.
        TaggedHolder.deleteKey("user")
        assertFalse(store.containsAlias("_CM_user"))
        // Deleting an entry that is already gone does not throw; a warning is logged instead.
        TaggedHolder.deleteKey("user")
        assertTrue(ShadowLog.getLogsForTag("BiometricStorage").any { it.type == Log.WARN && it.msg.startsWith("Unable to delete key from KeyStore _CM_user") })
    }
}
