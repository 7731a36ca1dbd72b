package dkc.video.services.filmix;

import dkc.video.services.filmix.model.AnApiFilmDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Details built from the older film API, with the film's links and its episode links per
 * translation.
 */
public class FilmixFilmDetailsAn extends FilmixFilmDetails {
    public AnApiFilmDetails.MovieLink[] movie;
    public Map<String, List<AnApiFilmDetails.EpisodeLink>> playlist = new LinkedHashMap<>();
}
