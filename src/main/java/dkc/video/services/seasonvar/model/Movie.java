package dkc.video.services.seasonvar.model;

/**
 * Answer type of SeasonApi.MovieApi's film lookups; no field of it is read.
 */
public class Movie {
}
