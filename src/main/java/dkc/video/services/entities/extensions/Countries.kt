/*
 * Treats country fields as lists separated by a comma and a space, and reports whether two lists
 * share any name, ignoring case. For example "USA, France" and "france" share a country. The Film
 * extension compares a given list with the film's own.
 */
package dkc.video.services.entities.extensions

import dkc.video.services.entities.Film

fun sharesCountry(ref1: String, ref2: String): Boolean {
    val countries1 = ref1.split(", ")
    val countries2 = ref2.split(", ")
    if (countries1.isEmpty() || countries2.isEmpty())
        return false
    countries1.forEach { country ->
        countries2.forEach { cc ->
            if (country.equals(cc,true)) {
                return true
            }
        }
    }
    return false
}

@JvmName("matchesCountry")
fun Film.compareCountries(country: String): Boolean {
    return sharesCountry(country, this.country)
}
