/*
 * Checks the static helpers in Utils, using the Robolectric application context for the asset
 * lookups and for building an EditText. The helpers cover JSON validation, asset reading, trimming
 * EditText input and converting Unix times.
 */
package be.evrorio.tvl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void isJSONValidTakesObjectsAndArraysOnly() {
        // Objects and arrays pass, while HTML, empty and null input are all rejected without
        // throwing.
        assertTrue(Utils.isJSONValid("{\"general\": {}}"));
        assertTrue(Utils.isJSONValid("[1, 2]"));
        assertFalse(Utils.isJSONValid("<html>not json</html>"));
        assertFalse(Utils.isJSONValid(""));
        assertFalse(Utils.isJSONValid(null));
    }

    @Test
    public void loadJSONFromAssetReadsTheAssetOrGivesNull() {
        assertTrue(Utils.loadJSONFromAsset(context, "tvl.json").contains("\"general\""));
        // A missing asset yields null instead of an exception, which callers can treat as having
        // no config.
        assertNull(Utils.loadJSONFromAsset(context, "missing.json"));
    }

    @Test
    public void checkEditTextEmptyGivesNullForEmptyTextElseTrims() {
        EditText editText = new EditText(context);
        // An empty field gives null, not an empty string; non-empty text is returned with its
        // outer spaces trimmed.
        assertNull(Utils.checkEditTextEmpty(editText));
        editText.setText("  a b  ");
        assertEquals("a b", Utils.checkEditTextEmpty(editText));
    }

    @Test
    public void dateHelpersTakeSecondsButUnixToCalendarMilliseconds() {
        // unixToCalendar keeps its argument as milliseconds, while the other helpers multiply
        // seconds by 1000, for example 1_700_000_000 becomes 1_700_000_000_000.
        assertEquals(1000L, Utils.unixToCalendar(1000L).getTimeInMillis());
        assertEquals(1_700_000_000_000L, Utils.unixToJoda(1_700_000_000L).getMillis());
        assertEquals(new DateTime(1_700_000_000_000L).toString(), Utils.unixToDateString(1_700_000_000L));
        // Noon UTC, so the day is the same in any time zone within eleven hours of it.
        assertEquals("14/11/2023", Utils.unixToShortDateString(1_699_963_200L));
        // A one-second tolerance covers the clock crossing a second boundary between the two
        // reads.
        assertTrue(Math.abs(Utils.getUnixNow() - System.currentTimeMillis() / 1000) <= 1);
    }
}
