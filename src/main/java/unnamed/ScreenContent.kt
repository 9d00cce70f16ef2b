package unnamed

/**
 * Composable content of a screen. The 22-argument form is the conversation scaffold's body; the
 * 4-argument form, picked by kind, is the content of a navigation route.
 */
class ScreenContent : Function3<Any?, Any?, Any?, Any?>, Function4<Any?, Any?, Any?, Any?, Any?> {
    val args: Array<Any?>
    val kind: Byte

    constructor(first: Any?, second: Any?, third: Any?, kind: Byte) {
        this.args = arrayOf(first, second, third)
        this.kind = kind
    }

    constructor(
        a0: Any?, a1: Any?, a2: Any?, a3: Any?, a4: Any?, a5: Any?, a6: Any?, a7: Any?, a8: Any?,
        a9: Any?, a10: Any?, a11: Any?, a12: Any?, a13: Any?, a14: Any?, a15: Any?, a16: Any?,
        a17: Any?, a18: Any?, a19: Any?, a20: Any?, a21: Any?
    ) {
        this.args = arrayOf(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15, a16, a17, a18, a19, a20, a21)
        this.kind = 0
    }

    /** The conversation scaffold's body (padding, composer, changed flags): the message list. */
    override fun invoke(padding: Any?, composer: Any?, changed: Any?): Any? = (composer as ComposerImpl).emit("Content", CONTENT.split(' ').zip(args).toMap())

    /** A route's content (scope, back stack entry, composer, changed flags). */
    override fun invoke(scope: Any?, entry: Any?, composer: Any?, changed: Any?): Any? = Unit
}

private const val CONTENT = "uiState onContentRefresh listState listFooterState scrollState onContentItemClick " +
    "onContentItemLongClick onContentAction onContentLinkClick onContentMediaClick onContentReply onDismiss " +
    "deleteMediaUploadItem onSendMessage onContentItemAction keyboardController coroutineScope screenState sheetVisible " +
    "onLoadMore density onContentVisible"
