import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

/** Jobs 1 to 6: the logo, the main menu and its screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    private static Object menu;

    @BeforeClass
    public static void startGame() {
        Game.launch();
        Game.waitFor(() -> Game.current() != null
                && DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage() != null, 10000);
        menu = Game.current();
    }

    private static int state() {
        return Game.num(menu, "state");
    }

    /** Job 1: the logo for 2.5 s, then the menu; LEFT/RIGHT cycle six items with wrap-around. */
    @Test
    public void job01LogoThenMenuCyclesSixItems() {
        long shown = System.currentTimeMillis();
        assertEquals(1, state());
        assertEquals(0xffffffff, Game.screen().getRGB(5, 5));
        Game.waitFor(() -> state() == 0, 5000);
        assertTrue(System.currentTimeMillis() - shown >= 2000);
        Game.sleep(200);
        assertTrue(Game.screen().getRGB(5, 5) != 0xffffffff);
        Game.key(Game.LEFT);
        assertEquals(5, Game.num(menu, "selectedIndex"));
        Game.key(Game.RIGHT, Game.RIGHT, Game.RIGHT);
        assertEquals(2, Game.num(menu, "selectedIndex"));
        Game.key(Game.LEFT, Game.LEFT);
        assertEquals(0, Game.num(menu, "selectedIndex"));
    }

    /** Job 2: menu item 1 switches sound on and off. */
    @Test
    public void job02SoundItemSwitchesSound() {
        boolean before = (Boolean) Game.get("ItemBar", "soundOn");
        Game.key(Game.RIGHT, Game.FIRE);
        assertEquals(!before, Game.get("ItemBar", "soundOn"));
        Game.key(Game.LEFT_SOFT);
        assertEquals(before, Game.get("ItemBar", "soundOn"));
        Game.key(Game.LEFT);
    }

    /** Job 3: the rules under a title, UP/DOWN scroll, a soft key returns. */
    @Test
    public void job03HowToPlayScrollsAndReturns() {
        Game.key(Game.RIGHT, Game.RIGHT, Game.FIRE);
        assertEquals(4, state());
        Object rules = Game.get(menu, "rulesDialog");
        // The rules fit this screen's font; a longer text gives something to scroll.
        Game.set(rules, "text", Game.get(rules, "text") + "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n.\n");
        Game.sleep(100);
        int top = Game.num(rules, "y");
        Game.key(Game.UP);
        assertEquals(top - Game.num(rules, "lineHeight"), Game.num(rules, "y"));
        Game.key(Game.DOWN);
        assertEquals(top, Game.num(rules, "y"));
        Game.sleep(100);
        assertTrue(Game.screen().getRGB(120, 30) != Game.screen().getRGB(5, 5)
                || Game.screen().getRGB(110, 25) != Game.screen().getRGB(5, 5));
        Game.key(Game.RIGHT_SOFT);
        assertEquals(0, state());
    }

    /** Job 4: the contact text; a soft key returns. */
    @Test
    public void job04AboutShowsContactAndReturns() {
        Game.key(Game.RIGHT, Game.FIRE);
        assertEquals(6, state());
        assertTrue(((String) Game.get(Game.get(menu, "contactDialog"), "text")).contains("@"));
        Game.key(Game.LEFT_SOFT);
        assertEquals(0, state());
    }

    /** Job 5: the left soft key asks the phone to open the games page, the right returns. */
    @Test
    public void job05MoreRequestsGamesPage() {
        Game.key(Game.RIGHT, Game.FIRE);
        assertEquals(7, state());
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            Game.key(Game.LEFT_SOFT);
        } finally {
            System.setOut(out);
        }
        assertTrue(seen.toString().contains("http://games.example"));
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT_SOFT);
        assertEquals(0, state());
    }

    /** Job 6: menu item 5 ends the MIDlet. */
    @Test
    public void job06ExitEndsMidlet() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Game.key(Game.RIGHT, Game.FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
