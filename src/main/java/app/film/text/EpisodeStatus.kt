/*
 * Builds an episode's one-line status: the subtitle, then the qualities after " / " when both
 * exist, then " +sub" if subtitle streams exist and " +ad" if adPosition is positive; for example
 * "Серия 1 / 720p +sub".
 */
@file:JvmName("EpisodeStatus")

package app.film.text

import android.text.TextUtils
import dkc.video.services.entities.Video

/**
 * Строка состояния эпизода: подзаголовок, качества через « / »
 * и опциональные маркеры «+sub» «+ad».
 */
fun Video.episodeStatusLine(): String {
    var s = if (TextUtils.isEmpty(subtitle)) "" else subtitle
    val quals = qualitiesLine
    if (!quals.isNullOrBlank()) {
        if (!TextUtils.isEmpty(s)) s += " / "
        s += qualitiesLine
    }
    if (!subStreams.isNullOrEmpty()) {
        s += " +sub"
    }
    if (adPosition > 0) {
        s += " +ad"
    }
    return s
}
