package dkc.video.parse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The tracker and API date texts are read into times; unreadable text gives 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUtilsTest {

    private static long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    @Test
    public void trackerDatesAreRead() {
        assertEquals(day(2020, 12, 15), DateUtils.parseDate("15 Дек 20", DateUtils.getFileDateFormat()));
        assertEquals(day(2020, 12, 15), DateUtils.parseDate("15.12.2020 в 21:30", DateUtils.getShortDateFormat()));
        assertEquals(day(2020, 12, 15), DateUtils.parseDateDefault("2020-12-15"));
    }

    @Test
    public void unreadableDateGivesZero() {
        assertEquals(0L, DateUtils.parseDateDefault("вчера"));
        assertEquals(0L, DateUtils.parseDate("n/a", DateUtils.getLongDateFormat()));
    }
}
