/*
 * Exercises GamePort's counter nodes under /sys/class/gpio_sw/gameport/ and its GamePort
 * preferences. The listener records each callback as a string in heard, in call order.
 * statusChanged sends the status broadcast and runs the main looper, so the receiver has handled
 * it before the asserts run.
 */
package com.braletro.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.braletro.android.BoardTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GamePortTest extends BoardTest {
    private static final String PORT = "/sys/class/gpio_sw/gameport/";
    private final List<String> heard = new ArrayList<>();

    private final GamePort.GamePortChangedListener listener = new GamePort.GamePortChangedListener() {
        public void onCoins(int num, int value) { heard.add("coins " + num + " " + value); }
        public void onGifts(int num, int value, int type) { heard.add("gifts " + num + " " + value + " type " + type); }
        public void onWawaPulled(int num) { heard.add("pulled " + num); }
    };

    private SharedPreferences preferences() {
        return context.getSharedPreferences("GamePort", Context.MODE_PRIVATE);
    }

    private void statusChanged() {
        context.sendBroadcast(new Intent("hs.android.intent.gameport.status"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countersAreReportedOnTheStatusBroadcastWithTheRestoredGiftType() throws Exception {
        preferences().edit().putInt("gifts_type2", 1).apply();
        write(PORT + "coins2", "9");
        GamePort port = GamePort.getInstance(context, listener);
        // Creating the instance resets coins2 to 0 and reports nothing.
        assertEquals("0", read(PORT + "coins2"));
        assertEquals(Arrays.asList(), heard);

        write(PORT + "coins1", "2");
        write(PORT + "gifts2", "4");
        write(PORT + "reserv2", "1");
        statusChanged();
        // coins1 = 2 gives "coins 1 2". gifts2 = 4 is reported with type 1, read back from the
        // saved gifts_type2. reserv2 = 1 gives "pulled 1".
        assertEquals(Arrays.asList("coins 1 2", "gifts 2 4 type 1", "pulled 1"), heard);

        GamePort.insert_coins(1, 5);
        // Index 0 writes gifts1 and also stores gifts_type1 = 1, while insert_coins(1, 5) writes
        // coins1.
        GamePort.push_PaperGifts(0, 3);
        assertEquals("5", read(PORT + "coins1"));
        assertEquals("3", read(PORT + "gifts1"));
        assertEquals(1, preferences().getInt("gifts_type1", 0));

        port.exit();
        heard.clear();
        // After exit the status broadcast no longer reaches the listener.
        statusChanged();
        assertEquals(Arrays.asList(), heard);

        // A new getInstance listens again, so coins2 = 7 is reported on the next broadcast.
        GamePort.getInstance(context, listener);
        write(PORT + "coins2", "7");
        statusChanged();
        assertTrue(heard.contains("coins 2 7"));
    }

    @Test
    public void levelsAndSpeedsGoToTheNodesAndThePreferences() throws Exception {
        // A null listener is accepted when only the setters are used.
        GamePort port = GamePort.getInstance(context, null);
        GamePort.set_coins_level(1);
        assertEquals("1", read(PORT + "coins_level"));
        port.set_coins_speed(30);
        port.set_gifts_level(1);
        port.set_gifts_speed(40);
        assertEquals("30", read(PORT + "coins_speed"));
        assertEquals("1", read(PORT + "gifts_level"));
        assertEquals("40", read(PORT + "gifts_speed"));
        assertEquals(30, preferences().getInt("coins_speed", 0));
        // Speeds go both to the nodes and to the preferences.
        assertEquals(40, preferences().getInt("gifts_speed", 0));

        write(PORT + "coins_level", "2");
        write(PORT + "gifts_level", "3");
        // restore copies the current node values, 2 and 3, into the preferences and leaves the
        // node holding 2.
        port.restore_coins_level();
        port.restore_gifts_level();
        assertEquals(2, preferences().getInt("coins_level", 0));
        assertEquals(3, preferences().getInt("gifts_level", 0));
        assertEquals("2", read(PORT + "coins_level"));
    }
}
