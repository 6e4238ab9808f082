import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 18 and 20 to 24: the prop shop, props 1 to 4 and the SMS purchase. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PropJobsTest {
    @BeforeClass
    public static void startHand() {
        Game.table();
        Game.key(Game.RIGHT_SOFT);
    }

    private static byte[] counts() {
        return (byte[]) Game.get("PropShop", "counts");
    }

    private static int[] coins() {
        return (int[]) Game.get("MahjongCanvas", "coins");
    }

    /** Opens the prop shop on the player's turn and moves to a prop with RIGHT. */
    static Object openShop(int prop) {
        Game.playerTurn();
        Game.key(Game.LEFT_SOFT);
        assertEquals(6, Game.screenState());
        Object shop = Game.get(Game.current(), "menu");
        Game.waitFor(() -> (Boolean) Game.get(shop, "ready"), 3000);
        for (int i = 0; i < prop; i++) {
            Game.key(Game.RIGHT);
        }
        return shop;
    }

    /** Uses the prop under the cursor, which the player holds one of. */
    private static void use(Object shop) {
        Game.key(Game.FIRE);
        assertEquals(2, Game.num(shop, "state"));
        Game.key(Game.FIRE);
    }

    /** Job 18: LEFT/RIGHT through five props; buying costs 200; too few coins opens SMS; right leaves. */
    @Test
    public void job18PropShopBuysAndLeaves() {
        Object shop = openShop(0);
        Game.key(Game.LEFT);
        assertEquals(4, Game.num(shop, "selected"));
        Game.key(Game.RIGHT, Game.RIGHT);
        assertEquals(1, Game.num(shop, "selected"));
        coins()[0] = 1000;
        counts()[1] = 0;
        Game.key(Game.FIRE);
        assertEquals(1, Game.num(shop, "state"));
        Game.waitFor(() -> Game.get(shop, "popupPanel") != null, 1000);
        Game.key(Game.FIRE);
        assertEquals(800, coins()[0]);
        assertEquals(1, counts()[1]);
        coins()[0] = 150;
        Game.key(Game.FIRE);
        assertEquals(100, Game.num(shop, "state"));
        assertEquals(1, counts()[1]);
        Game.key(Game.RIGHT_SOFT);
        assertEquals(1, Game.num(shop, "state"));
        Game.key(Game.RIGHT_SOFT, Game.RIGHT_SOFT);
        assertEquals(0, Game.screenState());
        coins()[0] = 1200;
    }

    /** Job 20: with no melds and not ready, prop 1 deals the hand anew from the wall. */
    @Test
    public void job20RedealFromWall() {
        Object shop = openShop(1);
        Object bot = Game.bot();
        counts()[1] = 1;
        byte[] wall = (byte[]) Game.get(bot, "wall");
        int end = Game.num(bot, "wallEnd");
        byte[] tail = Arrays.copyOfRange(wall, end - 13, end + 1);
        use(shop);
        assertEquals(8, Game.screenState());
        Game.waitFor(() -> Game.screenState() == 0, 3000);
        byte[] hand = ((byte[][]) Game.get(bot, "hands"))[0].clone();
        Arrays.sort(tail);
        Arrays.sort(hand);
        assertArrayEquals(tail, hand);
        assertEquals(0, counts()[1]);
    }

    /** Job 21: the picked opponent falls into a coma for three draws, and a bubble says so. */
    @Test
    public void job21ComaForThreeDraws() {
        Object shop = openShop(2);
        counts()[2] = 1;
        use(shop);
        assertEquals(3, Game.num(shop, "state"));
        Game.key(Game.LEFT, Game.FIRE);
        Object opposite = ((Object[]) Game.get("MahjongCanvas", "players"))[1];
        assertEquals(3, Game.num(opposite, "muted"));
        assertTrue(Game.get(Game.get(shop, "overlay"), "text").toString().contains("3"));
        Game.key(Game.FIRE);
        assertEquals(0, Game.screenState());
        Game.waitFor(() -> {
            Game.goOn();
            if (Game.screenState() == 0 && Game.phase() == 0 && Game.num("MahjongBot", "currentPlayer") == 0) {
                Game.key(Game.FIRE);
            }
            return Game.num(opposite, "muted") == 2;
        }, 20000);
    }

    /** Job 22: the picked opponent shows his hand face up. */
    @Test
    public void job22OpponentHandFaceUp() {
        Object shop = openShop(3);
        counts()[3] = 1;
        use(shop);
        assertEquals(4, Game.num(shop, "state"));
        Game.key(Game.LEFT, Game.LEFT, Game.FIRE);
        assertEquals(0, Game.screenState());
        assertTrue(((boolean[]) Game.get(Game.bot(), "revealed"))[3]);
    }

    /** Job 23: DOWN marks tiles, FIRE swaps them with the wall; the right soft key gives the prop back. */
    @Test
    public void job23ExchangeTiles() {
        Object shop = openShop(4);
        Object bot = Game.bot();
        counts()[4] = 1;
        byte[] hand = ((byte[][]) Game.get(bot, "hands"))[0];
        byte[] wall = (byte[]) Game.get(bot, "wall");
        int[] before = tally(hand, wall, Game.num(bot, "wallPos"));
        use(shop);
        assertEquals(9, Game.screenState());
        Game.key(Game.DOWN, Game.LEFT, Game.DOWN, Game.FIRE);
        Game.waitFor(() -> Game.screenState() == 0, 3000);
        assertEquals(0, counts()[4]);
        assertArrayEquals(before, tally(hand, wall, Game.num(bot, "wallPos")));

        shop = openShop(4);
        counts()[4] = 1;
        use(shop);
        assertEquals(9, Game.screenState());
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor(() -> Game.screenState() == 0, 3000);
        assertEquals(1, counts()[4]);
    }

    private static int[] tally(byte[] hand, byte[] wall, int from) {
        int[] kinds = new int[34];
        for (byte tile : hand) {
            kinds[tile]++;
        }
        for (int i = from; i < wall.length; i++) {
            kinds[wall[i]]++;
        }
        return kinds;
    }

    /** Job 24: the prompt counts the message, billing answers unpaid; two paid messages add 2000. */
    @Test
    public void job24SmsPurchase() {
        Object shop = openShop(0);
        counts()[0] = 0;
        coins()[0] = 100;
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.get(shop, "popupPanel") != null, 1000);
        Game.key(Game.FIRE);
        assertEquals(100, Game.num(shop, "state"));
        Object sms = Game.get("PropShop", "smsScreen");
        Object box = Game.get(sms, "textBox");
        assertTrue(Game.get(box, "text").toString().endsWith("1\u6761"));
        Game.key(Game.LEFT_SOFT);
        Game.waitFor(() -> Game.num(sms, "state") == 102, 3000);
        assertTrue(Game.get(box, "text").toString().startsWith("\u53d1\u9001\u5931\u8d25"));
        assertEquals(100, coins()[0]);
        Game.key(Game.RIGHT_SOFT);
        assertEquals(1, Game.num(shop, "state"));

        // Paid answers can only come from the test: the billing stand-in never pays.
        Game.call(sms, "onSmsResult", true);
        assertTrue(Game.get(box, "text").toString().endsWith("2\u6761"));
        Game.call(sms, "onSmsResult", true);
        assertEquals(2100, coins()[0]);
        assertEquals(0, Game.num(sms, "pageIndex"));
    }
}
