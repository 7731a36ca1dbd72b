package dkc.video.services.seasonvar.model;

/**
 * Answer type of SeasonApi.MovieApi.getSeasonById; no field of it is read.
 */
public class Season {
}
