/*
 * Builds fixed lists of country shelf bookmarks as FilmRef objects, each titled from a string
 * resource and typed "country". There are two variants: one keyed by code ids and one keyed by
 * Russian-language country names. Both add seventeen countries in a fixed order and then insert
 * Ukraine and Russia at positions chosen from the device locale, so each returns nineteen refs. A
 * null context yields an empty list.
 */
package com.minovex.fs.util

import android.content.Context
import dkc.video.beta_vbox.R
import dkc.video.services.entities.FilmRef

/**
 * Функции создания сслок/закладок полок фильмов по стране.
 */
internal object CountryRefBuilder {
    /**
     * The id becomes the FilmRef's first constructor argument and the localized resource string
     * becomes its title, so every ref from this builder has the same type.
     */
    private fun createCountryRef(context: Context, titleRes: Int, id: String?): FilmRef {
        val ref = FilmRef(id, context.getString(titleRes))
        ref.type = "country"
        return ref
    }


    fun buildCountryIdRefs(context: Context?): MutableList<FilmRef?> {
        val refs: MutableList<FilmRef?> = ArrayList()
        if (context != null) {
            refs.add(createCountryRef(context, R.string.made_in_usa, "c2"))
            refs.add(createCountryRef(context, R.string.made_in_united_kingdom, "c13"))
            refs.add(createCountryRef(context, R.string.made_in_germany, "c3"))
            refs.add(createCountryRef(context, R.string.made_in_france, "c8"))
            refs.add(createCountryRef(context, R.string.made_in_australy, "c53"))
            refs.add(createCountryRef(context, R.string.made_in_canada, "c28"))
            refs.add(createCountryRef(context, R.string.made_in_japan, "c11"))
            // An id may join several hyphen-separated codes, as the China and South Korea entries
            // do.
            refs.add(createCountryRef(context, R.string.made_in_china, "c10-c56-c105-c191"))
            refs.add(createCountryRef(context, R.string.made_in_italy, "c7"))
            refs.add(createCountryRef(context, R.string.made_in_sweden, "c50"))
            refs.add(createCountryRef(context, R.string.made_in_spain, "c27"))
            refs.add(createCountryRef(context, R.string.made_in_poland, "c41"))
            refs.add(createCountryRef(context, R.string.made_in_india, "c54"))
            refs.add(createCountryRef(context, R.string.made_in_belarus, "c35"))
            refs.add(createCountryRef(context, R.string.made_in_kazakhstan, "c14"))
            refs.add(createCountryRef(context, R.string.made_in_turkey, "c26"))
            refs.add(createCountryRef(context, R.string.made_in_korea_south, "c12-c25"))
            // Ukraine and Russia are inserted last so that their positions can reorder the head of
            // the list. With a Russian locale, Ukraine goes in at 1 and Russia at 0, giving
            // Russia, USA, Ukraine. With neither a Russian nor a Ukrainian locale, both go in at
            // 1, giving USA, Russia, Ukraine.
            val ruLocale = AppSettings.isRussianLocale(context)
            var ruRef = 0
            var ukRef = 0
            if (!ruLocale) ruRef = 1
            // A Ukrainian locale overrides the Russian result: Ukraine goes in at 0 and Russia at
            // 2, giving Ukraine, USA, Russia.
            if (AppSettings.isUkrainianLocale(context)) {
                ruRef = 2
            } else {
                ukRef = 1
            }
            // Ukraine has to be inserted before Russia, because the Russia index counts positions
            // in a list that already contains Ukraine.
            refs.add(ukRef, createCountryRef(context, R.string.made_in_ukraine, "c34"))
            refs.add(ruRef, createCountryRef(context, R.string.made_in_russia, "c6"))
        }
        return refs
    }

    /**
     * Uses the same countries and list size as the id variant, but each ref's id is a
     * Russian-language country name instead of a code.
     */
    fun buildCountryNameRefs(context: Context?): MutableList<FilmRef?> {
        val refs: MutableList<FilmRef?> = ArrayList()
        if (context != null) {
            refs.add(createCountryRef(context, R.string.made_in_usa, "США"))
            refs.add(createCountryRef(context, R.string.made_in_united_kingdom, "Великобритания"))
            refs.add(createCountryRef(context, R.string.made_in_germany, "Германия"))
            refs.add(createCountryRef(context, R.string.made_in_france, "Франция"))
            refs.add(createCountryRef(context, R.string.made_in_australy, "Австралия"))
            refs.add(createCountryRef(context, R.string.made_in_canada, "Канада"))
            refs.add(createCountryRef(context, R.string.made_in_japan, "Япония"))
            refs.add(createCountryRef(context, R.string.made_in_china, "Китай"))
            refs.add(createCountryRef(context, R.string.made_in_italy, "Италия"))
            refs.add(createCountryRef(context, R.string.made_in_sweden, "Швеция"))
            refs.add(createCountryRef(context, R.string.made_in_spain, "Испания"))
            refs.add(createCountryRef(context, R.string.made_in_poland, "Польша"))
            refs.add(createCountryRef(context, R.string.made_in_india, "Индия"))
            refs.add(createCountryRef(context, R.string.made_in_belarus, "Беларусь"))
            refs.add(createCountryRef(context, R.string.made_in_kazakhstan, "Казахстан"))
            refs.add(createCountryRef(context, R.string.made_in_turkey, "Турция"))
            refs.add(createCountryRef(context, R.string.made_in_korea_south, "Корея+Южная"))
            // There is no Russian-locale check here. By default Russia ends up at 0 and Ukraine at
            // 1 (Russia, USA, Ukraine), and a Ukrainian locale gives Ukraine, USA, Russia.
            var ruRef = 0
            var ukRef = 1
            if (AppSettings.isUkrainianLocale(context)) {
                ukRef = 0
                ruRef = 2
            }
            refs.add(ukRef, createCountryRef(context, R.string.made_in_ukraine, "Украина"))
            refs.add(ruRef, createCountryRef(context, R.string.made_in_russia, "Россия"))
        }
        return refs
    }
}
