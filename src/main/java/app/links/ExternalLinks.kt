/*
 * Assembles the external links offered for a film and opens the one the user picks. getExtLinks
 * reads ids through FilmRefStore and, for FilmDetails, the refs fields, adding FilmRef entries in
 * a fixed order. openExtLinksMenu shows that list in a dialog, and openExtUrl dispatches on each
 * entry's type. The types "youtube", "sg" and "kp" get dedicated openers, and any other value goes
 * to the embedded web viewer.
 */
package app.links

import android.app.Activity
import android.content.Context
import app.i18n.LocaleHelper
import com.minovex.fs.database.FilmRefStore
import com.minovex.fs.film.FilmLookup
import com.minovex.fs.sources.VideoSources
import com.minovex.fs.util.AppSettings
import com.minovex.fs.util.CommonUtils
import com.minovex.fs.util.FilmRefDialogs
import com.minovex.fs.util.UrlUtils
import com.peldavel.embedviewer.EmbedLauncher
import dkc.video.beta_vbox.R
import dkc.video.services.ServiceUtils
import dkc.video.services.VideoUtils
import dkc.video.services.entities.Film
import dkc.video.services.entities.FilmWithRefs as FilmDetails
import dkc.video.services.entities.FilmRef
import dkc.video.services.imdb.ImdbLinks
import dkc.video.services.justwatch.JustWatch
import dkc.video.services.kinolive.KinoLiveService
import dkc.video.services.kinorium.KinoriumUrls
import dkc.video.services.kp.KPUrlUtils
import dkc.video.services.seasonvar.SeasonApi
import dkc.video.services.uakinoclub.UAKinoApi
import dkc.video.services.zona.ZonaApi
import logging.core.ErrorLogger

/**
 * Labels the link "open on <source name>" and stores the same source name as its type, which
 * openExtUrl passes on to the web viewer.
 */
private fun buildLink(url: String, id: Int, context: Context): FilmRef {
    val title = VideoSources.getSourceName(context, id)
    return FilmRef(url, context.getString(R.string.open_on_, title)).apply { type = title }
}

fun Film.getExtLinks(context: Context): List<FilmRef> {
    val data = ArrayList<FilmRef>()
    val store = FilmRefStore(context)
    // isSerial picks the path segment for the zona and TMDB links.
    val isSerial = FilmLookup.isSeries(this)

    run {
        val url = store.getFilmixUrl(this)
        if (!url.isNullOrBlank()) {
            data.add(FilmRef(url, context.getString(R.string.open_filmix)))
        }
    }
    run {
        val url = store.getHdrezkaUrl(this)
        if (!url.isNullOrBlank()) {
            data.add(FilmRef(url, context.getString(R.string.open_hdrezka)))
        }
    }
    run {
        // The Kinopoisk entry is typed "kp" so openExtUrl can turn its page URL back into a film
        // id for the dedicated opener.
        val kpId = store.getKpId(this)
        if (KPUrlUtils.isValidFilmId(kpId)) {
            val url = KPUrlUtils.buildFilmPageUrl(kpId)
            data.add(FilmRef(url, context.getString(R.string.open_kinopoisk)).apply {
                type = "kp"
            })
        }
    }


    if (this is FilmDetails) {
        if (refs != null) {
            if (!refs.kinolive.isNullOrBlank()) {
                // Stored refs are paths; buildHttpUrl joins each one with its service host, and a
                // null result skips the link.
                val pathUrl = VideoUtils.buildHttpUrl(refs.kinolive, KinoLiveService.host)
                if (pathUrl != null)
                    data.add(buildLink(pathUrl.toString(), 11, context))
            }
            if (!refs.uakinoclub.isNullOrBlank()) {
                val pathUrl = VideoUtils.buildHttpUrl(refs.uakinoclub, UAKinoApi.host)
                if (pathUrl != null)
                    data.add(buildLink(pathUrl.toString(), 26, context))
            }
            if (!refs.seasonvar.isNullOrBlank()) {
                val pathUrl = VideoUtils.buildHttpUrl(refs.seasonvar, SeasonApi.HOST)
                if (pathUrl != null)
                    data.add(buildLink(pathUrl.toString(), 17, context))
            }
            if (!refs.zona.isNullOrBlank()) {
                // Zona paths get a prefix by kind, so a series ref "x" becomes "tvseries/x" on
                // ZonaApi.DOMAIN.
                val pathUrl = VideoUtils.buildHttpUrl((if (isSerial) "tvseries/" else "movies/") + refs.zona, ZonaApi.DOMAIN)
                if (pathUrl != null)
                    data.add(buildLink(pathUrl.toString(), 4, context))
            }
            if (!refs.imdb.isNullOrBlank())
                data.add(buildLink(ImdbLinks.toImdbUrl(refs.imdb), 53, context))
            // The label names "kinorium" literally, the type comes from the source name, and the
            // URL follows the Ukrainian locale.
            if (KinoriumUrls.isValidId(refs.kinorium)) {
                run {
                    val type = VideoSources.getSourceName(context, 54)
                    data.add(FilmRef(KinoriumUrls.buildUrl(refs.kinorium, LocaleHelper.isUkrainian(context)),
                            context.getString(R.string.open_on_, "kinorium")).apply { this.type = type })
                }
            }
            if (!refs.megogo.isNullOrBlank())
                data.add(buildLink(refs.megogo, 93, context))
            // This ref is offered only under the Ukrainian locale setting.
            if (!refs.sweet.isNullOrBlank() &&
                    AppSettings.isUkrainianLocale(context)
            )
                data.add(buildLink(refs.sweet, 94, context))
            if (!refs.googleplay.isNullOrBlank())
                data.add(buildLink(refs.googleplay, 92, context))
            if (!refs.netflix.isNullOrBlank())
                data.add(buildLink(refs.netflix, 91, context))
            // Both Netflix refs use source 91, so two entries with the same label can appear.
            if (!refs.netflix_original.isNullOrBlank())
                data.add(buildLink(refs.netflix_original, 91, context))
        }
    }
    run {
        val tvdbId = store.getTvdbId(this)
        if (!tvdbId.isNullOrBlank()) {
            val url = "http://thetvdb.com/?tab=series&id=$tvdbId"
            // SeriesGuide is offered only when it is installed and shares the TVDB URL; the plain
            // TVDB link is always added after it.
            if (CommonUtils.isPackageInstalled("com.battlelancer.seriesguide", context)) {
                data.add(FilmRef(url, context.getString(R.string.open_sg)).apply { type = "sg" })
            }
            data.add(FilmRef(url, context.getString(R.string.open_tvdb)))
        }
    }
    run {
        val tmdbId = store.getTmdbId(this)
        if (!tmdbId.isNullOrBlank()) {
            // A series gets the "tv" path segment and a film gets "movie", followed by the id.
            val url = "https://www.themoviedb.org/" + (if (isSerial) "tv" else "movie") + "/" + tmdbId
            data.add(FilmRef(url, context.getString(R.string.open_tmdb)))
        }
    }

    // This entry is added unconditionally, so the list is never empty. The film name stands in
    // place of a URL, and the "youtube" type makes openExtUrl hand it to the YouTube opener.
    data.add(FilmRef(name, context.getString(R.string.open_youtube)).apply {
        type = "youtube"
    })

    val countryCode = AppSettings.getCountryCode(context)
    val justWatch = JustWatch(countryCode)
    if (justWatch.isAvailable) {
        run {
            val sName = ServiceUtils.toSearchTerm(name)
            // JustWatch is searched by original name, falling back to the name's search term when
            // the original is blank.
            val sOriginalName = if (originalName.isNullOrBlank()) sName else ServiceUtils.toSearchTerm(originalName)
            val jwUrl = justWatch.buildUrl(sOriginalName, isSerial)
            data.add(FilmRef(jwUrl, context.getString(R.string.open_justwatch)).apply { type = "justwatch" })
        }

    }

    return data
}


fun Film.openExtLinksMenu(activity: Activity) {
    val data = getExtLinks(activity)
    // Links are opened with the application context rather than the activity.
    val context = activity.applicationContext

    FilmRefDialogs.showFilmRefDialog(activity, data.toTypedArray(), R.string.open_ext_link, object : FilmRefDialogs.OnFilmRefClickListener {
        override fun onFilmRefSelected(position: Int, ref: FilmRef) {
            ref.openExtUrl(context)
        }
    })
}

fun FilmRef.openExtUrl(context: Context) {
    try {
        // A blank key opens nothing. Any Exception from an opener is logged under "links" and not
        // rethrown.
        if (!key.isNullOrBlank()) {
            if ("youtube".equals(type, true)) {
                UrlUtils.openYoutube(key, context)
            } else if ("sg".equals(type, true)) {
                UrlUtils.openSeriesGuideFromUrl(context, key)
            } else if ("kp".equals(type, true)) {
                val uri = KPUrlUtils.extractFilmId(key)
                UrlUtils.openKinopoiskFilm(uri, context)
            } else run {
                // Other types get a normalized URL and are shown in the embedded viewer with that
                // type.
                val uri = UrlUtils.normalizeUrl(key)
                EmbedLauncher.openWebUrl(context, uri, type, false)
            }
        }
    } catch (e: Exception) {
        ErrorLogger.e(e, "links")
    }

}
