package com.huawei.hms.ads.vast.adapter

import android.content.Context
import com.huawei.hms.ads.vast.InvalidVastFormatException
import com.huawei.hms.ads.vast.VastException
import com.huawei.hms.ads.vast.domain.advertisement.Ad
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

object XmlTagReader {
    fun interface TagHandler {
        fun handle()
    }

    /**
     * Reads the children of the element the parser stands on, handing each child to the handler
     * registered for its name and passing over the others, and leaves the parser on the element's
     * end tag. A bad number or a VAST format error in a child is raised only once the element has
     * been read to its end, so that a caller that catches it can go on with the next element.
     */
    @JvmStatic
    @Throws(IOException::class, XmlPullParserException::class, VastException::class)
    fun readTags(parser: XmlPullParser, handlers: Map<String, TagHandler>, required: List<String>, ad: Ad?) {
        val depth = parser.depth
        val seen = HashSet<String>()
        var failure: Exception? = null
        while (nextInside(parser, depth)) {
            if (failure != null || parser.eventType != XmlPullParser.START_TAG || parser.depth != depth + 1) continue
            val handler = handlers[parser.name] ?: continue
            seen.add(parser.name)
            try {
                handler.handle()
            } catch (e: NumberFormatException) {
                failure = e
            } catch (e: VastException) {
                failure = e
            }
        }
        if (failure != null) throw failure
        val missing = required - seen
        if (missing.isNotEmpty()) throw InvalidVastFormatException("Missing $missing, ad id: ${ad?.id}")
    }

    /**
     * Moves to the next event inside the element opened at depth; false once on its end tag.
     * A document that ends first is an XML error, as Android's parser would answer END_DOCUMENT again.
     */
    @JvmStatic
    @Throws(IOException::class, XmlPullParserException::class)
    fun nextInside(parser: XmlPullParser, depth: Int): Boolean {
        val event = parser.next()
        if (event == XmlPullParser.END_DOCUMENT) throw XmlPullParserException("Unexpected end of document")
        return event != XmlPullParser.END_TAG || parser.depth > depth
    }

    @JvmStatic
    @Throws(IOException::class, XmlPullParserException::class)
    fun readText(parser: XmlPullParser): String = parser.nextText().trim()
}

object SdkFactory {
    private var appContext: Context? = null

    /** The host calls this once, before any event is filtered. */
    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    @JvmStatic
    fun getAppContext(): Context = appContext ?: throw IllegalStateException("SdkFactory.init was not called")
}
