package dkc.video.services;

import dkc.video.services.entities.Film;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The title rules the sources use to match what they find against a film.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceUtilsTest {

    private static Film film(String name, String originalName, String year) {
        Film f = new Film();
        f.setName(name);
        f.setOriginalName(originalName);
        f.setYear(year);
        return f;
    }

    @Test
    public void titlesMatchIgnoringCasePunctuationAndYo() {
        assertTrue(ServiceUtils.namesMatch("ёлки", null, "Елки / Yolki"));
        assertTrue(ServiceUtils.namesMatch("X", "Oceans eleven", "Одиннадцать друзей Оушена / Ocean's Eleven"));
        assertFalse(ServiceUtils.namesMatch("Eleven", null, "Ocean's Eleven"));
        assertFalse(ServiceUtils.namesMatch(null, null, "Ocean's Eleven"));
    }

    @Test
    public void bestMatchPrefersTheSameOriginalName() {
        Film target = film("Мумия", "The Mummy", "1999");
        Film other = film("Мумия", "The Mummy Returns", "1999");
        Film same = film("Мумия", "The Mummy", "1999");

        assertSame(same, ServiceUtils.findBestMatch(Arrays.asList(other, same), target, true));
        assertSame(other, ServiceUtils.findBestMatch(Arrays.asList(other), target, true));
        assertNull(ServiceUtils.findBestMatch(Arrays.asList(film("Мумия", "The Mummy", "2017")), target, true));
    }

    @Test
    public void namesAreCleanedForQueriesAndFiles() {
        assertEquals("Матрица", ServiceUtils.normalizeName("Матрица (1999)"));
        assertEquals("a b c", ServiceUtils.cleanName("a:b?c"));
        assertEquals("", ServiceUtils.cleanName(null));
        assertEquals(Arrays.asList("A", "B"), ServiceUtils.splitNames(" A / / B "));
    }

    @Test
    public void seasonAndEpisodeAreReadFromStatusTexts() {
        assertArrayEquals(new int[]{2, 5}, NumberParser.parseSeasonEpisode("s02e05"));
        assertArrayEquals(new int[]{3, 7}, NumberParser.parseSeasonEpisode("3 сезон 7 серия"));
        assertNull(NumberParser.parseSeasonEpisode("Фильм"));
        assertEquals(5, NumberParser.parseInt("05-06"));
        assertEquals(0, NumberParser.parseInt(null));
    }
}
