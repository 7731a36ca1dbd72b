/*
 * Carries a success flag and an optional message from an authentication reply.
 */
package dkc.video.services.hdrezka

import androidx.annotation.Keep

@Keep
data class AuthResponse(
    val success: Boolean,
    val message: String?
)
