/*
 * Mutable user profile: the id defaults to zero, and email and login may be null.
 */
package dkc.video.services.hdrezka

import androidx.annotation.Keep

@Keep
data class Profile(
    var userId: Int = 0,
    var email: String? = null,
    var login: String? = null
)
