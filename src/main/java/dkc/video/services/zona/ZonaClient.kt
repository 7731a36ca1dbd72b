/*
 * SafeHttpClient subclass that registers ZonaRequestInterceptor once, at construction.
 */
package dkc.video.services.zona

import app.video.network.SafeHttpClient

class ZonaClient : SafeHttpClient() {
    init {
        addInterceptor(ZonaRequestInterceptor())
    }
}
