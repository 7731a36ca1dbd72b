package dkc.video.services.kinorium

import androidx.annotation.Keep

/**
 * Part of MovieTooltipFilm as Gson reads it; nothing reads its fields.
 */
@Keep
class Cast
