import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 12 to 15: a win and its scoring, a drawn hand, stages won and lost. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HandEndJobsTest {
    @BeforeClass
    public static void startHand() {
        Game.table();
        Game.key(Game.RIGHT_SOFT);
    }

    private static int[] coins() {
        return (int[]) Game.get("MahjongCanvas", "coins");
    }

    private static Set<Byte> opponents() {
        Set<Byte> ids = new HashSet<>();
        for (Object npc : (Object[]) Game.get("MahjongCanvas", "players")) {
            ids.add((Byte) Game.get(npc, "npcId"));
        }
        return ids;
    }

    /** Job 12: the banner, the NPCs' reactions, the fan list; the payers' coins step down. */
    @Test
    public void job12WinShowsFansAndPays() {
        int[] before = coins().clone();
        Set<Integer> states = new HashSet<>();
        Game.playerWins(states);
        assertTrue(states.contains(3) && states.contains(5));
        Object fans = Game.get(Game.current(), "dialog");
        int total = Game.num(fans, "scoreSum");
        assertTrue(Game.get(fans, "text").toString().contains("\u6e05\u9f99\t16"));
        assertEquals(String.valueOf(total), Game.get(fans, "scoreText"));
        Game.waitFor(() -> coins()[1] < before[1] && coins()[0] > before[0], 3000);
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.screenState() == 15, 5000);
        for (int seat = 1; seat < 4; seat++) {
            assertEquals(before[seat] - total * 10, coins()[seat]);
        }
        assertEquals(before[0] + 3 * total * 10, coins()[0]);
    }

    /** Job 13: the wall runs out, the banner, then the next hand without the shop. */
    @Test
    public void job13DrawnHandGoesOnWithoutShop() {
        Game.key(Game.RIGHT_SOFT);
        Game.playerTurn();
        Object bot = Game.bot();
        // The opponents, in a coma, cannot win before the wall runs out.
        for (Object npc : (Object[]) Game.get("MahjongCanvas", "players")) {
            Game.set(npc, "muted", (byte) 5);
        }
        Game.set(bot, "wallPos", (short) (((byte[]) Game.get(bot, "wall")).length - 16));
        Game.key(Game.FIRE);
        Set<Integer> states = new HashSet<>();
        Game.waitFor(() -> {
            states.add(Game.screenState());
            Game.goOn();
            return Game.phase() == 13;
        }, 30000);
        assertTrue(states.contains(13));
        assertFalse(states.contains(15));
        assertEquals(0, Game.num(Game.current(), "winState"));
    }

    /** Job 14: a beaten opponent saves, the grid draws three more, level rises; then the ending. */
    @Test
    public void job14StagesWonThenEnding() {
        Set<Byte> beaten = opponents();
        int[] coins = coins();
        System.arraycopy(new int[] { 20000, 5, 100, 100 }, 0, coins, 0, 4);
        Game.playerWins(new HashSet<>());
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.current().getClass().getName().equals("MenuCanvas"), 10000);
        byte[] grid = (byte[]) Game.get("NpcGrid", "states");
        for (byte id : beaten) {
            assertEquals(1, grid[id]);
        }
        Game.shop();
        assertEquals(3, Game.num("MahjongCanvas", "level"));
        for (byte id : opponents()) {
            assertFalse(beaten.contains(id));
        }
        assertTrue(coins()[0] > 20000);

        Game.key(Game.RIGHT_SOFT);
        Game.set("MahjongCanvas", "level", (byte) 6);
        System.arraycopy(new int[] { 20000, 5, 100, 100 }, 0, coins(), 0, 4);
        Game.playerWins(new HashSet<>());
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.screenState() == 14 && Game.get(Game.current(), "endingBox") != null, 5000);
        Game.key(Game.DOWN);
        Game.waitFor(() -> Game.current().getClass().getName().equals("MenuCanvas"), 3000);
        assertNull(Game.call("RecordStoreHelper", "loadIntArray", "npcInfo"));
    }

    /** Job 15: the player out of coins (SMS alert first), the banner, the saves deleted, the menu. */
    @Test
    public void job15StageLostWhenBroke() {
        Game.table();
        Game.key(Game.RIGHT_SOFT);
        Game.playerTurn();
        // Seat 1 plays sets and a pair, and waits on the tile that the player is about to discard.
        ((byte[]) Game.get(Game.bot(), "playerKind"))[1] = 0;
        Game.setHand(1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        byte[] hand = ((byte[][]) Game.get(Game.bot(), "hands"))[0];
        hand[13] = 12;
        ((byte[][][]) Game.get(Game.bot(), "tileCounts"))[0][1][3]++;
        coins()[0] = 5;
        Game.call("RecordStoreHelper", "saveIntArray", "npcInfo", new int[14]);
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.screenState() == 11, 15000);
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.screenState() == 101, 5000);
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.current().getClass().getName().equals("MenuCanvas"), 10000);
        assertEquals(0, coins()[0]);
        assertNull(Game.call("RecordStoreHelper", "loadIntArray", "npcInfo"));
    }
}
