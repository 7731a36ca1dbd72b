package com.minovex.fs.film;

import android.content.Context;

import com.minovex.fs.database.WatchHistoryDb;

import dkc.video.services.entities.Film;

import java.util.List;

/**
 * Seen marks of videos, translations and episodes, read from and written to the watch history.
 */
public class SeenStatusStore extends WatchHistoryDb {

    public SeenStatusStore(Context ctx) {
        super(ctx);
    }

    public long getSeen(String videoId, int sourceId) {
        return getWatchDateForSource(videoId, sourceId);
    }

    public long getVideoSeen(String videoId, int sourceId) {
        return getWatchDateForSource(videoId, sourceId);
    }

    public long getTranslationSeen(String translationId) {
        return getLastWatchDate(translationId);
    }

    public List<Integer> getSeenEpisodes(Film film, int season) {
        return getWatchedEpisodes(season, film);
    }

    public boolean hasSeenEpisodes(Film film) {
        return hasAnyEpisodes(film);
    }

    public boolean hasSeenEpisodes(Film film, int season) {
        return hasEpisodes(season, film);
    }

    public boolean isEpisodeSeen(Film film, int season, int episode) {
        return getWatchedEpisodes(season, film).contains(episode);
    }

    public void setSeen(Film film, int season, int episode, boolean seen) {
        updateEpisodeWatch(film, season, episode, seen);
    }

    public void markEpisodeSeen(Film film, int season, int episode, boolean seen) {
        updateEpisodeWatch(film, season, episode, seen);
    }
}
