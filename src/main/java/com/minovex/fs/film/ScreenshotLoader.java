/*
 * Collects screenshot URLs for a film from Filmix and from KP. loadFilmixScreenshots and
 * loadKpScreenshots each resolve the film's id, may use screenshots already held by the film
 * object, and otherwise fetch images. Both turn failures into an empty list, so a failing source
 * does not fail the combination. getScreenshots2 merges every image from both sources, while
 * getScreenshotsLimited takes Filmix frames and tops them up from KP. Both results pass through
 * ImageUrlUtils.adjustImageUrl and drop duplicates after adjustment.
 */
package com.minovex.fs.film;

import android.content.Context;

import com.minovex.fs.database.FilmRefStore;
import com.minovex.fs.source.KinopoiskSearch;
import com.minovex.fs.util.ImageUrlUtils;

import logging.core.ErrorLogger;
import dkc.video.services.entities.Film;
import dkc.video.services.filmix.FilmixFilmDetails;
import dkc.video.services.filmix.FilmixUtils;
import dkc.video.services.filmix.model.vidapi.FXImages;
import dkc.video.services.kp.model.KPFilm;
import dkc.video.services.kp.model.KPFilmDetails;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotLoader {

    /**
     * zip subscribes to both sources. Because each one falls back to an empty list, a failing
     * source still lets the other's images through, with Filmix images placed first.
     */
    public static Single<List<String>> getScreenshots2(final Context context, final Film film) {
        return Single.zip(
                loadFilmixScreenshots(context, film, false),
                loadKpScreenshots(context, film),
                new BiFunction<List<String>, List<String>, List<String>>()
                {
                    @Override
                    public List<String> apply(List<String> list1, List<String> list2) throws Exception
                    {
                        List<String> images = new ArrayList<>();
                        if (list1 != null) images.addAll(list1);
                        if (list2 != null) images.addAll(list2);
                        return images;
                    }
                })
                .map(new Function<List<String>, List<String>>() {
                    @Override
                    public List<String> apply(List<String> images) throws Exception {
                        List<String> newList = new ArrayList<>();
                        // Duplicates are detected on adjusted URLs, so two raw URLs that adjust to
                        // the same string keep only the first; order is otherwise preserved.
                        for (String image : images) {
                            String adjusted = ImageUrlUtils.adjustImageUrl(image, 1);
                            if (!newList.contains(adjusted))
                                newList.add(adjusted);
                        }
                        return newList;
                    }
                });
    }

    /**
     * Only Filmix frames are fetched first; five or more are used alone, and fewer are followed by
     * KP images.
     */
    public static Single<List<String>> getScreenshotsLimited(Context context, Film film) {
        return loadFilmixScreenshots(context, film, true)
                .flatMap(new Function<List<String>, SingleSource<? extends List<String>>>() {
                    @Override
                    public SingleSource<? extends List<String>> apply(final List<String> images) throws Exception {
                        if (images == null) {
                            return loadKpScreenshots(context, film);
                        } else if (images.size() >= 5) {
                            return Single.just(images);
                        } else {
                            // For example, 3 Filmix frames plus 4 KP images give 7 entries, which
                            // the next step dedupes and trims.
                            return loadKpScreenshots(context, film)
                                    .map(new Function<List<String>, List<String>>() {
                                        @Override
                                        public List<String> apply(List<String> kpImages) throws Exception {
                                            List<String> list = new ArrayList<>(images);
                                            list.addAll(kpImages);
                                            return list;
                                        }
                                    });
                        }
                    }
                }).map(new Function<List<String>, List<String>>() {
                    @Override
                    public List<String> apply(List<String> images) throws Exception {
                        List<String> newList = new ArrayList<>();
                        for (String image : images) {
                            String adjusted = ImageUrlUtils.adjustImageUrl(image, 2);
                            if (!newList.contains(adjusted))
                                newList.add(adjusted);
                            // Stops once five distinct adjusted URLs are collected, so the result
                            // holds at most five.
                            if (newList.size() >= 5)
                                break;
                        }
                        return newList;
                    }
                });
    }

    /**
     * When no valid id is found, firstOrError fails, and onErrorReturnItem turns that failure into
     * an empty list.
     */
    private static Single<List<String>> loadFilmixScreenshots(final Context context, final Film film, final boolean onlyScreenshots) {
        return FilmixSource.getFilmixId(context, film)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String id) throws Exception {
                        return FilmixUtils.isValidId(id);
                    }
                })
                .firstOrError()
                .flatMap(new Function<String, SingleSource<? extends List<String>>>() {
                    @Override
                    public SingleSource<? extends List<String>> apply(String id) throws Exception {
                        ErrorLogger.info("FilmixFilmDetails.getScreenshots");
                        // With onlyScreenshots set, a FilmixFilmDetails' own non-empty screenshot
                        // list is returned without a request.
                        if (film instanceof FilmixFilmDetails && onlyScreenshots) {
                            ArrayList<String> screenshots = ((FilmixFilmDetails) film).getScreenshots();
                            if (screenshots != null && screenshots.size() > 0) {
                                return Single.just(screenshots);
                            }
                        }
                        // Frames are always taken from the images response, posters only when
                        // onlyScreenshots is false; first with an empty list covers a response
                        // that emits nothing.
                        return FilmixSource.createApi(context)
                                .getImages(id)
                                .map(new Function<FXImages, List<String>>() {
                                    @Override
                                    public List<String> apply(FXImages images) throws Exception {
                                        List<String> files = new ArrayList<>();
                                        if (images.frames != null) {
                                            for (FXImages.FXImage image : images.frames) {
                                                files.add(image.url);
                                            }
                                        }
                                        if (!onlyScreenshots && images.posters != null) {
                                            for (FXImages.FXImage image : images.posters) {
                                                files.add(image.url);
                                            }
                                        }
                                        return files;
                                    }
                                })
                                .first(new ArrayList<>());
                    }
                })
                .onErrorReturnItem(new ArrayList<>());
    }

    /**
     * The KP id comes from FilmRefStore. Maybe.flatMapSingle signals an error when no id is found,
     * so a missing id, like any other failure, ends as an empty list through onErrorReturnItem.
     */
    private static Single<List<String>> loadKpScreenshots(final Context context, final Film film) {
        return FilmRefStore.getKpIdAsync(context, film)
                .flatMapSingle(new Function<String, SingleSource<List<String>>>() {
                    @Override
                    public SingleSource<List<String>> apply(String id) throws Exception {
                        // A KPFilm with its own non-empty screenshots is used as is. Otherwise the
                        // KP app api loads details on the io scheduler, and their screenshots are
                        // copied into a new list.
                        if (film instanceof KPFilm) {
                            ArrayList<String> screenshots = ((KPFilm) film).getScreenshots();
                            if (screenshots != null && screenshots.size() > 0) {
                                return Single.just(screenshots);
                            }
                        }
                        return KinopoiskSearch.createAppApi(context)
                                .loadFilmDetails(context, id, null)
                                .firstOrError()
                                .subscribeOn(Schedulers.io())
                                .map(new Function<KPFilmDetails, List<String>>() {
                                    @Override
                                    public List<String> apply(KPFilmDetails kpFilmDetails) throws Exception {
                                        ErrorLogger.info("kpFilmDetails.getScreenshots");
                                        return new ArrayList<>(kpFilmDetails.getScreenshots());
                                    }
                                });
                    }
                })
                .onErrorReturnItem(new ArrayList<>());
    }
}
