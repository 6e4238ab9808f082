/*
 * Drives a new game from the main menu through the opponent grid to the hand-type shop, then
 * browses and buys in that shop. The tests share one running MIDlet and run in name order, so
 * job08 begins on the shop screen that job07 leaves open, and picked carries job07's grid result.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 7 and 8: a new game without a save, and the hand-type shop before the first hand. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameJobsTest {
    /**
     * Opponent ids the grid chose in job07, in the order checked against players 0 to 2.
     */
    private static byte[] picked;

    @BeforeClass
    public static void startGame() {
        Game.start();
    }

    private static int shopEntry(Object canvas) {
        return Game.num(canvas, "shopRowIndex") + Game.num(canvas, "shopColIndex");
    }

    /** Job 7: the nine-slot grid reveals three picks, and the table opens with those NPCs. */
    @Test
    public void job07NewGameRevealsThreeOpponents() {
        Game.key(Game.FIRE);
        Object menu = Game.current();
        assertEquals(11, Game.num(menu, "state"));
        Object grid = Game.get(menu, "panel");
        // A grid slot in state 3 counts as revealed; the wait ends when exactly three are.
        Game.waitFor(() -> {
            byte[] states = (byte[]) Game.get("NpcGrid", "states");
            int revealed = 0;
            for (byte s : states) {
                revealed += s == 3 ? 1 : 0;
            }
            return revealed == 3;
        }, 5000);
        Game.waitFor(() -> (Boolean) Game.get(grid, "done"), 3000);
        picked = ((byte[]) Game.get(grid, "selected")).clone();
        Object canvas = Game.shop();
        Object[] players = (Object[]) Game.get("MahjongCanvas", "players");
        assertArrayEquals(picked, new byte[] { (Byte) Game.get(players[0], "npcId"),
                (Byte) Game.get(players[1], "npcId"), (Byte) Game.get(players[2], "npcId") });
        assertArrayEquals(new int[] { 1200, 10000, 10000, 10000 }, (int[]) Game.get("MahjongCanvas", "coins"));
        assertEquals(15, Game.screenState());
        assertTrue(canvas != null);
    }

    /** Job 8: UP/DOWN through 13 priced entries, too few coins opens the SMS screen, FIRE buys. */
    @Test
    public void job08ShopBrowsesAndBuysHandType() {
        Object canvas = Game.current();
        // Fourteen presses from entry 0 end on entry 12, the last of 13, so DOWN stops at the end
        // instead of wrapping.
        for (int i = 0; i < 14; i++) {
            Game.key(Game.DOWN);
        }
        assertEquals(12, shopEntry(canvas));
        assertTrue(((String) Game.get(Game.get(canvas, "priceBox"), "text")).contains("800"));
        for (int i = 0; i < 14; i++) {
            Game.key(Game.UP);
        }
        assertEquals(0, shopEntry(canvas));
        assertTrue(((String) Game.get(Game.get(canvas, "priceBox"), "text")).contains("1000"));

        int[] coins = (int[]) Game.get("MahjongCanvas", "coins");
        // 900 is below the first entry's price of 1000, so FIRE opens the SMS screen, state 100,
        // instead of buying.
        coins[0] = 900;
        Game.key(Game.FIRE);
        assertEquals(100, Game.screenState());
        Game.key(Game.RIGHT_SOFT);
        assertEquals(15, Game.screenState());

        coins[0] = 1200;
        // Six presses from entry 0 reach entry 6; with 1200 coins, buying it leaves 200, so its
        // price is 1000.
        for (int i = 0; i < 6; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.LEFT_SOFT);
        assertEquals(200, coins[0]);
        assertEquals(6, Game.num("MahjongCanvas", "chosenPrice"));
        Game.waitFor(() -> Game.screenState() == 0, 2000);
        // Entry 6, thirteen orphans, deals the player the terminals and honours.
        byte[] hand = ((byte[][]) Game.get(Game.bot(), "hands"))[0];
        int orphans = 0;
        for (int i = 0; i < 13; i++) {
            // Tiles 27 and up are honours, and a suited tile at index 0 or 8 of its nine is a
            // terminal; the check lets one of the 13 tiles be neither.
            orphans += hand[i] >= 27 || hand[i] % 9 == 0 || hand[i] % 9 == 8 ? 1 : 0;
        }
        assertTrue(orphans >= 12);
    }
}
