package dkc.video.services.kinorium

/**
 * Retrofit interface of the db.kinorium.com client; Service builds it and calls no endpoint yet.
 */
interface DbApi
