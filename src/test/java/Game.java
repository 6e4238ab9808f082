import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the built suite in MicroEmulator's Headless host inside the test JVM, sends keys as the
 * phone does and reads the game's state through the MIDlet's class loader.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Game() {
    }

    private static boolean launched;

    /** Starts the MIDlet; once per JVM. */
    static void launch() {
        if (launched) {
            return;
        }
        launched = true;
        Headless.main(new String[] { "--rms", "memory", "--device", "org/microemu/device/large/device.xml",
                System.getProperty("suite.jar") });
    }

    /** Starts the MIDlet and waits for the main menu. */
    static void start() {
        launch();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && current() != null
                && current().getClass().getName().equals("MenuCanvas") && num(current(), "state") == 0, 10000);
    }

    /** Starts a new game from the menu and waits for the hand-type shop. */
    static Object table() {
        start();
        key(FIRE);
        return shop();
    }

    /** Waits for the table's hand-type shop. */
    static Object shop() {
        waitFor(() -> current().getClass().getName().equals("MahjongCanvas") && get(current(), "menuBox") != null, 15000);
        return current();
    }

    static int screenState() {
        return num("MahjongCanvas", "screenState");
    }

    static Object bot() {
        return get("MahjongCanvas", "board");
    }

    static int phase() {
        return num(bot(), "phase");
    }

    /**
     * Waits for the player's turn, passing on claims and going on past a hand's end. The turn has
     * begun once the discard hint has been looked for, which works on the hand's counts; the look
     * starts when canCheck drops, so a few ticks more let it end.
     */
    static void playerTurn() {
        waitFor(() -> {
            goOn();
            return screenState() == 0 && bot() != null && phase() == 0 && num("MahjongBot", "currentPlayer") == 0
                    && (Boolean) get(bot(), "inRound")
                    && (((boolean[]) get(bot(), "declared"))[0] || !(Boolean) get(bot(), "canCheck"));
        }, 60000);
        sleep(150);
    }

    /** Passes on an offered claim, closes the fan list and skips the shop. */
    static void goOn() {
        if (screenState() == 0 && bot() != null && phase() == 4) {
            key(num(bot(), "cursor") == 5 ? FIRE : LEFT);
        } else if (screenState() == 11) {
            key(FIRE);
        } else if (screenState() == 15 && get(current(), "menuBox") != null) {
            key(RIGHT_SOFT);
        }
    }

    /** Gives a seat these concealed tiles and no melds, with the counts to match. */
    static void setHand(int seat, int... tiles) {
        ((byte[]) get(bot(), "handLen"))[seat] = 0;
        java.util.Arrays.fill(((byte[][]) get(bot(), "meldTypes"))[seat], (byte) 0);
        byte[] hand = ((byte[][]) get(bot(), "hands"))[seat];
        byte[][] counts = ((byte[][][]) get(bot(), "tileCounts"))[seat];
        for (byte[] row : counts) {
            java.util.Arrays.fill(row, (byte) 0);
        }
        for (int i = 0; i < tiles.length; i++) {
            hand[i] = (byte) tiles[i];
            counts[tiles[i] / 9][tiles[i] % 9]++;
        }
    }

    /**
     * The player draws a complete hand and takes the win from the claim bar; the fan list opens.
     * The screen states passed on the way are added to seen.
     */
    static void playerWins(java.util.Set<Integer> seen) {
        playerTurn();
        setHand(0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 12);
        set("MahjongBot", "currentTile", 12);
        set(bot(), "phase", (byte) 12);
        waitFor(() -> phase() == 4 && screenState() == 0, 5000);
        key(FIRE);
        waitFor(() -> {
            seen.add(screenState());
            return screenState() == 11;
        }, 15000);
    }

    /** On the player's turn, gives him a hand one tile from ready, and declares once the hint shows. */
    static void declareReady() {
        playerTurn();
        Object bot = bot();
        setHand(0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 27);
        set(bot, "canCheck", true);
        waitFor(() -> (Boolean) get(bot, "awaitingDiscard"), 2000);
        key('0');
        waitFor(() -> phase() == 0, 2000);
    }

    /** Number of tiles a seat has discarded. */
    static int discards(int seat) {
        byte[] row = ((byte[][]) get(bot(), "discards"))[seat];
        return row[row.length - 1];
    }

    static Object current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static void key(int... codes) {
        for (int code : codes) {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(code);
            display.keyReleased(code);
            sleep(120);
        }
    }

    static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }

    static Class<?> cls(String name) {
        try {
            return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A field of an object, or a static field when target is a class name. */
    static Object get(Object target, String name) {
        try {
            return target instanceof String ? field(cls((String) target), name).get(null)
                    : field(target.getClass(), name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            if (target instanceof String) {
                field(cls((String) target), name).set(null, value);
            } else {
                field(target.getClass(), name).set(target, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int num(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    /** Calls a method by name and argument count, on an object or a class named by a string. */
    static Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof String ? cls((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof String ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        throw new AssertionError("timed out " + (current() instanceof javax.microedition.lcdui.Canvas && bot() != null
                ? "ss=" + screenState() + " phase=" + phase() + " seat=" + num("MahjongBot", "currentPlayer") : current()));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
