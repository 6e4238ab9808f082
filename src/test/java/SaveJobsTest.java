/*
 * Tests saving and resuming through the in-game menu. NAME_ASCENDING makes job16 run before job17,
 * and the static opponents array carries the npcId values job16 saw into job17. job16 sets known
 * coins, counts and level, then saves through the second menu item. job17 overwrites those values
 * and the dealer, resumes, and expects the saved values back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 16 and 17: the in-game menu, save and exit, and resuming from the save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveJobsTest {
    private static byte[] opponents;

    @BeforeClass
    public static void startHand() {
        Game.table();
        Game.key(Game.RIGHT_SOFT);
    }

    /**
     * The npcId values are read from the first three players entries, in order.
     */
    private static byte[] opponents() {
        Object[] players = (Object[]) Game.get("MahjongCanvas", "players");
        return new byte[] { (Byte) Game.get(players[0], "npcId"), (Byte) Game.get(players[1], "npcId"),
                (Byte) Game.get(players[2], "npcId") };
    }

    /** Job 16: sound, back to the game, then save and exit to the main menu. */
    @Test
    public void job16InGameMenuSavesAndExits() {
        Game.playerTurn();
        Object canvas = Game.current();
        Game.key(Game.RIGHT_SOFT);
        assertEquals(10, Game.screenState());
        // Keys are sent only once menuY has settled at (320 - 117) / 2 = 101.
        Game.waitFor(() -> Game.num(canvas, "menuY") == (320 - 117) / 2, 3000);
        boolean sound = (Boolean) Game.get("ItemBar", "soundOn");
        Game.key(Game.FIRE);
        // The first menu item toggles soundOn, and UP then FIRE goes back to screen state 0.
        Game.waitFor(() -> (Boolean) Game.get("ItemBar", "soundOn") != sound, 1000);
        Game.key(Game.UP, Game.FIRE);
        Game.waitFor(() -> Game.screenState() == 0, 1000);

        Game.playerTurn();
        int[] coins = (int[]) Game.get("MahjongCanvas", "coins");
        System.arraycopy(new int[] { 1500, 9000, 8000, 7000 }, 0, coins, 0, 4);
        Game.set("PropShop", "counts", new byte[] { 1, 2, 3, 4, 5 });
        Game.set("MahjongCanvas", "level", (byte) 3);
        opponents = opponents();
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.num(canvas, "menuY") == (320 - 117) / 2, 3000);
        Game.key(Game.DOWN, Game.FIRE);
        Game.waitFor(() -> Game.current().getClass().getName().equals("MenuCanvas"), 2000);
        // Leaving the menu must have written an npcInfo record.
        assertNotNull(Game.call("RecordStoreHelper", "loadIntArray", "npcInfo"));
    }

    /** Job 17: menu item 0 with a save restores the opponents, coins, props, dealer and level. */
    @Test
    public void job17ResumeRestoresSave() {
        int dealer = Game.num("MahjongBot", "dealer");
        Game.set("PropShop", "counts", new byte[5]);
        Game.set("MahjongCanvas", "level", (byte) 0);
        // The dealer is moved one seat on, modulo 4, so getting the old value back shows it came
        // from the save.
        Game.set("MahjongBot", "dealer", (byte) ((dealer + 1) % 4));
        Game.start();
        Game.key(Game.FIRE);
        Game.shop();
        assertArrayEquals(opponents, opponents());
        assertArrayEquals(new int[] { 1500, 9000, 8000, 7000 }, (int[]) Game.get("MahjongCanvas", "coins"));
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, (byte[]) Game.get("PropShop", "counts"));
        assertEquals(3, Game.num("MahjongCanvas", "level"));
        assertEquals(dealer, Game.num("MahjongBot", "dealer"));
    }
}
