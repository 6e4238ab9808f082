/*
 * Tests the rules by reflective calls on live objects: win detection, claims by a muted seat,
 * FanHand fan text and payments, the round result, wall generation, record storage, the SMS string
 * table and prop use. The hand is set up once and its bot is shared, so tests that overwrite coins
 * or flags put fixed values back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, tried on the running game's own objects while the table is held on
 * the discard view, where the game loop leaves the hand alone.
 */
public class RulesTest {
    private static Object bot;

    @BeforeClass
    public static void pauseOnPlayersTurn() {
        Game.table();
        Game.key(Game.RIGHT_SOFT);
        Game.playerTurn();
        Game.key('#');
        assertEquals(2, Game.screenState());
        bot = Game.bot();
    }

    /**
     * Takes the first constructor from getConstructors whose parameter count matches; parameter
     * types are not compared.
     */
    private static Object create(String name, Object... args) throws ReflectiveOperationException {
        for (Constructor<?> c : Game.cls(name).getConstructors()) {
            if (c.getParameterCount() == args.length) {
                return c.newInstance(args);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * A checkWin result of 4 counts as a win and any other value counts as no win.
     */
    private static boolean wins(int... tiles) {
        Game.setHand(0, tiles);
        return ((Number) Game.call(bot, "checkWin", 0)).intValue() == 4;
    }

    @Test
    public void winningShapesAndNearMisses() {
        // The winners are runs over 0-12 with a 12 pair, triplets with runs, seven pairs, and
        // slots 0 and 8 of each nine-tile suit with 27-33 and a second 33.
        assertTrue(wins(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 12));
        assertTrue(wins(0, 0, 0, 13, 14, 15, 20, 21, 22, 27, 27, 27, 33, 33));
        assertTrue(wins(0, 0, 2, 2, 4, 4, 10, 10, 12, 12, 20, 20, 30, 30));
        assertTrue(wins(0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33));
        // Each near miss changes one tile of a winner, for example 14 in place of the second 12.
        assertTrue(!wins(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14));
        assertTrue(!wins(0, 0, 2, 2, 4, 4, 10, 10, 12, 12, 20, 20, 30, 31));
        assertTrue(!wins(0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 4));
        assertTrue(!wins(27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 31, 31, 32));
    }

    @Test
    public void seatInComaClaimsNothing() {
        Object seat1 = ((Object[]) Game.get("MahjongCanvas", "players"))[0];
        ((byte[]) Game.get(bot, "playerKind"))[1] = 0;
        Game.setHand(1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        Game.set(seat1, "muted", (byte) 2);
        // While muted is 2, the call returns 0 in slot 0 and muted stays 2; once muted is 0, the
        // same call returns 4.
        assertEquals(0, ((byte[]) Game.call(bot, "evaluateTile", 1, 1, 3, true))[0]);
        assertEquals(2, Game.num(seat1, "muted"));
        Game.set(seat1, "muted", (byte) 0);
        assertEquals(4, ((byte[]) Game.call(bot, "evaluateTile", 1, 1, 3, true))[0]);
    }

    /** The first melds tiles are melded runs, flagged on their middle slots; the rest are concealed. */
    private static Object fans(int winTile, boolean selfDraw, int melds, int... tiles) throws ReflectiveOperationException {
        // Tile t is counted in counts[t / 9][t % 9], so tile 30 goes to counts[3][3]. Only
        // concealed tiles are counted.
        byte[][] counts = { new byte[9], new byte[9], new byte[9], new byte[7] };
        byte[] hand = new byte[14];
        byte[] flags = new byte[14];
        for (int i = 0; i < tiles.length; i++) {
            hand[i] = (byte) tiles[i];
            // With melds = 12, indexes 0-11 are melded and flagged at 1, 4, 7 and 10, while 12 and
            // 13 are counted.
            if (i >= melds) {
                counts[tiles[i] / 9][tiles[i] % 9]++;
            } else if (i % 3 == 1) {
                flags[i] = 1;
            }
        }
        Game.set("MahjongBot", "currentPlayer", (byte) 0);
        return create("FanHand", counts, hand, flags, selfDraw, (byte) melds, winTile, Game.current());
    }

    private static String fanText(int melds, int... tiles) throws ReflectiveOperationException {
        // The last listed tile is the winning tile, and the win is not self-drawn.
        return Game.get(fans(tiles[tiles.length - 1], false, melds, tiles), "text").toString();
    }

    @Test
    public void fanListsAndPaymentToZero() throws ReflectiveOperationException {
        int[] coins = (int[]) Game.get("MahjongCanvas", "coins");
        // Seats 2 and 3 each lose 10 * scoreSum, seat 1 loses only its 30 coins, and seat 0
        // collects all of it: with scoreSum 20, seat 0 ends at 100 + 30 + 400 = 530.
        System.arraycopy(new int[] { 100, 30, 10000, 10000 }, 0, coins, 0, 4);
        Object straight = fans(12, true, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 12);
        int total = Game.num(straight, "scoreSum");
        assertTrue(Game.get(straight, "text").toString().contains("\u6e05\u9f99\t16"));
        assertArrayEquals(new int[] { 100 + 30 + 2 * 10 * total, 0, 10000 - 10 * total, 10000 - 10 * total },
                (int[]) Game.get(straight, "points"));
        Object pairs = fans(30, false, 0, 0, 0, 2, 2, 4, 4, 10, 10, 12, 12, 20, 20, 30, 30);
        assertTrue(Game.get(pairs, "text").toString().contains("\u4e03\u5bf9\t24"));
        Object orphans = fans(33, false, 0, 0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33);
        assertTrue(Game.get(orphans, "text").toString().contains("\u5341\u4e09\u5e7a\t88"));
        System.arraycopy(new int[] { 1200, 10000, 10000, 10000 }, 0, coins, 0, 4);
    }

    @Test
    public void fansOfRunsAndEvenTriplets() throws ReflectiveOperationException {
        assertTrue(fanText(12, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 5, 5).contains("\u4e00\u8272\u56db\u540c\u987a\t48"));
        String doubleDragon = fanText(0, 9, 10, 11, 15, 16, 17, 18, 19, 20, 24, 25, 26, 4, 4);
        assertTrue(doubleDragon.contains("\u4e09\u8272\u53cc\u9f99\u4f1a\t16"));
        assertFalse(doubleDragon.contains("\u4e09\u8272\u4e09\u540c\u987a"));
        // The accepted hand has odd slots t % 9 (1, 3, 1, 3, pair 5), and the rejected one has
        // even slots (2, 4, 2, 2, pair 6).
        assertTrue(fanText(0, 1, 1, 1, 3, 3, 3, 10, 10, 10, 21, 21, 21, 5, 5).contains("\u5168\u53cc\u523b\t24"));
        assertFalse(fanText(0, 2, 2, 2, 4, 4, 4, 11, 11, 11, 20, 20, 20, 6, 6).contains("\u5168\u53cc\u523b"));
    }

    @Test
    public void richerOpponentLosesTheStage() {
        int[] coins = (int[]) Game.get("MahjongCanvas", "coins");
        // With seat 1 at zero and seat 2 above seat 0, checkRoundResult must return 13 and set
        // winState to 2 without changing level.
        System.arraycopy(new int[] { 1000, 0, 5000, 100 }, 0, coins, 0, 4);
        int level = Game.num("MahjongCanvas", "level");
        assertEquals(13, ((Number) Game.call(Game.current(), "checkRoundResult")).intValue());
        assertEquals(2, Game.num(Game.current(), "winState"));
        assertEquals(level, Game.num("MahjongCanvas", "level"));
        System.arraycopy(new int[] { 1200, 10000, 10000, 10000 }, 0, coins, 0, 4);
    }

    @Test
    public void everyWallHoldsEachTileFourTimesWithItsSubsetInFront() throws ReflectiveOperationException {
        Object generator = create("ByteSequenceGenerator");
        // For kinds -1 to 13, counting into 34 slots also fails on any tile outside 0-33.
        for (int kind = -1; kind < 14; kind++) {
            byte[] wall = (byte[]) Game.call(generator, "generate", (byte) kind);
            int[] kinds = new int[34];
            for (byte tile : wall) {
                kinds[tile]++;
            }
            for (int seen : kinds) {
                assertEquals(4, seen);
            }
        }
        // Kind 0 must put only tiles 27-30 in the first ten places.
        byte[] honours = (byte[]) Game.call(generator, "generate", (byte) 0);
        for (int i = 0; i < 10; i++) {
            assertTrue(honours[i] >= 27 && honours[i] <= 30);
        }
        byte[] orphans = (byte[]) Game.call(generator, "generate", (byte) 6);
        for (int i = 0; i < 12; i++) {
            assertTrue(orphans[i] >= 27 || orphans[i] % 9 == 0 || orphans[i] % 9 == 8);
        }
        // If both orders were equally likely, 40 tries that all moved tile 0 would have a chance
        // of 1 in 2^40.
        boolean stayed = false;
        for (int i = 0; i < 40 && !stayed; i++) {
            stayed = ((byte[]) Game.call("ByteSequenceGenerator", "shuffleRange", new byte[] { 0, 1 }, 0, 1))[0] == 0;
        }
        assertTrue("a shuffle may leave a tile in place", stayed);
    }

    @Test
    public void recordStoreKeepsIntsAndNeverSavedIsNull() {
        assertNull(Game.call("RecordStoreHelper", "loadIntArray", "neverSaved"));
        Game.call("RecordStoreHelper", "saveIntArray", "rulesTest", new int[] { 169, -5, 0 });
        assertArrayEquals(new int[] { 169, -5, 0 }, (int[]) Game.call("RecordStoreHelper", "loadIntArray", "rulesTest"));
        // The shorter second save leaves only the value 7, so a save replaces the whole record.
        Game.call("RecordStoreHelper", "saveIntArray", "rulesTest", new int[] { 7 });
        assertArrayEquals(new int[] { 7 }, (int[]) Game.call("RecordStoreHelper", "loadIntArray", "rulesTest"));
    }

    @Test
    public void stringTableReplacesMarkerFromManifest() throws ReflectiveOperationException {
        create("PropShop", bot, Game.current());
        Object table = Game.get(Game.get("PropShop", "smsScreen"), "info");
        assertTrue(Game.call(table, "getString", 0).toString().startsWith("\u8d2d\u4e70"));
        assertNull(Game.call(table, "getString", 1));
        assertNull(Game.call(table, "getString", -1));
        assertEquals("MJ0001", Game.get(table, "text"));
        assertTrue(Game.call(table, "getKey").toString().matches("[0-9]+"));
    }

    @Test
    public void whenEachPropMayBeUsed() throws ReflectiveOperationException {
        Object shop = create("PropShop", bot, Game.current());
        // Index 0 of ronFlags marks seat 0 ready, and handLen[0] = 3 gives one meld. Prop 0 must
        // work only when ready, prop 1 only when not ready without melds, prop 4 never when ready,
        // and props 2 and 3 always.
        boolean[] ready = (boolean[]) Game.get(bot, "ronFlags");
        byte[] melds = (byte[]) Game.get(bot, "handLen");
        boolean[][] expected = {
            // not ready, no melds / ready / not ready, a meld
            { false, true, true, true, true }, { true, false, true, true, false }, { false, false, true, true, true } };
        boolean[][] states = { { false }, { true }, { false } };
        for (int c = 0; c < 3; c++) {
            ready[0] = states[c][0];
            melds[0] = (byte) (c == 2 ? 3 : 0);
            for (int prop = 0; prop < 5; prop++) {
                assertEquals("prop " + prop + " case " + c, expected[c][prop], Game.call(shop, "canUse", (byte) prop));
            }
        }
        ready[0] = false;
        melds[0] = 0;
    }
}
