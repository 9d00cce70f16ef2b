/*
 * Packs many small callbacks into one function object: a byte kind picks the branch in invoke, and
 * four untyped capture slots hold whatever that branch needs, cast back to concrete types when it
 * runs. The secondary constructors fix the kind for some callers and move their parameters into
 * the slots, so each slot means something different per kind. Branches cover animation frame
 * steps, task submission, activity results, listener registration, navigation graph building, lazy
 * list content, layout measuring, focus and text input handling, and request completion. Branches
 * share no state; every change goes through the captured objects or the call argument.
 */
package unnamed

import android.content.Context
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult

import io.intercom.android.sdk.m5.navigation.IntercomRootActivityArgs
import io.intercom.android.sdk.m5.navigation.transitions.TransitionArgs

import java.util.ArrayList
import java.util.concurrent.CancellationException

/**
 * Single-argument function whose behaviour is chosen by [kind]; the four captured
 * values are interpreted differently for each kind.
 */
class ActionLambda private constructor(
    @JvmField val kind: Byte,
    @JvmField val firstCapture: Any?,
    @JvmField val secondCapture: Any?,
    @JvmField val thirdCapture: Any?,
    @JvmField val fourthCapture: Any?,
) : (Any?) -> Any? {

    /**
     * Takes the captures in slot order with kind last, so the caller must place each value where
     * the chosen branch in invoke casts it.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Byte) : this(kind, first, second, third, fourth)

    /**
     * Puts function in the third slot and moves third to the fourth, which is where branches such
     * as 0, 13 and 14 read their callback from.
     */
    constructor(first: Any?, function: ((Any?) -> Any?)?, second: Any?, third: Any?, kind: Byte) : this(kind, first, second, function, third)

    /**
     * Fixes kind 8: sizes becomes the first capture, counter the second, items the third and
     * config the fourth, matching the casts in that branch.
     */
    constructor(sizes: ArrayList<*>?, counter: IntBox?, items: List<*>?, marker: Int, config: ListLayoutConfig?) : this(8.toByte(), sizes, counter, items, config)

    /**
     * Fixes kind 2 and reorders so context and argument fill the first two slots, onResult the
     * third and pendingValue the fourth.
     */
    constructor(onResult: ((Any?) -> Any?)?, context: Context?, argument: String?, pendingValue: MutableValueState?) : this(2.toByte(), context, argument, onResult, pendingValue)

    /**
     * Fixes kind 12: core, destination and bundle take the first three slots and navigated the
     * fourth, which that branch sets before navigating.
     */
    constructor(navigated: BooleanBox?, core: NavigationCore?, destination: Destination?, bundle: Bundle?) : this(12.toByte(), core, destination, bundle, navigated)

    /**
     * Dispatches on kind; value is the per-call argument, cast to the type its branch expects, so
     * a mismatched kind, capture or argument fails with a cast exception. Each branch returns Unit
     * except 3 and 9, which return a disposal object.
     */
    override fun invoke(value: Any?): Any? {
        // Read once up front because branches 4 and 7 assign them to many argument builders.
        val stringType = NavTypes.stringType
        val boolType = NavTypes.boolType
        // Only the kind 8 loop uses this, as its item cursor.
        var index = 0
        // Copying the captures to locals lets every branch cast them without rereading the fields.
        val fourth = fourthCapture
        val third = thirdCapture
        val second = secondCapture
        val first = firstCapture
        when (kind.toInt()) {
            // Runs on an animation frame: copies the frame's state into the animatable, then
            // checks whether the new value lies outside the animatable's bounds.
            0 -> {
                val animatable = first as AnimatedValue
                val endState = second as AnimationValueState
                val block = third as ((Any?) -> Any?)?
                val clamped = fourth as BooleanBox
                val frameScope = value as AnimationFrameScope
                // Must run before the value is read below, otherwise the bounds check would see
                // the previous frame's value.
                AnimationSupport.updateState(frameScope, animatable.internalState)
                val valueState = frameScope.valueState as SnapshotState
                // For an in-bounds value clampToBounds returns an equal value, and only the else
                // path runs.
                val clampedValue = animatable.clampToBounds(valueState.value)
                // Out of bounds: the clamped value is written to both the animatable and the end
                // state, the block runs, then the animation is cancelled and the flag records that
                // clamping ended it.
                if (clampedValue != valueState.value) {
                    (animatable.internalState.valueState as SnapshotState).value = clampedValue
                    (endState.valueState as SnapshotState).value = clampedValue
                    block?.invoke(animatable)
                    frameScope.cancelAnimation()
                    clamped.value = true
                } else {
                    // The block runs on every frame either way; only the clamped path ends the
                    // animation.
                    block?.invoke(animatable)
                }
                return Unit
            }
            // Bundles the request with the owner, both settings objects and the listener into one
            // task and hands it to the owner's executor, so this returns without waiting for the
            // work.
            1 -> {
                val owner = first as ExecutorOwner
                val settings = second as TaskSettings
                val extraSettings = third as TaskSettings
                val listener = fourth as TaskListener
                val request = value as TaskRequest
                owner.executor().submit(SubmitTask(owner, settings, request, owner, extraSettings, listener))
                return Unit
            }
            // Handles an activity result: only an OK result (code -1, the platform's RESULT_OK)
            // with a non-empty pending value is turned into a URI for onResult.
            2 -> {
                val onResult = third as (Any?) -> Any?
                val context = first as Context
                val argument = second as String
                val pendingValue = fourth as MutableValueState
                val result = value as ActivityResult
                // Example: code -1 with a non-empty pending path calls onResult with the URI built
                // from the context, that path and argument; a cancelled result or an empty pending
                // value calls nothing.
                if (result.resultCode == -1 && (pendingValue.value as String).length > 0) {
                    onResult.invoke(FileUris.uriFor(context, pendingValue.value as String, argument))
                }
                // Cleared on every result, success or not, so a later result never reuses the
                // previous pending value.
                pendingValue.value = ""
                return Unit
            }
            // Effect body: registers a callback only when the owner is ready, and returns the same
            // kind of dispose object either way, so an unready owner still gets a handle but no
            // registration.
            3 -> {
                val owner = first as EffectOwner
                val center = second as RegistrationCenter
                val key = third as RegistrationKey
                val options = fourth as RegistrationOptions
                if (owner.isReady()) {
                    val ownerScope = owner.scope
                    val mainContext = owner.mainContext
                    val callbackContext = owner.callbackContext
                    // The box starts empty because the adapter must exist before the registration
                    // does; it is filled once the registration object is created below.
                    val registrationRef = ObjectBox(0)
                    val adapter = CallbackAdapter(ownerScope, mainContext, registrationRef, 5.toByte())
                    val registrar = center.registrar
                    // Registration happens before the ActiveRegistration exists, so at this moment
                    // the adapter's box is still unset.
                    registrar.register(key, options, adapter, callbackContext)
                    val registration = ActiveRegistration(center, registrar)
                    // The same registration is then published to the center, the adapter's box and
                    // the owner, in that order.
                    center.current.set(registration)
                    registrationRef.value = registration
                    owner.registration = registration
                }
                // Returned whether or not registration happened.
                return DisposeResult(2.toByte())
            }
            // Adds three routes to the graph: the collections list, a details route taking id and
            // startDestination, and a plain COLLECTION_DETAILS route with no arguments.
            4 -> {
                val screenState = first as CollectionsScreenState
                val entries = second as List<*>
                val navController = third as NavigationController
                val context = fourth as Context
                val graphBuilder = value as RouteGraphBuilder
                val collectionsContent = ScreenContent(screenState, entries, navController, 2.toByte())
                RouteRegistry.composable(graphBuilder, "COLLECTIONS", null, null, null, null, null, ComposableContent(collectionsContent, true, -1869047411), 254)
                val detailArgs = arrayOfNulls<NamedArgument>(2)
                // id gets only a string type, while startDestination below also gets a default of
                // false, so only the latter can be left out of the route.
                val idBuilder = ArgumentBuilder(0)
                idBuilder.type = stringType
                val idArgument = idBuilder.build()
                detailArgs[0] = NamedArgument("id", idArgument)
                val startBuilder = ArgumentBuilder(0)
                startBuilder.type = boolType
                startBuilder.setDefaultValue(false)
                val startArgument = startBuilder.build()
                detailArgs[1] = NamedArgument("startDestination", startArgument)
                // The array is filled by position before conversion, and listOf keeps that order.
                val detailArgList = listOf(*detailArgs)
                val detailContent = ScreenContent(screenState, context, navController, 3.toByte())
                RouteRegistry.composable(graphBuilder, "COLLECTION_DETAILS/{id}?startDestination={startDestination}", detailArgList, null, null, null, null, ComposableContent(detailContent, true, 2018839094), 252)
                // This content takes the entries as well as the context, unlike the details
                // content built above.
                val overviewContent = CompositeContent(screenState, entries, context, navController)
                RouteRegistry.composable(graphBuilder, "COLLECTION_DETAILS", null, null, null, null, null, ComposableContent(overviewContent, true, -157077227), 254)
                return Unit
            }
            // Builds lazy list content from the current UI state; the state's type chooses what is
            // emitted, and a state matching none of the checked types adds nothing.
            5 -> {
                val uiState = first as ScreenUiState
                val itemActions = second as ItemActions
                val primaryAction = third as () -> Unit
                val secondaryAction = fourth as () -> Unit
                val scope = value as LazyContentScope
                // Content state: one item per entry in the pager's current snapshot, then an
                // optional footer, then an optional trailing item, in that order.
                if (uiState is ContentState) {
                    val pager = uiState.pager
                    val extras = uiState.extras
                    val itemCallback = ItemCallback(itemActions, 11.toByte())
                    // The count is read from the snapshot at this moment, so the list size follows
                    // whatever the pager holds when this runs.
                    val itemCount = (((pager.snapshotState as SnapshotState).value) as ItemSnapshot).itemCount()
                    val itemsContent = ScreenContent(pager, itemCallback, extras, 5.toByte())
                    LazyContentScope.addItems(scope, itemCount, ComposableContent(itemsContent, true, 328400605))
                    val footer = uiState.footer
                    if (footer != null) {
                        val footerContent = FooterContent(footer, 0.toByte())
                        LazyContentScope.addItem(scope, null, ComposableContent(footerContent, true, 1670986031), 3)
                    }
                    if (uiState.showTrailingItem) {
                        LazyContentScope.addItem(scope, null, StaticComposables.trailingItem, 3)
                    }
                } else if (uiState is ErrorState) {
                    // The error item receives both actions taken from the third and fourth slots.
                    val errorContent = ErrorContent(uiState, primaryAction, secondaryAction)
                    LazyContentScope.addItem(scope, null, ComposableContent(errorContent, true, -1427381856), 3)
                } else {
                    if (uiState is MessageState) {
                        val messageContent = MessageContent(uiState, 12.toByte())
                        LazyContentScope.addItem(scope, null, ComposableContent(messageContent, true, -81627649), 3)
                    } else if (uiState is LoadingState) {
                        LazyContentScope.addItem(scope, null, StaticComposables.placeholderItem, 3)
                    } else if (uiState is IdleState) {
                        LazyContentScope.addItem(scope, null, StaticComposables.placeholderItem, 3)
                    }
                }
                return Unit
            }
            // Advances an infinite transition for one frame time in nanoseconds; a non-null
            // override in timeState replaces the frame time as the play time.
            6 -> {
                val timeState = first as MutableValueState
                val transition = second as InfiniteAnimation
                val scale = third as FloatBox
                val coroutineHost = fourth as CoroutineHost
                val frameTime = value as Long
                val overrideState = timeState.value as ValueState?
                val playTime = if (overrideState != null) (overrideState.value as Number).toLong() else frameTime
                // Long.MIN_VALUE is treated as a transition that has not started yet.
                val startTime = transition.startTimeNanos
                val animations = transition.animations
                // restart all children when starting or when the duration scale changed
                if (startTime == Long.MIN_VALUE || scale.value != AnimationSupport.durationScale(coroutineHost.currentContext())) {
                    // The start is reset to the frame time, not the override play time, and each
                    // child is flagged to take a fresh offset on its next pass.
                    transition.startTimeNanos = frameTime
                    val children = animations.content
                    val count = animations.size
                    for (childIndex in 0 until count) {
                        (children.get(childIndex) as ChildAnimation).restartOnNextFrame = true
                    }
                    // Stores the scale just compared, so later frames restart only when the scale
                    // changes again.
                    scale.value = AnimationSupport.durationScale(coroutineHost.currentContext())
                }
                val scaleValue = scale.value
                // A zero scale cannot divide the play time, so each child jumps to its target and
                // is flagged to restart, and the running state is left as it was.
                if (scaleValue == 0.0f) {
                    val children = animations.content
                    val count = animations.size
                    for (childIndex in 0 until count) {
                        val child = children.get(childIndex) as ChildAnimation
                        val target = child.animation.targetValue
                        (child.valueState as SnapshotState).value = target
                        child.restartOnNextFrame = true
                    }
                } else {
                    // Example: start 1,000,000 ns, play time 3,000,000 ns and scale 2.0 give
                    // 2,000,000 / 2.0 = 1,000,000 ns of scaled time.
                    val scaledPlayTime = ((playTime - transition.startTimeNanos) / scaleValue).toLong()
                    val children = animations.content
                    val count = animations.size
                    // Cleared by any child still unfinished; after the loop the transition's
                    // running state is set to its negation.
                    var allFinished = true
                    for (childIndex in 0 until count) {
                        val child = children.get(childIndex) as ChildAnimation
                        // Finished children are skipped, and only an unfinished child keeps the
                        // transition running.
                        var finished = child.finished
                        if (!finished) {
                            (child.parent.refreshState as SnapshotState).value = false
                            if (child.restartOnNextFrame) {
                                child.restartOnNextFrame = false
                                // A child restarting on this frame takes the current scaled time
                                // as its zero, so its elapsed time starts at 0.
                                child.playTimeOffsetNanos = scaledPlayTime
                            }
                            // Example: scaled time 1,000,000 and offset 400,000 evaluate the child
                            // at 600,000 ns.
                            val elapsed = scaledPlayTime - child.playTimeOffsetNanos
                            val current = child.animation.valueAtNanos(elapsed)
                            (child.valueState as SnapshotState).value = current
                            finished = child.animation.isFinishedAtNanos(elapsed)
                            child.finished = finished
                        }
                        if (!finished) {
                            allFinished = false
                        }
                    }
                    (transition.runningState as SnapshotState).value = !allFinished
                }
                return Unit
            }
            // Registers the top-level routes in order: home, messages, help center, ticket detail,
            // ticket detail by id, conversation, ticket list and ticket creation. All but home and
            // ticket creation take a transitionArgs argument defaulting to a new TransitionArgs
            // and an isLaunchedProgrammatically flag defaulting to false.
            7 -> {
                val navController = first as NavigationController
                val activity = second as ComponentActivity
                val coroutineHost = third as CoroutineHost
                val rootArgs = fourth as IntercomRootActivityArgs
                val graphBuilder = value as RouteGraphBuilder
                // Home passes a single transition, in the position the other routes use for their
                // pop-enter transition; its other transition slots are null.
                val homeTransition = SharedTransitions(24.toByte())
                val homeContent = ScreenContent(activity, navController, coroutineHost, 4.toByte())
                RouteRegistry.composable(graphBuilder, "HOME", null, null, null, homeTransition, null, ComposableContent(homeContent, true, 1180315695), 222)
                val messagesArgs = arrayOfNulls<NamedArgument>(2)
                val messagesTransitionBuilder = ArgumentBuilder(0)
                // One nav type instance is reused for every transitionArgs argument below.
                val transitionArgsType = TransitionArgsNavType.instance
                messagesTransitionBuilder.type = transitionArgsType
                messagesTransitionBuilder.setDefaultValue(TransitionArgs(null, null, 15))
                val messagesTransitionArgument = messagesTransitionBuilder.build()
                messagesArgs[0] = NamedArgument("transitionArgs", messagesTransitionArgument)
                val messagesLaunchedBuilder = ArgumentBuilder(0)
                messagesLaunchedBuilder.type = boolType
                // The same false default is used for every isLaunchedProgrammatically argument in
                // this branch.
                val launchedDefault = false
                messagesLaunchedBuilder.setDefaultValue(launchedDefault)
                val messagesLaunchedArgument = messagesLaunchedBuilder.build()
                messagesArgs[1] = NamedArgument("isLaunchedProgrammatically", messagesLaunchedArgument)
                val messagesArgList = listOf(*messagesArgs)
                val messagesEnter = MessagesTransitions(0.toByte())
                val messagesExit = MessagesTransitions(1.toByte())
                val messagesPopEnter = MessagesTransitions(2.toByte())
                val messagesPopExit = MessagesTransitions(3.toByte())
                val messagesContent = DestinationContent(1.toByte(), navController, activity)
                // Placeholders in the route's query string carry the same names as the arguments
                // declared above.
                RouteRegistry.composable(graphBuilder, "MESSAGES?transitionArgs={transitionArgs}&isLaunchedProgrammatically={isLaunchedProgrammatically}", messagesArgList, messagesEnter, messagesExit, messagesPopEnter, messagesPopExit, ComposableContent(messagesContent, true, 559331213), 132)
                val helpArgs = arrayOfNulls<NamedArgument>(2)
                val helpTransitionBuilder = ArgumentBuilder(0)
                helpTransitionBuilder.type = transitionArgsType
                helpTransitionBuilder.setDefaultValue(TransitionArgs(null, null, 15))
                val helpTransitionArgument = helpTransitionBuilder.build()
                helpArgs[0] = NamedArgument("transitionArgs", helpTransitionArgument)
                val helpLaunchedBuilder = ArgumentBuilder(0)
                helpLaunchedBuilder.type = boolType
                // Help center and conversation set the flag as non-nullable explicitly; the other
                // routes leave nullability at the builder's default.
                helpLaunchedBuilder.nullable = false
                helpLaunchedBuilder.setDefaultValue(launchedDefault)
                val helpLaunchedArgument = helpLaunchedBuilder.build()
                helpArgs[1] = NamedArgument("isLaunchedProgrammatically", helpLaunchedArgument)
                val helpArgList = listOf(*helpArgs)
                val helpEnter = SharedTransitions(18.toByte())
                val helpExit = SharedTransitions(19.toByte())
                val helpPopEnter = SharedTransitions(20.toByte())
                val helpPopExit = SharedTransitions(21.toByte())
                val helpContent = ScreenContent(activity, navController, rootArgs, 1.toByte())
                RouteRegistry.composable(graphBuilder, "HELP_CENTER?transitionArgs={transitionArgs}&isLaunchedProgrammatically={isLaunchedProgrammatically}", helpArgList, helpEnter, helpExit, helpPopEnter, helpPopExit, ComposableContent(helpContent, true, -2139595832), 132)
                val ticketArgs = arrayOfNulls<NamedArgument>(3)
                val submissionCardBuilder = ArgumentBuilder(0)
                // show_submission_card gets a boolean type but no default, unlike the two
                // arguments after it.
                submissionCardBuilder.type = boolType
                val submissionCardArgument = submissionCardBuilder.build()
                ticketArgs[0] = NamedArgument("show_submission_card", submissionCardArgument)
                val ticketTransitionBuilder = ArgumentBuilder(0)
                ticketTransitionBuilder.type = transitionArgsType
                ticketTransitionBuilder.setDefaultValue(TransitionArgs(null, null, 15))
                val ticketTransitionArgument = ticketTransitionBuilder.build()
                ticketArgs[1] = NamedArgument("transitionArgs", ticketTransitionArgument)
                val ticketLaunchedBuilder = ArgumentBuilder(0)
                ticketLaunchedBuilder.type = boolType
                ticketLaunchedBuilder.setDefaultValue(launchedDefault)
                val ticketLaunchedArgument = ticketLaunchedBuilder.build()
                ticketArgs[2] = NamedArgument("isLaunchedProgrammatically", ticketLaunchedArgument)
                val ticketArgList = listOf(*ticketArgs)
                val ticketEnter = TicketTransitions(29.toByte())
                val ticketExit = ListTransitions(0.toByte())
                val ticketPopEnter = ListTransitions(1.toByte())
                val ticketPopExit = ListTransitions(2.toByte())
                val ticketContent = DestinationContent(2.toByte(), navController, activity)
                RouteRegistry.composable(graphBuilder, "TICKET_DETAIL?show_submission_card={show_submission_card}&transitionArgs={transitionArgs}&isLaunchedProgrammatically={isLaunchedProgrammatically}", ticketArgList, ticketEnter, ticketExit, ticketPopEnter, ticketPopExit, ComposableContent(ticketContent, true, -1948427665), 132)
                val ticketByIdArgs = arrayOfNulls<NamedArgument>(4)
                // ticket_id is a path segment rather than a query parameter, and is declared with
                // only a string type and no default.
                val ticketIdBuilder = ArgumentBuilder(0)
                ticketIdBuilder.type = stringType
                val ticketIdArgument = ticketIdBuilder.build()
                ticketByIdArgs[0] = NamedArgument("ticket_id", ticketIdArgument)
                val fromBuilder = ArgumentBuilder(0)
                fromBuilder.type = stringType
                fromBuilder.nullable = true
                // from may be null and falls back to "from_tickets_space" when the route omits it.
                fromBuilder.setDefaultValue("from_tickets_space")
                val fromArgument = fromBuilder.build()
                ticketByIdArgs[1] = NamedArgument("from", fromArgument)
                val ticketByIdTransitionBuilder = ArgumentBuilder(0)
                ticketByIdTransitionBuilder.type = transitionArgsType
                ticketByIdTransitionBuilder.setDefaultValue(TransitionArgs(null, null, 15))
                val ticketByIdTransitionArgument = ticketByIdTransitionBuilder.build()
                ticketByIdArgs[2] = NamedArgument("transitionArgs", ticketByIdTransitionArgument)
                val ticketByIdLaunchedBuilder = ArgumentBuilder(0)
                ticketByIdLaunchedBuilder.type = boolType
                ticketByIdLaunchedBuilder.setDefaultValue(launchedDefault)
                val ticketByIdLaunchedArgument = ticketByIdLaunchedBuilder.build()
                ticketByIdArgs[3] = NamedArgument("isLaunchedProgrammatically", ticketByIdLaunchedArgument)
                val ticketByIdArgList = listOf(*ticketByIdArgs)
                val ticketByIdEnter = TicketTransitions(25.toByte())
                val ticketByIdExit = TicketTransitions(26.toByte())
                val ticketByIdPopEnter = TicketTransitions(27.toByte())
                val ticketByIdPopExit = TicketTransitions(28.toByte())
                val ticketByIdContent = io.intercom.android.sdk.m5.navigation.TicketDetailRouteContent(navController, activity)
                RouteRegistry.composable(graphBuilder, "TICKET_DETAIL/{ticket_id}?from={from}&transitionArgs={transitionArgs}&isLaunchedProgrammatically={isLaunchedProgrammatically}", ticketByIdArgList, ticketByIdEnter, ticketByIdExit, ticketByIdPopEnter, ticketByIdPopExit, ComposableContent(ticketByIdContent, true, 1365826072), 132)
                // Conversation has six arguments: four nullable strings with no defaults, then the
                // flag and the transition argument, stored in that order although the transition
                // argument is built last.
                val conversationArgs = arrayOfNulls<NamedArgument>(6)
                val conversationIdBuilder = ArgumentBuilder(0)
                conversationIdBuilder.type = stringType
                conversationIdBuilder.nullable = true
                val conversationIdArgument = conversationIdBuilder.build()
                val conversationIdNamed = NamedArgument("conversationId", conversationIdArgument)
                val initialMessageBuilder = ArgumentBuilder(0)
                initialMessageBuilder.type = stringType
                initialMessageBuilder.nullable = true
                val initialMessageArgument = initialMessageBuilder.build()
                val initialMessageNamed = NamedArgument("initialMessage", initialMessageArgument)
                val articleIdBuilder = ArgumentBuilder(0)
                articleIdBuilder.type = stringType
                articleIdBuilder.nullable = true
                val articleIdArgument = articleIdBuilder.build()
                val articleIdNamed = NamedArgument("articleId", articleIdArgument)
                val articleTitleBuilder = ArgumentBuilder(0)
                articleTitleBuilder.type = stringType
                articleTitleBuilder.nullable = true
                val articleTitleArgument = articleTitleBuilder.build()
                val articleTitleNamed = NamedArgument("articleTitle", articleTitleArgument)
                val conversationLaunchedBuilder = ArgumentBuilder(0)
                conversationLaunchedBuilder.type = boolType
                conversationLaunchedBuilder.nullable = false
                conversationLaunchedBuilder.setDefaultValue(launchedDefault)
                val conversationLaunchedArgument = conversationLaunchedBuilder.build()
                val conversationLaunchedNamed = NamedArgument("isLaunchedProgrammatically", conversationLaunchedArgument)
                val conversationTransitionBuilder = ArgumentBuilder(0)
                conversationTransitionBuilder.type = transitionArgsType
                conversationTransitionBuilder.nullable = false
                conversationArgs[0] = conversationIdNamed
                conversationArgs[1] = initialMessageNamed
                conversationTransitionBuilder.setDefaultValue(TransitionArgs(null, null, 15))
                val conversationTransitionArgument = conversationTransitionBuilder.build()
                val conversationTransitionNamed = NamedArgument("transitionArgs", conversationTransitionArgument)
                conversationArgs[2] = articleIdNamed
                conversationArgs[3] = articleTitleNamed
                conversationArgs[4] = conversationLaunchedNamed
                conversationArgs[5] = conversationTransitionNamed
                val conversationArgList = listOf(*conversationArgs)
                val conversationEnter = ConversationTransitions(2.toByte())
                val conversationExit = ConversationTransitions(3.toByte())
                val conversationPopEnter = ConversationTransitions(4.toByte())
                val conversationPopExit = ConversationTransitions(5.toByte())
                val conversationContent = io.intercom.android.sdk.m5.navigation.ConversationRouteContent(navController, activity)
                RouteRegistry.composable(graphBuilder, "CONVERSATION?conversationId={conversationId}&initialMessage={initialMessage}&articleId={articleId}&articleTitle={articleTitle}&isLaunchedProgrammatically={isLaunchedProgrammatically}&transitionArgs={transitionArgs}", conversationArgList, conversationEnter, conversationExit, conversationPopEnter, conversationPopExit, ComposableContent(conversationContent, true, -1198092933), 132)
                val ticketsArgs = arrayOfNulls<NamedArgument>(2)
                val ticketsTransitionBuilder = ArgumentBuilder(0)
                ticketsTransitionBuilder.type = transitionArgsType
                ticketsTransitionBuilder.setDefaultValue(TransitionArgs(null, null, 15))
                val ticketsTransitionArgument = ticketsTransitionBuilder.build()
                ticketsArgs[0] = NamedArgument("transitionArgs", ticketsTransitionArgument)
                val ticketsLaunchedBuilder = ArgumentBuilder(0)
                ticketsLaunchedBuilder.type = boolType
                ticketsLaunchedBuilder.setDefaultValue(launchedDefault)
                val ticketsLaunchedArgument = ticketsLaunchedBuilder.build()
                ticketsArgs[1] = NamedArgument("isLaunchedProgrammatically", ticketsLaunchedArgument)
                val ticketsArgList = listOf(*ticketsArgs)
                val ticketsEnter = ListTransitions(6.toByte())
                val ticketsExit = ListTransitions(7.toByte())
                val ticketsPopEnter = ListTransitions(8.toByte())
                val ticketsPopExit = ListTransitions(9.toByte())
                val ticketsContent = DestinationContent(3.toByte(), navController, activity)
                RouteRegistry.composable(graphBuilder, "TICKETS?transitionArgs={transitionArgs}&isLaunchedProgrammatically={isLaunchedProgrammatically}", ticketsArgList, ticketsEnter, ticketsExit, ticketsPopEnter, ticketsPopExit, ComposableContent(ticketsContent, true, 655582181), 132)
                // Ticket creation takes an integer type id in the path, a nullable conversation id
                // and a from string with no default, and supplies only enter and exit transitions.
                val createArgs = arrayOfNulls<NamedArgument>(3)
                val ticketTypeBuilder = ArgumentBuilder(0)
                ticketTypeBuilder.type = NavTypes.intType
                val ticketTypeArgument = ticketTypeBuilder.build()
                createArgs[0] = NamedArgument("ticket_type_id", ticketTypeArgument)
                val createConversationBuilder = ArgumentBuilder(0)
                createConversationBuilder.type = stringType
                createConversationBuilder.nullable = true
                val createConversationArgument = createConversationBuilder.build()
                createArgs[1] = NamedArgument("conversation_id", createConversationArgument)
                val createFromBuilder = ArgumentBuilder(0)
                createFromBuilder.type = stringType
                val createFromArgument = createFromBuilder.build()
                createArgs[2] = NamedArgument("from", createFromArgument)
                val createArgList = listOf(*createArgs)
                val createContent = DestinationContent(0.toByte(), navController, activity)
                val createComposable = ComposableContent(createContent, true, -521503931)
                RouteRegistry.composable(graphBuilder, "CREATE_TICKET/{ticket_type_id}?conversation_id={conversation_id}?from={from}", createArgList, CreateTicketTransitions.enter, CreateTicketTransitions.exit, null, null, createComposable, 228)
                return Unit
            }
            // Measures a layout pass: sums one dimension over every measured item, appends the
            // total to sizes when that list exists, and advances a counter toward the number of
            // items.
            8 -> {
                val sizes = first as MutableList<Int>?
                val counter = second as IntBox
                val items = third as List<*>
                val config = fourth as ListLayoutConfig
                val layout = value as MeasuredLayout
                val itemSizes = layout.itemSizes
                // No item sizes means zero iterations and a total of 0.
                var count = if (itemSizes != null) itemSizes.count() else 0
                var total = 0
                while (index < count) {
                    // Example: a packed value holding 40 in its high half and 25 in its low half
                    // adds 25 for a vertical layout and 40 otherwise.
                    val orientation = config.orientation
                    val vertical = LayoutOrientation.Vertical
                    // Sizes are reread each iteration, and a null sizes object contributes 0 for
                    // that item.
                    val currentSizes = layout.itemSizes
                    // packed size: low 32 bits are summed for vertical layouts, high 32 bits otherwise
                    val sum = (if (orientation == vertical) (if (currentSizes != null) currentSizes.packedSizeAt(index) else 0L) and 0xFFFFFFFFL else (if (currentSizes != null) currentSizes.packedSizeAt(index) else 0L) shr 32).toInt() + total
                    index++
                    total = sum
                }
                sizes?.add(total)
                // Starting below items.size, the counter grows by one per call until it equals it.
                if (counter.value != items.size) {
                    counter.value++
                }
                return Unit
            }
            // Effect body: binds the provider, its state and its owner as the holder's current
            // binding and returns a disposal object built around the same holder.
            9 -> {
                val holder = first as EffectHolder
                val provider = second as ValueProvider
                val providerState = third as ProviderState
                val providerOwner = fourth as ProviderOwner
                holder.current = ProviderBinding(provider, providerState, providerOwner)
                return DisposeCallbacks(holder, 10.toByte())
            }
            // Emits one lazy item per entry, with keys and content types derived from the entries
            // list; all three actions are passed to each item's content.
            10 -> {
                val entries = first as List<*>
                // The primary action comes from the third capture and the secondary from the
                // second, so callers must fill the slots in that order.
                val primaryAction = third as (Any?) -> Any?
                val secondaryAction = second as (Any?) -> Any?
                val tertiaryAction = fourth as (Any?) -> Any?
                val scope = value as LazyContentScope
                val keyLambda = ItemKeyLambdas(17.toByte())
                // The size is taken once, so the item count matches the list as it is when this
                // runs.
                val size = entries.size
                val keyMapper = ItemKeyMapper(keyLambda, entries, 11.toByte())
                val typeMapper = ItemTypeMapper(entries, 4.toByte())
                val itemContent = CompositeContent(entries, primaryAction, secondaryAction, tertiaryAction)
                scope.items(size, keyMapper, typeMapper, ComposableContent(itemContent, true, 2039820996))
                return Unit
            }
            // Scroll animation step: applies the change since the last frame through the scroll
            // handler and stops the animation when the handler falls short or the stop condition
            // holds.
            11 -> {
                val scrolled = first as FloatBox
                val handler = second as ScrollHandler
                val scrollScope = third as ScrollScope
                val shouldStop = fourth as StopCondition
                val frameScope = value as AnimationFrameScope
                // Example: a frame value of 30 with 20 already scrolled gives a delta of 10.
                val delta = ((((frameScope.valueState as SnapshotState).value) as Number).toFloat()) - scrolled.value
                // A negligible delta skips scrolling but still reaches the stop check below.
                if (!FloatChecks.isNegligible(delta)) {
                    // stop when the scroll handler did not consume the whole delta
                    if (!FloatChecks.isNegligible(delta - handler.scrollBy(scrollScope, delta))) {
                        // Example: a delta of 10 with only 4 consumed leaves 6, so the animation
                        // is cancelled and scrolled is not advanced.
                        frameScope.cancelAnimation()
                        return Unit
                    }
                    // Advances by the full delta, which at this point matches the consumed amount
                    // within the negligible threshold.
                    scrolled.value += delta
                }
                // The stop condition receives the total scrolled so far.
                if (shouldStop.invoke(scrolled.value) as Boolean) {
                    frameScope.cancelAnimation()
                }
                return Unit
            }
            // Navigation callback: records that navigation happened before handing the
            // destination, bundle and back stack entry to the navigation core.
            12 -> {
                val navigated = fourth as BooleanBox
                val core = first as NavigationCore
                val destination = second as Destination
                val bundle = third as Bundle?
                val entry = value as BackStackEntry
                navigated.value = true
                core.navigateTo(destination, bundle, entry, EmptyEntries.instance)
                return Unit
            }
            // Commits the input session, reports its text, and on a done action hides the keyboard
            // when one is present and clears focus.
            13 -> {
                val session = first as InputSession
                val onValue = third as (Any?) -> Any?
                val keyboard = second as KeyboardControl?
                val focus = fourth as FocusControl
                session.commit()
                onValue.invoke(session.state.text)
                // Any other action leaves the keyboard and focus as they are.
                if (session.currentAction() is DoneAction) {
                    if (keyboard != null) {
                        (keyboard as KeyboardControlImpl).hide()
                    }
                    FocusControl.clearFocus(focus)
                }
                return Unit
            }
            // Submit step: clears focus, sets visible to false, then passes the captured text
            // wrapped in SubmittedText to onSubmit; the text is fixed when this object is built,
            // not read at call time.
            14 -> {
                val focus = first as FocusControl
                val visible = second as MutableValueState
                val onSubmit = third as (Any?) -> Any?
                val text = fourth as String
                FocusControl.clearFocus(focus)
                visible.value = false
                onSubmit.invoke(SubmittedText(text))
                return Unit
            }
            // Completion callback for a pending request: a RequestFailure with code 3 launches a
            // retry in the coordinator's scope and leaves the deferred open; any other outcome
            // settles the deferred in this call.
            15 -> {
                val coordinator = first as RequestCoordinator
                val source = second as ResultSource
                val request = third as PendingRequest
                val spec = fourth as RequestSpec
                val error = value as Throwable?
                if (error is RequestFailure && error.code == 3) {
                    CoroutineLaunch.launch(coordinator.owner.scope, null, null, RetryRequestTask(coordinator, spec, request, null, 3.toByte()), 3)
                } else {
                    val deferred = request.deferred
                    if (error != null) {
                        // Cancellation is passed on as cancellation rather than as a failure, so
                        // waiters see a cancelled deferred.
                        if (error is CancellationException) {
                            deferred.cancel(error)
                        } else {
                            deferred.completeExceptionally(error)
                        }
                    } else {
                        // A null error means success; the result is read from the source only at
                        // this point.
                        deferred.complete(source.result())
                    }
                }
                return Unit
            }
            else -> {
                // Frame callback moving position toward the integer target at a smoothed speed;
                // lastFrame holds the previous frame time, and 0 means no frame yet, so the first
                // call only records the time.
                val lastFrame = first as LongBox
                val velocity = second as FloatBox
                val target = third as MutableValueState
                val position = fourth as MutableFloatValue
                val frameTime = value as Long
                val previous = lastFrame.value
                if (previous != 0L) {
                    // Converts nanoseconds to seconds, capped at 0.1 s so a long gap between
                    // frames cannot cause one large jump.
                    var elapsed = (frameTime - previous) / 1.0E9f
                    if (elapsed > 0.1f) {
                        elapsed = 0.1f
                    }
                    val targetValue = (target.value as Number).toInt()
                    val remaining = targetValue - position.readValue()
                    // Only moves forward; a position at or past the target is left alone, though
                    // the frame time is still recorded.
                    if (remaining > 0.0f) {
                        // ease the speed toward one proportional to the remaining distance
                        val desired = (remaining / 0.4f).coerceIn(15.0f, 2000.0f)
                        val current = velocity.value
                        // Full weight is reached after 0.3 s; example: elapsed 0.016 s gives a
                        // blend of about 0.0533, so from speed 0 toward 250 the speed becomes
                        // about 13.3 and the position advances about 0.21.
                        val blend = elapsed / 0.3f
                        velocity.value = ((desired - current) * (if (blend > 1.0f) 1.0f else blend)) + current
                        var next = position.readValue() + (velocity.value * elapsed)
                        val limit = (target.value as Number).toInt().toFloat()
                        // Clamping to the target stops overshoot, so this step never leaves the
                        // position past the target.
                        if (next > limit) {
                            next = limit
                        }
                        position.writeValue(next)
                    }
                }
                // Recorded on every call, including the first and those where nothing moved.
                lastFrame.value = frameTime
                return Unit
            }
        }
    }
}
