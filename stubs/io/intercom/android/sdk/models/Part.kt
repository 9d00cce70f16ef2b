// Stand-in for the Intercom SDK's conversation part model (io.intercom.android.sdk.models).
package io.intercom.android.sdk.models

class Part
