// Stand-in for the Intercom SDK's root navigation (io.intercom.android.sdk.m5.navigation): the
// activity arguments and the content of two routes, kept as given (screens are not rendered).
package io.intercom.android.sdk.m5.navigation

class IntercomRootActivityArgs

class ConversationRouteContent(@JvmField val navController: Any?, @JvmField val activity: Any?)

class TicketDetailRouteContent(@JvmField val navController: Any?, @JvmField val activity: Any?)
