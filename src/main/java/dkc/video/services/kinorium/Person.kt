/*
 * Describes one cast member as nullable strings, with role text split across role, role_en,
 * role_ru and role_ua.
 */
package dkc.video.services.kinorium

import androidx.annotation.Keep

@Keep
data class Person(
    val age: String?,
    val amplua_title: String?,
    val image: String?,
    val name: String?,
    val name_orig: String?,
    val role: String?,
    val role_en: String?,
    val role_ru: String?,
    val role_ua: String?,
    val persona_id: String?,
    val sex: String?
)
