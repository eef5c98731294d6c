/*
 * Sets its own ANDROID_ID, starts the home screen and submits a search, then polls the server's
 * event list, keeping only events that end with that id. The wait ends once the SEARCH event has
 * reached set_stat.php, and the RUN registration must be the first of the kept events.
 */
package ru.weltedex.spravochnik;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Job 12: usage statistics reach the stats server, register.php first and set_stat.php after. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class StatsTest {
    @Test
    public void startRegistersWithRunAndLaterEventsGoToSetStat() throws Exception {
        AppTestSupport.setUp("ru");
        // a device id of its own, so that events still on their way from other tests don't count
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "stats-device");
        MainActivity main = AppTestSupport.startRu();
        EditText field = main.findViewById(R.id.search_field);
        field.setText("Гипер");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        List<String> events = new ArrayList<>();
        AppTestSupport.waitFor(() -> {
            events.clear();
            // The list is a synchronized list, whose toArray holds its lock, so the copy isn't
            // read while the server thread appends to it.
            for (String event : AppTestSupport.server.events().toArray(new String[0]))
                if (event.endsWith(" stats-device"))
                    events.add(event);
            return events.contains("set_stat.php SEARCH stats-device");
        });
        assertTrue(events.toString(), events.indexOf("register.php RUN stats-device") == 0);
    }
}
