/*
 * Holds an HTTP status code and a body given as an InputStream.
 */
package com.huawei.hms.ads.vast.adapter.http

import java.io.InputStream

class HttpResponse(val status: Int, val body: Body) {
    class Body(val inputStream: InputStream)
}
