import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 9, 10, 11, 25 and the sound of job 2, in one hand begun by skipping the shop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {
    @BeforeClass
    public static void startHand() {
        Game.table();
        Game.key(Game.RIGHT_SOFT);
        assertEquals(-1, Game.num("MahjongCanvas", "chosenPrice"));
        assertEquals(1200, ((int[]) Game.get("MahjongCanvas", "coins"))[0]);
    }

    /** Job 9: pick with LEFT/RIGHT, discard with FIRE, the seats play; the claim bar and a kan choice. */
    @Test
    public void job09PlayerDiscardsAndClaimsKan() {
        Game.playerTurn();
        Object bot = Game.bot();
        Game.key(Game.LEFT);
        assertEquals(12, Game.num(bot, "cursorPos"));
        Game.key(Game.RIGHT);
        assertEquals(13, Game.num(bot, "cursorPos"));
        int mine = Game.discards(0);
        int theirs = Game.discards(1) + Game.discards(2) + Game.discards(3);
        Game.key(Game.FIRE);
        assertEquals(mine + 1, Game.discards(0));
        // A seat may also win before any of them discards.
        Game.waitFor(() -> Game.discards(1) + Game.discards(2) + Game.discards(3) > theirs || Game.phase() == 10, 10000);

        Game.playerTurn();
        Game.setHand(0, 0, 0, 0, 0, 9, 9, 9, 9, 18, 19, 20, 27, 27, 30);
        Game.set(bot, "phase", (byte) 12);
        Game.waitFor(() -> Game.phase() == 4 && Game.screenState() == 0, 5000);
        byte[][] moves = (byte[][]) Game.get(bot, "moves");
        assertEquals(2, moves[2][0]);
        assertEquals(-1, moves[0][0]);
        assertEquals(2, Game.num(bot, "cursor"));
        Game.key(Game.RIGHT);
        assertEquals(5, Game.num(bot, "cursor"));
        Game.key(Game.LEFT);
        assertEquals(2, Game.num(bot, "cursor"));
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.phase() == 11, 2000);
        Game.key(Game.RIGHT, Game.FIRE);
        Game.waitFor(() -> ((byte[]) Game.get(bot, "handLen"))[0] == 3, 3000);
        assertEquals(9, ((byte[][]) Game.get(bot, "hands"))[0][1]);

        // A kan passed on his own turn leaves nothing behind for a kan on seat 1's discard.
        Game.playerTurn();
        Game.setHand(0, 0, 0, 0, 0, 9, 9, 9, 18, 19, 20, 27, 27, 30, 31);
        Game.set(bot, "phase", (byte) 12);
        Game.waitFor(() -> Game.phase() == 4 && Game.screenState() == 0, 5000);
        Game.key(Game.RIGHT, Game.FIRE);
        Game.waitFor(() -> Game.phase() == 0, 2000);
        // The discard is a tile that no other seat holds, so none of them can claim it first.
        byte[][][] counts = (byte[][][]) Game.get(bot, "tileCounts");
        int free = 0;
        while (counts[1][free / 9][free % 9] + counts[2][free / 9][free % 9] + counts[3][free / 9][free % 9] != 0) {
            free++;
        }
        Game.setHand(0, free, free, free, 27, 27, 28, 28, 29, 30, 31, 32, 33, 33);
        Game.set("MahjongBot", "currentTile", free);
        Game.set("MahjongBot", "currentPlayer", (byte) 1);
        Game.set(bot, "phase", (byte) 3);
        Game.waitFor(() -> Game.phase() == 4 && Game.screenState() == 0, 5000);
        Game.key(Game.RIGHT);
        assertEquals(2, Game.num(bot, "cursor"));
        Game.key(Game.FIRE);
        Game.waitFor(() -> ((byte[]) Game.get(bot, "handLen"))[0] == 3, 3000);
        assertEquals(free, ((byte[][]) Game.get(bot, "hands"))[0][1]);
    }

    /** Job 10: with the hint shown key 0 declares; the player's draws then go out by themselves. */
    @Test
    public void job10ReadyDiscardsDrawsByItself() {
        Game.declareReady();
        assertTrue(((boolean[]) Game.get(Game.bot(), "declared"))[0]);
        int mine = Game.discards(0);
        Game.key(Game.FIRE);
        assertEquals(mine + 1, Game.discards(0));
        Game.waitFor(() -> Game.discards(0) == mine + 2 || Game.phase() == 10 || Game.screenState() == 11, 20000);
    }

    /** Job 11: # shows all discards, * the opponents' melds; the same key returns. */
    @Test
    public void job11ViewsOpenAndClose() {
        Game.playerTurn();
        Game.key('#');
        assertEquals(2, Game.screenState());
        Game.key('#');
        assertEquals(0, Game.screenState());
        Game.key('*');
        assertEquals(16, Game.screenState());
        Game.key('*');
        assertEquals(0, Game.screenState());
    }

    /** Job 2: the discard sound plays only while sound is on. */
    @Test
    public void job02DiscardSoundOnlyWhileOn() {
        assertTrue(soundTried(true));
        assertFalse(soundTried(false));
        Game.set("ItemBar", "soundOn", true);
    }

    private static boolean soundTried(boolean on) {
        Game.playerTurn();
        Game.set("ItemBar", "soundOn", on);
        Object sound = Game.get(Game.current(), "sound");
        Game.set(sound, "player", null);
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            Game.key(Game.FIRE);
            Game.sleep(800);
        } finally {
            System.setOut(out);
        }
        // This machine has no audio line: a sound that is tried fails with a message.
        return Game.get(sound, "player") != null || seen.toString().contains("line");
    }

    /** Job 25: idle animations; after about 3 s of idling an NPC hurries the player, but not one in a coma. */
    @Test
    public void job25IdleNpcHurriesPlayer() {
        Game.playerTurn();
        Object[] players = (Object[]) Game.get("MahjongCanvas", "players");
        Game.waitFor(() -> Game.num(players[0], "state") == 5 || Game.num(players[1], "state") == 5
                || Game.num(players[2], "state") == 5, 15000);
        Game.waitFor(() -> hurrying(players) != null && Game.get(hurrying(players), "dialog") != null, 8000);
        for (Object npc : players) {
            Game.set(npc, "muted", (byte) 3);
        }
        Game.waitFor(() -> hurrying(players) == null, 5000);
        Game.waitFor(() -> hurrying(players) != null, 8000);
        Game.sleep(200);
        assertNull(Game.get(hurrying(players), "dialog"));
        for (Object npc : players) {
            Game.set(npc, "muted", (byte) 0);
        }
    }

    private static Object hurrying(Object[] players) {
        for (Object npc : players) {
            if (Game.num(npc, "state") == 2) {
                return npc;
            }
        }
        return null;
    }
}
