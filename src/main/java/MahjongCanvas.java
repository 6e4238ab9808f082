/*
 * Runs a four-seat mahjong table on a full-screen canvas: a thread ticks a state machine about
 * every 33 ms, while paint and keyPressed switch on the same static screenState. The key thread
 * and the loop share static board, players, coins, level and screenState, plus flags like
 * actionPending that keys set and the loop consumes. Both constructors load images, derive the zi
 * layout, and start in shop state 15, which creates board before play state 0. A hand moves
 * through flips, result banner or win dialog and settlement in states 12 and 13, then returns to
 * the shop or leaves through the midlet.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements Runnable so each constructor can hand this canvas to gameThread. run() is the game
 * loop, and it returns once finished is set or the in-game menu reports -1.
 */
public final class MahjongCanvas extends Canvas implements Runnable {

    /**
     * Owner midlet. exitGame, updateMainMenu and finishRound call exitToMenu on it, and
     * finishRound calls showGame after a cleared stage.
     */
    public Midlet midlet;
    /**
     * 主游戏逻辑引擎，负责牌局的实际逻辑运行。
     */
    public static MahjongBot board;
    /**
     * 当前进行的场次对局。
     */
    public static byte level;
    /**
     * 和牌番型提示窗口。
     */
    private FanHand dialog;
    /**
     * 麻将的背景图片。
     */
    public Image background;
    /**
     * 牌桌上打开的牌的背景图片。
     */
    public static Image blockImage;
    /**
     * 状态栏中的选项图标。
     */
    private Image hpBarImage;
    /**
     * 状态栏的边框图片。
     */
    private Image frameImage;
    /**
     * 炸弹图片。
     */
    private Image bombImage;
    /**
     * 结果横幅的图片。
     */
    private Image hpBarBigImage;
    /**
     * 当前出牌的高亮框图片。
     */
    public static Image mahBlockImage;
    /**
     * 听牌提示的图片。
     */
    public Image tingHintImage;
    /**
     * 打牌时的手的图片。
     */
    private Image handImage;
    /**
     * Sheet for the corner markers. A tile row is picked with ySrc = ziTileHeight * row, and rows
     * 0, 1 and 3 are drawn here. The strip below the four rows is the backing panel: it is drawn
     * plain at the bottom left in phase 0 and rotated 180 degrees at the bottom right.
     */
    private Image ziImage;
    /**
     * Width of one zi row, which is the whole image width. Set by loadLayout.
     */
    private byte ziTileWidth;
    /**
     * Height of one of the four zi rows once the bottom strip is removed. Multiplying it by 4
     * gives the top of the strip.
     */
    private byte ziTileHeight;
    /**
     * Result banner sheet, with one row of slideHeight px for each winState. It is loaded on
     * demand in state 12 or after the 101 alert, painted only in state 13 and only while non-null,
     * and dropped when finishRound returns 0.
     */
    private Image lJsImage;
    /**
     * Height of one banner row in lJsImage. slideY is reset to minus this value, so the banner
     * starts fully above the screen.
     */
    private byte slideHeight;
    /**
     * Outcome chosen by checkRoundResult: 0 after a drawn hand, 1 when the stage is cleared, 2
     * when the player loses. It selects the banner row in paint and the branch finishRound takes
     * once the banner settles.
     */
    private byte winState;
    /**
     * Top of the result banner. finishRound moves it down 8 px per tick until it reaches half the
     * screen height.
     */
    private short slideY;
    /**
     * In-game menu sheet. It is loaded when the right soft key opens state 10 and released when
     * updateMainMenu returns 0.
     */
    private Image menuImage;
    /**
     * Top of the sliding info panel. Starting at screenHeight places it just below the visible
     * area. animatePanel raises it in state 1, and resetPanelY puts it back down.
     */
    private static short panelY;
    /**
     * 游戏线程是否应结束。
     */
    public boolean finished;
    public Thread gameThread;
    /*
     * 三个NPC对手
     */
    public static RandomDialogNpc[] players;
    /*
     * 当前四个角色的持有金钱
     */
    public static int[] coins;
    /**
     * Coin digits fill the top 16 px, cut out by drawNumber through getDigitRect. The part below y
     * 16 is the 71 px wide frame that paintCoins draws behind each balance.
     */
    public Image numberImage;
    /**
     * Prop menu for state 6. openMenu creates it once and then reuses it. keyPressed drops it when
     * the menu moves screenState to 0, 7, 8 or 9, and run drops it after the menu asks to exit.
     */
    private PropShop menu;
    /**
     * Sound player. playSound forwards every code except 8 and 18 to its apply method.
     */
    public ItemBar sound;
    /**
     * 36 tiles cut from a 9-column sheet in 13x15 cells. They serve the player's hand, every
     * seat's discards and the meld overview, so any tile index drawn with them must be 0 to 35.
     */
    public Image[] handTiles;
    /**
     * 36 tiles in 15x8 cells. paintRightPlayer draws seat 1's tiles from this array.
     */
    public Image[] leftTiles;
    /**
     * 对家（上方）的牌面图片。
     */
    public Image[] rightTiles;
    /**
     * 36 tiles in 15x8 cells, which paintLeftPlayer draws mirrored for seat 3.
     */
    public Image[] bottomTiles;
    /**
     * Width and height of the zi bottom strip, read from RecordStoreHelper before the tile height
     * is derived from the image.
     */
    private byte ziCropWidth;
    private byte ziCropHeight;
    /**
     * 炸弹（或胡牌时）的横坐标。
     */
    private short introX = 104;
    /**
     * 炸弹（或胡牌时）的纵坐标。
     */
    private short introY = 164;
    /**
     * Which 160 px frame of bombImage is shown. moveIntro toggles it between 0 and 1 on each tick
     * while introActive holds.
     */
    private byte introBlink = 0;
    /**
     * Counts blink ticks. At 10 the blinking stops and the count returns to 0, ready for the next
     * banner.
     */
    public byte introCounter;
    /**
     * True while the bomb blinks over the banner. resetIntro sets it and moveIntro clears it,
     * after which the banner slides toward the current player's side.
     */
    public boolean introActive = true;
    /**
     * Top-left corner of the 108x117 in-game menu. initPositions centres it horizontally and parks
     * it at -117, fully above the screen.
     */
    private short menuX;
    private short menuY;
    /**
     * Highlighted menu row, 0 to 2. handleMenuKey wraps it at both ends.
     */
    private byte menuSelection;
    /**
     * Set on the key thread by a confirmed menu choice or by a shop purchase or skip. run consumes
     * and clears it, either in state 15 or inside updateMainMenu.
     */
    private boolean actionPending;
    /**
     * 滑动出现的状态栏的横坐标。
     */
    public static short panelX;
    /**
     * Shows the pointing hand beside the player's hand. run turns it on in phase 12 on the
     * player's turn, and fadeArrow turns it off.
     */
    private boolean arrowVisible;
    /**
     * Vertical shift of the pointer's tip. fadeArrow lowers it by 2 every third tick, starting
     * from -2. Once it passes -18, the pointer is hidden and the shift returns to -2.
     */
    private byte arrowOffset = -2;
    /**
     * Starts at 15, the shop, where board is created.
     */
    public static byte screenState = 15;
    /**
     * Tick count of the discard flip in state 4. At 8 the tile shows as played, and at 14 the
     * animation ends.
     */
    public byte flipCount;
    /**
     * Counts loop passes while autoPlay is set. At 100, one random opponent is given state 2 and
     * autoPlay ends.
     */
    public static byte waitCounter;
    public static boolean autoPlay;
    /**
     * Work for state 8. run ticks it until ArrangeTask.done is set, then clears both and returns
     * to state 0.
     */
    public ArrangeTask arrangeTask;
    /**
     * Work for state 9. run ticks it like arrangeTask until its done flag is set, and paint draws
     * it in place of the player's hand.
     */
    public BoardCursor boardCursor;
    /**
     * Shop line showing the player's coins. initMenu builds it, and it is refreshed when the state
     * 100 alert closes.
     */
    private DialogText resultBox;
    /**
     * Set from DialogText.font by initMenu. paint applies it, and measureText and the shop layout
     * use its metrics.
     */
    public Font font;
    public byte fontHeight;
    private DialogText menuBox;
    /**
     * Highlighted row among the four visible shop lines, 0 to 3. Adding shopColIndex gives the
     * item index, 0 to 12, that priceOf and chosenPrice use.
     */
    private byte shopRowIndex;
    private DialogText priceBox;
    /**
     * First shop line shown, 0 to 9. It is passed to menuBox.drawLine as the scroll offset.
     */
    private byte shopColIndex;
    private String buyLabel;
    private String continueLabel;
    private short lastPrice;
    /**
     * Shop item bought for this hand (0 to 12), or -1 when the player skipped. It is passed to the
     * MahjongBot constructor when board is created.
     */
    public static byte chosenPrice;
    /**
     * Ending message, built on the first tick of state 14.
     */
    private DialogText endingBox;
    /**
     * Counts the banner's slide steps after the blinking ends. resetIntro clears it.
     */
    public byte drawCounter;
    /**
     * Shared tick divider. fadeArrow and finishRound each act on every third tick, and flipTile
     * sets it to zero on every tick.
     */
    public byte turnCounter;

    /**
     * 使用给定的NPC编号开始新对局。
     */
    public MahjongCanvas(Midlet midlet, byte[] npcIds) {
        System.out.println("public Mah_canvas(Midlet midlet,byte npc_Name_Array[]) {");
        setFullScreenMode(true);
        this.midlet = midlet;
        // loadLayout reads ziImage, so the images must be loaded first.
        loadImages();
        loadLayout();
        slideHeight = RecordStoreHelper.getSlideHeight();
        slideY = (short) -slideHeight;
        // Centres the info frame horizontally. It slides up from panelY later.
        panelX = (short) ((RecordStoreHelper.screenWidth - frameImage.getWidth()) / 2);
        panelY = RecordStoreHelper.screenHeight;
        players = createPlayers(npcIds);
        // Opponents start with 10000 coins each and the player with 1200.
        coins = defaultCoins(coins);
        // Index 3 of the saved record is the player's balance, as written by saveInfo. A missing
        // record or a zero balance keeps the 1200 default.
        int[] info = RecordStoreHelper.loadIntArray("npcInfo");
        if (info != null && info[3] != 0) {
            coins[0] = info[3];
        }
        initPositions();
        // board is still null here. The game starts in state 15, where the shop creates it
        // before the table is painted.
        screenState = 15;
        sound = new ItemBar();
        // The thread starts last because run reads screenState, players and the images on its very
        // first pass.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * 从存档 "npcInfo" 恢复对局。
     */
    public MahjongCanvas(Midlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        loadImages();
        loadLayout();
        slideHeight = RecordStoreHelper.getSlideHeight();
        slideY = (short) -slideHeight;
        sound = new ItemBar();
        panelX = (short) ((RecordStoreHelper.screenWidth - frameImage.getWidth()) / 2);
        panelY = RecordStoreHelper.screenHeight;
        int[] info = RecordStoreHelper.loadIntArray("npcInfo");
        byte[] ids = new byte[3];
        // Entries 0 to 2 are the opponents' ids, in the order of seats 1 to 3.
        ids[0] = (byte) info[0];
        ids[1] = (byte) info[1];
        ids[2] = (byte) info[2];
        coins = new int[4];
        coins[0] = info[3];
        coins[1] = info[4];
        coins[2] = info[5];
        coins[3] = info[6];
        // Prop counts are replaced by a fresh array holding the five saved counts, entries 7 to
        // 11.
        PropShop.counts = new byte[5];
        PropShop.counts[0] = (byte) info[7];
        PropShop.counts[1] = (byte) info[8];
        PropShop.counts[2] = (byte) info[9];
        PropShop.counts[3] = (byte) info[10];
        PropShop.counts[4] = (byte) info[11];
        level = (byte) info[13];
        // The saved dealer also becomes the current player, so play resumes with the dealer as
        // current player.
        MahjongBot.dealer = (byte) info[12];
        MahjongBot.currentPlayer = MahjongBot.dealer;
        players = createPlayers(ids);
        initPositions();
        screenState = 15;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Cuts a 9-column sheet into 36 cells, row by row: cell i comes from column i % 9 and row i /
     * 9. For example, with 13x15 cells, cell 10 is taken from x 13, y 15. The sheet must be at
     * least 9 cells wide and 4 cells tall.
     */
    private static Image[] loadImageStrip(String resource, int cellWidth, int cellHeight) {
        int tileColumns = 9;
        int tileCount = 36;
        Image sheet = null;
        try {
            sheet = Image.createImage(resource);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Image[] strips = new Image[tileCount];
        for (int i = 0; i < strips.length; i++) {
            strips[i] = Image.createImage(sheet, i % tileColumns * cellWidth, i / tileColumns * cellHeight, cellWidth, cellHeight, 0);
        }
        return strips;
    }

    /**
     * Loads every image the table needs. An IOException is printed and stops loading at that
     * image, leaving it and every later field in this block null.
     */
    private void loadImages() {
        try {
            handTiles = loadImageStrip("/playerMah_one.png", 13, 15);
            leftTiles = loadImageStrip("/playerMah_Two.png", 15, 8);
            rightTiles = loadImageStrip("/playerMah_Thr.png", 10, 11);
            bottomTiles = loadImageStrip("/playerMah_Four.png", 15, 8);
            // The four strip sheets are no longer referenced once sliced, so a collection here can
            // reclaim them before the larger single images load.
            System.gc();
            background = Image.createImage("/back_ground.png");
            blockImage = Image.createImage("/playerBlock_one.png");
            hpBarImage = Image.createImage("/hpgct.png");
            frameImage = Image.createImage("/kuang.png");
            numberImage = Image.createImage("/number.png");
            bombImage = Image.createImage("/bomb.png");
            hpBarBigImage = Image.createImage("/hpgct_big.png");
            mahBlockImage = Image.createImage("/mah_block.png");
            tingHintImage = Image.createImage("/ting_tishi.png");
            handImage = Image.createImage("/shou.png");
            ziImage = Image.createImage("/zi.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every image plus the static players and board. After this nothing may be painted
     * or ticked, so callers also set finished.
     */
    private void releaseImages() {
        handTiles = null;
        leftTiles = null;
        rightTiles = null;
        bottomTiles = null;
        background = null;
        blockImage = null;
        hpBarImage = null;
        frameImage = null;
        numberImage = null;
        bombImage = null;
        hpBarBigImage = null;
        mahBlockImage = null;
        tingHintImage = null;
        handImage = null;
        menuImage = null;
        ziImage = null;
        dialog = null;
        menu = null;
        // Clearing the statics means a later canvas builds new players. board being null makes the
        // shop create a new MahjongBot.
        players = null;
        board = null;
        System.gc();
    }

    /**
     * Must run after loadImages. zi.png holds four tiles of equal height stacked above a strip
     * getZiCropHeight() px high, and the strip starts at y = ziTileHeight * 4. Example: an image 100
     * px high with a 20 px strip gives 20 px tiles, with the strip at y 80. Both sizes are cast to
     * byte, so they must stay under 128.
     */
    private void loadLayout() {
        ziCropHeight = RecordStoreHelper.getZiCropHeight();
        ziCropWidth = RecordStoreHelper.getZiCropWidth();
        ziTileWidth = (byte) ziImage.getWidth();
        ziTileHeight = (byte) ((ziImage.getHeight() - ziCropHeight) / 4);
    }

    /**
     * 初始化四个角色的持有金钱。
     */
    private static int[] defaultCoins(int[] coins) {
        int[] result = new int[4];
        result[0] = 1200;
        result[1] = 10000;
        result[2] = 10000;
        result[3] = 10000;
        return result;
    }

    /**
     * 创建三个NPC对手。
     */
    private static RandomDialogNpc[] createPlayers(byte[] info) {
        players = new RandomDialogNpc[3];
        players[0] = new RandomDialogNpc(info[0], 1);
        players[1] = new RandomDialogNpc(info[1], 2);
        players[2] = new RandomDialogNpc(info[2], 3);
        return players;
    }

    /**
     * Draws seat 0 along offsets[0], one slot every 16 px: melds first, then concealed tiles, then
     * a drawn tile 9 px past the last slot. blockImage regions used here: x 17 is a flat face with
     * the tile 2 px in, x 0 is a standing face with the tile 7 px lower, and x 34 is a block with
     * no tile drawn on it.
     */
    private void paintBottomHand(Graphics g) {
        int loc = 0;
        // The pointer's body is drawn before the tiles and its tip after them, so the tiles sit
        // between the two layers.
        if (arrowVisible) {
            drawClipped(g, handImage, RecordStoreHelper.screenWidth - 57, RecordStoreHelper.offsets[0][1] + 26 - 53, 57, 53, 0, 0);
        }
        // While ArrangeTask.ready is set, the whole hand shows as faceless blocks and nothing else
        // is drawn. That is hands[0].length - 1 slots, plus one more after the 9 px gap.
        if (ArrangeTask.ready) {
            int i = 0;
            loc = 0;
            while (i < ((board.hands[0].length) - 1)) {
                drawClipped(g, blockImage, RecordStoreHelper.offsets[0][0] + loc, RecordStoreHelper.offsets[0][1], 17, 26, 34, 0);
                i++;
                loc += 16;
            }
            drawClipped(g, blockImage, RecordStoreHelper.offsets[0][0] + loc + 9, RecordStoreHelper.offsets[0][1], 17, 26, 34, 0);
            return;
        }
        int i = 0;
        loc = 0;
        while (i < board.handLen[0]) {
            // Meld kinds: 2 puts a flat face-up tile 8 px above a flat block, 5 is a single
            // faceless block, and 6 puts a face-up tile 8 px above a faceless block. Any other
            // value draws one flat tile.
            switch (board.meldTypes[0][i]) {
                case 2:
                    drawClipped(g, blockImage, RecordStoreHelper.offsets[0][0] + loc, RecordStoreHelper.offsets[0][1], 17, 26, 17, 0);

                    drawClipped(g, blockImage, RecordStoreHelper.offsets[0][0] + loc, RecordStoreHelper.offsets[0][1] - 8, 17, 26, 17, 0);
                    g.drawImage(handTiles[board.hands[0][i]], RecordStoreHelper.offsets[0][0] + loc + 2, RecordStoreHelper.offsets[0][1] + 2 - 8, Graphics.LEFT | Graphics.TOP);
                    break;
                case 5:
                    drawClipped(g, blockImage, RecordStoreHelper.offsets[0][0] + loc, RecordStoreHelper.offsets[0][1], 17, 26, 34, 0);
                    break;
                case 6:
                    drawClipped(g, blockImage, RecordStoreHelper.offsets[0][0] + loc, RecordStoreHelper.offsets[0][1], 17, 26, 34, 0);

                    drawClipped(g, blockImage, RecordStoreHelper.offsets[0][0] + loc, RecordStoreHelper.offsets[0][1] - 8, 17, 26, 17, 0);
                    g.drawImage(handTiles[board.hands[0][i]], RecordStoreHelper.offsets[0][0] + loc + 2, RecordStoreHelper.offsets[0][1] + 2 - 8, Graphics.LEFT | Graphics.TOP);
                    break;
                default:
                    drawClipped(g, blockImage, RecordStoreHelper.offsets[0][0] + loc, RecordStoreHelper.offsets[0][1], 17, 26, 17, 0);
                    g.drawImage(handTiles[board.hands[0][i]], RecordStoreHelper.offsets[0][0] + loc + 2, RecordStoreHelper.offsets[0][1] + 2, Graphics.LEFT | Graphics.TOP);
                    break;
            }
            i++;
            loc += 16;
        }
        i = board.handLen[0];
        // For concealed slots, meldTypes holds a pixel offset added to y, so a nonzero entry
        // shifts that one tile vertically.
        while (i < board.turnCounts[0]) {
            drawClipped(g, blockImage, RecordStoreHelper.offsets[0][0] + loc, RecordStoreHelper.offsets[0][1] + board.meldTypes[0][i], 17, 26, 0, 0);
            g.drawImage(handTiles[board.hands[0][i]], RecordStoreHelper.offsets[0][0] + loc + 2, RecordStoreHelper.offsets[0][1] + 2 + 7 + board.meldTypes[0][i], Graphics.LEFT | Graphics.TOP);
            i++;
            loc += 16;
        }
        // Here i equals turnCounts[0], the slot just after the concealed tiles. Phase 10 lays the
        // drawn tile flat. Other phases stand it up, shifted by the last meldTypes entry.
        if (board.pending[0]) {
            switch (board.phase) {
                case 10:
                    drawClipped(g, blockImage, 9 + RecordStoreHelper.offsets[0][0] + loc, RecordStoreHelper.offsets[0][1], 17, 26, 17, 0);
                    g.drawImage(handTiles[board.hands[0][i]], RecordStoreHelper.offsets[0][0] + loc + 9 + 2, RecordStoreHelper.offsets[0][1] + 2, Graphics.LEFT | Graphics.TOP);
                    break;
                case 0:
                case 12:
                case 15:
                default:
                    drawClipped(g, blockImage, 9 + RecordStoreHelper.offsets[0][0] + loc, RecordStoreHelper.offsets[0][1] + board.meldTypes[0][board.meldTypes[0].length - 1], 17, 26, 0, 0);
                    g.drawImage(handTiles[board.hands[0][i]], RecordStoreHelper.offsets[0][0] + loc + 9 + 2, RecordStoreHelper.offsets[0][1] + 2 + 7 + board.meldTypes[0][board.meldTypes[0].length - 1], Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
        if (arrowVisible) {
            drawClipped(g, handImage, RecordStoreHelper.screenWidth - 28, RecordStoreHelper.offsets[0][1] + 26 - 31 + arrowOffset, 28, 31, 57, 0);
        }
        // The ting hint is centred horizontally, with its bottom edge 7 px above the top of the
        // hand.
        if (board.awaitingDiscard) {
            drawClipped(g, tingHintImage, (RecordStoreHelper.screenWidth - tingHintImage.getWidth()) / 2, (RecordStoreHelper.offsets[0][1] - tingHintImage.getHeight() - 5) - 2, 65, 33, 0, 0);
        }
    }

    /**
     * Draws seat 1 as a diagonal run. Slot i sits at step p = hands[1].length - 2 - i, shifted 4p
     * px right and 9p px down from offsets[1]. For example, with 16 entries, slot 14 is at the
     * origin and slot 0 is 56 px right and 126 px down. Slots are painted from high index to low,
     * so each lower tile covers the one above it.
     */
    private void paintRightPlayer(Graphics g) {
        // The pending tile is painted first, up and to the left of the run, so the hand overlaps
        // it. Phase 10 shows hands[1][13] face up, and other phases show a standing back.
        if (board.pending[1]) {
            switch (board.phase) {
                case 10:
                    drawClipped(g, blockImage, RecordStoreHelper.offsets[1][0] - 6 - 8, (RecordStoreHelper.offsets[1][1] - 9) + 9 - 5, 21, 17, 51, 0);
                    g.drawImage(leftTiles[board.hands[1][13]], (RecordStoreHelper.offsets[1][0] - 6) + 3 - 8, (RecordStoreHelper.offsets[1][1] - 9) + 1 + 9 - 5, Graphics.LEFT | Graphics.TOP);
                    break;
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 13:
                case 14:
                default:
                    drawClipped(g, blockImage, (RecordStoreHelper.offsets[1][0] - 6), RecordStoreHelper.offsets[1][1] - 9 - 5, 14, 24, 93, 0);
                    break;
            }
        }
        int i;
        // revealed shows the remaining tiles face up, and ronFlags shows them as laid-down backs
        // (source x 72). Otherwise they are standing backs (14x24 at x 93).
        if (board.revealed[1]) {
            for (i = board.hands[1].length - 2; i >= board.handLen[1]; i--) {
                drawClipped(g, blockImage, (RecordStoreHelper.offsets[1][0] + (((board.hands[1].length - 2) - i) * 4) - 8), (RecordStoreHelper.offsets[1][1] + (((board.hands[1].length) - 2 - i) * 9)) + 9, 21, 17, 51, 0);
                g.drawImage(leftTiles[board.hands[1][i]], RecordStoreHelper.offsets[1][0] + (((board.hands[1].length - 2) - i) * 4) - 8 + 3, RecordStoreHelper.offsets[1][1] + (((board.hands[1].length) - 2 - i) * 9) + 9 + 1, Graphics.LEFT | Graphics.TOP);
            }
        } else if (board.ronFlags[1]) {
            for (i = board.turnCounts[1] - 1; i >= board.handLen[1]; i--) {
                drawClipped(g, blockImage, (RecordStoreHelper.offsets[1][0] + (((board.hands[1].length - 2) - i) * 4) - 8), (RecordStoreHelper.offsets[1][1] + (((board.hands[1].length) - 2 - i) * 9)) + 9, 21, 17, 72, 0);
            }
        } else {
            for (i = board.turnCounts[1] - 1; i >= board.handLen[1]; i--) {
                drawClipped(g, blockImage, RecordStoreHelper.offsets[1][0] + ((board.hands[1].length - 2) - i) * 4, RecordStoreHelper.offsets[1][1] + ((board.hands[1].length) - 2 - i) * 9, 14, 24, 93, 0);
            }
        }
        // Melds are the slots below handLen and are painted last, at the lower end of the run.
        // Kinds 2, 5 and 6 stack as in the player's hand, with a 6 px lift in this view.
        for (i = board.handLen[1] - 1; i >= 0; i--) {
            switch (board.meldTypes[1][i]) {
                case 2:
                    drawClipped(g, blockImage, (RecordStoreHelper.offsets[1][0] + (((board.hands[1].length - 2) - i) * 4) - 8), (RecordStoreHelper.offsets[1][1] + (((board.hands[1].length) - 2 - i) * 9)) + 9, 21, 17, 51, 0);

                    drawClipped(g, blockImage, (RecordStoreHelper.offsets[1][0] + (((board.hands[1].length - 2) - i) * 4) - 8), (RecordStoreHelper.offsets[1][1] + (((board.hands[1].length) - 2 - i) * 9)) + 9 - 6, 21, 17, 51, 0);
                    g.drawImage(leftTiles[board.hands[1][i]], RecordStoreHelper.offsets[1][0] + (((board.hands[1].length - 2) - i) * 4) - 8 + 3, RecordStoreHelper.offsets[1][1] + (((board.hands[1].length) - 2 - i) * 9) + 9 + 1 - 6, Graphics.LEFT | Graphics.TOP);
                    break;
                case 5:
                    drawClipped(g, blockImage, (RecordStoreHelper.offsets[1][0] + (((board.hands[1].length - 2) - i) * 4) - 8), (RecordStoreHelper.offsets[1][1] + (((board.hands[1].length) - 2 - i) * 9)) + 9, 21, 17, 72, 0);
                    break;
                case 6:
                    drawClipped(g, blockImage, (RecordStoreHelper.offsets[1][0] + (((board.hands[1].length - 2) - i) * 4) - 8), (RecordStoreHelper.offsets[1][1] + (((board.hands[1].length) - 2 - i) * 9)) + 9, 21, 17, 72, 0);

                    drawClipped(g, blockImage, (RecordStoreHelper.offsets[1][0] + (((board.hands[1].length - 2) - i) * 4) - 8), (RecordStoreHelper.offsets[1][1] + (((board.hands[1].length) - 2 - i) * 9)) + 9 - 6, 21, 17, 51, 0);
                    g.drawImage(leftTiles[board.hands[1][i]], RecordStoreHelper.offsets[1][0] + (((board.hands[1].length - 2) - i) * 4) - 8 + 3, RecordStoreHelper.offsets[1][1] + (((board.hands[1].length) - 2 - i) * 9) + 9 + 1 - 6, Graphics.LEFT | Graphics.TOP);
                    break;
                default:
                    drawClipped(g, blockImage, (RecordStoreHelper.offsets[1][0] + (((board.hands[1].length - 2) - i) * 4) - 8), (RecordStoreHelper.offsets[1][1] + (((board.hands[1].length) - 2 - i) * 9)) + 9, 21, 17, 51, 0);
                    g.drawImage(leftTiles[board.hands[1][i]], RecordStoreHelper.offsets[1][0] + (((board.hands[1].length - 2) - i) * 4) - 8 + 3, RecordStoreHelper.offsets[1][1] + (((board.hands[1].length) - 2 - i) * 9) + 9 + 1, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
    }

    /**
     * Draws seat 2 in a row, 11 px per slot. Slot i sits 11 * (hands[2].length - 2 - i) px right
     * of offsets[2], so higher slots lie further left. blockImage regions: x 131 is a face-up
     * 12x16 tile, x 119 a laid-down back, and x 107 a standing back. Melds are lifted 5 px, and
     * the pending tile sits 14 px left of the origin.
     */
    private void paintTopPlayer(Graphics g) {
        int i = 0;
        // When revealed or after ron, every slot up to hands[2].length - 2 is drawn. Otherwise
        // only the slots below turnCounts[2] are drawn.
        if (board.revealed[2]) {
            for (i = board.hands[2].length - 2; i >= board.handLen[2]; i--) {
                drawClipped(g, blockImage, RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11, RecordStoreHelper.offsets[2][1], 12, 16, 131, 0);
                g.drawImage(rightTiles[board.hands[2][i]], RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11 + 1, RecordStoreHelper.offsets[2][1] + 1, Graphics.LEFT | Graphics.TOP);
            }
        } else if (board.ronFlags[2]) {
            for (i = board.hands[2].length - 2; i >= board.handLen[2]; i--) {
                drawClipped(g, blockImage, RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11, RecordStoreHelper.offsets[2][1], 12, 16, 119, 0);
            }
        } else {
            for (i = board.turnCounts[2] - 1; i >= board.handLen[2]; i--) {
                drawClipped(g, blockImage, RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11, RecordStoreHelper.offsets[2][1], 12, 16, 107, 0);
            }
        }
        for (i = board.handLen[2] - 1; i >= 0; i--) {
            switch (board.meldTypes[2][i]) {
                case 2:
                    drawClipped(g, blockImage, RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11, RecordStoreHelper.offsets[2][1], 12, 16, 131, 0);

                    drawClipped(g, blockImage, RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11, RecordStoreHelper.offsets[2][1] - 5, 12, 16, 131, 0);
                    g.drawImage(rightTiles[board.hands[2][i]], RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11 + 1, RecordStoreHelper.offsets[2][1] + 1 - 5, Graphics.LEFT | Graphics.TOP);
                    break;
                case 5:
                    drawClipped(g, blockImage, RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11, RecordStoreHelper.offsets[2][1], 12, 16, 119, 0);
                    break;
                case 6:
                    drawClipped(g, blockImage, RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11, RecordStoreHelper.offsets[2][1], 12, 16, 119, 0);

                    drawClipped(g, blockImage, RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11, RecordStoreHelper.offsets[2][1] - 5, 12, 16, 131, 0);
                    g.drawImage(rightTiles[board.hands[2][i]], RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11 + 1, RecordStoreHelper.offsets[2][1] + 1 - 5, Graphics.LEFT | Graphics.TOP);
                    break;
                default:
                    drawClipped(g, blockImage, RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11, RecordStoreHelper.offsets[2][1], 12, 16, 131, 0);
                    g.drawImage(rightTiles[board.hands[2][i]], RecordStoreHelper.offsets[2][0] + ((board.hands[2].length - 2) - i) * 11 + 1, RecordStoreHelper.offsets[2][1] + 1, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
        if (board.pending[2]) {
            switch (board.phase) {
                case 10:
                    drawClipped(g, blockImage, (RecordStoreHelper.offsets[2][0] - 12) - 2, RecordStoreHelper.offsets[2][1], 12, 16, 131, 0);
                    g.drawImage(rightTiles[board.hands[2][13]], ((RecordStoreHelper.offsets[2][0] - 12) - 2) + 1, RecordStoreHelper.offsets[2][1] + 1, Graphics.LEFT | Graphics.TOP);
                    break;
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 13:
                case 14:
                default:
                    drawClipped(g, blockImage, (RecordStoreHelper.offsets[2][0] - 12) - 2, RecordStoreHelper.offsets[2][1], 12, 16, 107, 0);
                    break;
            }
        }
    }

    /**
     * Draws seat 3 with mirrored regions, stepping 4 px left and 9 px down per slot from
     * offsets[3], in rising slot order, so each later tile covers the one before it. The pending
     * tile takes slot 13's spot (52 px left, 117 px down) plus a further 4 px left and 5 px down.
     */
    private void paintLeftPlayer(Graphics g) {
        int i = 0;
        i = 0;
        while (i < board.handLen[3]) {
            switch (board.meldTypes[3][i]) {
                case 2:
                    g.drawRegion(blockImage, 51, 0, 21, 17, Sprite.TRANS_MIRROR, RecordStoreHelper.offsets[3][0] - (i * 4), RecordStoreHelper.offsets[3][1] + (i * 9) + 9, Graphics.LEFT | Graphics.TOP);
                    g.drawRegion(blockImage, 51, 0, 21, 17, Sprite.TRANS_MIRROR, RecordStoreHelper.offsets[3][0] - (i * 4), RecordStoreHelper.offsets[3][1] + (i * 9) + 9 - 6, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(bottomTiles[board.hands[3][i]], RecordStoreHelper.offsets[3][0] - (i * 4) + 2, RecordStoreHelper.offsets[3][1] + (i * 9) + 1 + 9 - 6, Graphics.LEFT | Graphics.TOP);
                    break;
                case 5:
                    g.drawRegion(blockImage, 72, 0, 21, 17, Sprite.TRANS_MIRROR, RecordStoreHelper.offsets[3][0] - (i * 4), RecordStoreHelper.offsets[3][1] + (i * 9) + 9, Graphics.LEFT | Graphics.TOP);
                    break;
                case 6:
                    g.drawRegion(blockImage, 72, 0, 21, 17, Sprite.TRANS_MIRROR, RecordStoreHelper.offsets[3][0] - (i * 4), RecordStoreHelper.offsets[3][1] + (i * 9) + 9, Graphics.LEFT | Graphics.TOP);

                    g.drawRegion(blockImage, 51, 0, 21, 17, Sprite.TRANS_MIRROR, RecordStoreHelper.offsets[3][0] - (i * 4), RecordStoreHelper.offsets[3][1] + (i * 9) + 9 - 6, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(bottomTiles[board.hands[3][i]], RecordStoreHelper.offsets[3][0] - (i * 4) + 2, RecordStoreHelper.offsets[3][1] + (i * 9) + 1 + 9 - 6, Graphics.LEFT | Graphics.TOP);
                    break;
                default:
                    g.drawRegion(blockImage, 51, 0, 21, 17, Sprite.TRANS_MIRROR, RecordStoreHelper.offsets[3][0] - (i * 4), RecordStoreHelper.offsets[3][1] + (i * 9) + 9, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(bottomTiles[board.hands[3][i]], RecordStoreHelper.offsets[3][0] - (i * 4) + 2, RecordStoreHelper.offsets[3][1] + (i * 9) + 1 + 9, Graphics.LEFT | Graphics.TOP);
                    break;
            }
            i++;
        }
        if (board.revealed[3]) {
            for (i = board.handLen[3]; i < board.hands[3].length - 1; i++) {
                g.drawRegion(blockImage, 51, 0, 21, 17, Sprite.TRANS_MIRROR, RecordStoreHelper.offsets[3][0] - (i * 4), RecordStoreHelper.offsets[3][1] + (i * 9) + 9, Graphics.LEFT | Graphics.TOP);
                g.drawImage(bottomTiles[board.hands[3][i]], RecordStoreHelper.offsets[3][0] - (i * 4) + 2, RecordStoreHelper.offsets[3][1] + (i * 9) + 1 + 9, Graphics.LEFT | Graphics.TOP);
            }
        } else if (board.ronFlags[3]) {
            for (i = board.handLen[3]; i < board.hands[3].length - 1; i++) {
                g.drawRegion(blockImage, 72, 0, 21, 17, Sprite.TRANS_MIRROR, RecordStoreHelper.offsets[3][0] - (i * 4), RecordStoreHelper.offsets[3][1] + (i * 9) + 9, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            for (i = board.handLen[3]; i < board.turnCounts[3]; i++) {
                g.drawRegion(blockImage, 93, 0, 14, 24, Sprite.TRANS_MIRROR, RecordStoreHelper.offsets[3][0] - (i * 4), RecordStoreHelper.offsets[3][1] + (i * 9), Graphics.LEFT | Graphics.TOP);
            }
        }
        if (board.pending[3]) {
            switch (board.phase) {
                case 10:
                    g.drawRegion(blockImage, 51, 0, 21, 17, Sprite.TRANS_MIRROR, RecordStoreHelper.offsets[3][0] - 52 - 4 + 8, RecordStoreHelper.offsets[3][1] + 117 + 5 + 9, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(bottomTiles[board.hands[3][13]], RecordStoreHelper.offsets[3][0] - 52 - 4 + 8 + 2, RecordStoreHelper.offsets[3][1] + 117 + 5 + 9 + 1, Graphics.LEFT | Graphics.TOP);
                    break;
                default:
                    g.drawRegion(blockImage, 93, 0, 14, 24, Sprite.TRANS_MIRROR, RecordStoreHelper.offsets[3][0] - 52 - 4, RecordStoreHelper.offsets[3][1] + 117 + 5, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }
    }

    /**
     * For each seat, bounds[i][2..3] is where the tile being played appears, and bounds[i][0..1]
     * is where the last played tile rests. During the state 4 flip, before acted is set, the
     * current player's currentTile stands at the first spot with the highlight. Once acted is set,
     * lastTile lies flat at the second spot, highlighted only for the current player.
     */
    private void paintDiscards(Graphics g) {
        byte i = 0;
        while (i < board.lastTile.length) {
            if (MahjongBot.currentPlayer == i && !board.acted[MahjongBot.currentPlayer]) {
                switch (screenState) {
                    case 4:
                        // The highlight is centred on the 17x26 tile by shifting it by half its
                        // extra size. For example, a 23 px wide frame moves 3 px left.
                        g.drawImage(mahBlockImage, RecordStoreHelper.bounds[i][2] + -((mahBlockImage.getWidth() - 17) / 2), RecordStoreHelper.bounds[i][3] + -((mahBlockImage.getHeight() - 26) / 2), Graphics.LEFT | Graphics.TOP);
                        drawClipped(g, blockImage, RecordStoreHelper.bounds[i][2], RecordStoreHelper.bounds[i][3], 17, 26, 0, 0);
                        g.drawImage(handTiles[MahjongBot.currentTile], RecordStoreHelper.bounds[i][2] + 2, RecordStoreHelper.bounds[i][3] + 9, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    default:
                        break;
                }
            }
            if (board.acted[i]) {
                if (MahjongBot.currentPlayer == i) {
                    g.drawImage(mahBlockImage, RecordStoreHelper.bounds[i][0] + -((mahBlockImage.getWidth() - 17) / 2), RecordStoreHelper.bounds[i][1] + -((mahBlockImage.getHeight() - 26) / 2), Graphics.LEFT | Graphics.TOP);
                }
                drawClipped(g, blockImage, RecordStoreHelper.bounds[i][0], RecordStoreHelper.bounds[i][1], 17, 26, 17, 0);
                g.drawImage(handTiles[board.lastTile[i]], RecordStoreHelper.bounds[i][0] + 2, RecordStoreHelper.bounds[i][1] + 2, Graphics.LEFT | Graphics.TOP);
            }
            i++;
        }
    }

    /**
     * @param g Graphics对象
     * @param image 图片源
     * @param clipLeft 裁剪框左上角横座标
     * @param clipUp 裁剪框左上角纵座标
     * @param clipRight 裁剪框宽度
     * @param clipDown 裁剪框高度
     * @param xSrc 图片内的横向偏移
     * @param ySrc 图片内的纵向偏移
     */
    public static void drawClipped(Graphics g, Image image, int clipLeft, int clipUp, int clipRight, int clipDown, int xSrc, int ySrc) {
        g.setClip(clipLeft, clipUp, clipRight, clipDown);
        g.drawImage(image, clipLeft - xSrc, clipUp - ySrc, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
    }

    /**
     * Draws five 13 px tall icons, 15 px apart, starting at panelX + 13. Icon k comes from column
     * 13k of hpBarImage and from row selection * 13, so each selection value picks a 13 px row.
     * The fifth icon is 24 px wide and reads selection[5].
     */
    private void paintInfoBar(Graphics g) {
        g.drawImage(frameImage, panelX, panelY, Graphics.LEFT | Graphics.TOP);
        drawClipped(g, hpBarImage, panelX + 13, panelY + 8, 13, 13, 0, board.selection[0] * 13);
        drawClipped(g, hpBarImage, panelX + 13 + 15, panelY + 8, 13, 13, 13, board.selection[1] * 13);
        drawClipped(g, hpBarImage, panelX + 13 + 15 + 15, panelY + 8, 13, 13, 13 * 2, board.selection[2] * 13);
        drawClipped(g, hpBarImage, panelX + 13 + 15 + 15 + 15, panelY + 8, 13, 13, 13 * 3, board.selection[3] * 13);
        drawClipped(g, hpBarImage, panelX + 13 + 15 + 15 + 15 + 15, panelY + 8, 24, 13, 13 * 4, board.selection[5] * 13);
    }

    /**
     * Discard piles for state 2. The last entry of each discards row is the count, and the entries
     * below it are tiles. A value v >= 0 is drawn plain from region 17. A negative value stores
     * tile -(v + 1) and uses region 143, so -1 is tile 0 and -5 is tile 4. Seat 0 rows hold 5
     * tiles and grow upward 18 px per row. Seats 1 and 3 hold 3 per row and seat 2 holds 5, all
     * growing downward.
     */
    private void paintAllHands(Graphics g) {
        int i = 0;
        byte j = 0;
        byte k = 0;
        // Example for seat 0: discard 7 goes to column 2, row 1, which is 32 px right of and 18 px
        // above positions[0].
        for (i = board.discards[0][board.discards[0].length - 1] - 1; i > -1; i--) {
            j = (byte) (i % 5);
            k = (byte) (i / 5);
            if (board.discards[0][i] >= 0) {
                drawClipped(g, blockImage, RecordStoreHelper.positions[0][0] + (j * 16), RecordStoreHelper.positions[0][1] - (k * 18), 17, 26, 17, 0);
                g.drawImage(handTiles[board.discards[0][i]], RecordStoreHelper.positions[0][0] + (j * 16) + 2, RecordStoreHelper.positions[0][1] - (k * 18) + 2, Graphics.LEFT | Graphics.TOP);
            } else {
                int tile = -(board.discards[0][i] + 1);
                drawClipped(g, blockImage, RecordStoreHelper.positions[0][0] + (j * 16), RecordStoreHelper.positions[0][1] - (k * 18), 17, 26, 143, 0);
                g.drawImage(handTiles[tile], RecordStoreHelper.positions[0][0] + (j * 16) + 2, RecordStoreHelper.positions[0][1] - (k * 18) + 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        for (i = 0; i < board.discards[1][board.discards[1].length - 1]; i++) {
            j = (byte) (i % 3);
            k = (byte) (i / 3);
            if (board.discards[1][i] >= 0) {
                drawClipped(g, blockImage, RecordStoreHelper.positions[1][0] + (j * 16), RecordStoreHelper.positions[1][1] + (k * 18), 17, 26, 17, 0);
                g.drawImage(handTiles[board.discards[1][i]], RecordStoreHelper.positions[1][0] + (j * 16) + 2, RecordStoreHelper.positions[1][1] + (k * 18) + 2, Graphics.LEFT | Graphics.TOP);
            } else {
                int tile = -(board.discards[1][i] + 1);
                drawClipped(g, blockImage, RecordStoreHelper.positions[1][0] + (j * 16), RecordStoreHelper.positions[1][1] + (k * 18), 17, 26, 143, 0);
                g.drawImage(handTiles[tile], RecordStoreHelper.positions[1][0] + (j * 16) + 2, RecordStoreHelper.positions[1][1] + (k * 18) + 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        for (i = 0; i < board.discards[2][board.discards[2].length - 1]; i++) {
            j = (byte) (i % 5);
            k = (byte) (i / 5);
            if (board.discards[2][i] >= 0) {
                drawClipped(g, blockImage, RecordStoreHelper.positions[2][0] + (j * 16), RecordStoreHelper.positions[2][1] + (k * 18), 17, 26, 17, 0);
                g.drawImage(handTiles[board.discards[2][i]], RecordStoreHelper.positions[2][0] + (j * 16) + 2, RecordStoreHelper.positions[2][1] + (k * 18) + 2, Graphics.LEFT | Graphics.TOP);
            } else {
                int tile = -(board.discards[2][i] + 1);
                drawClipped(g, blockImage, RecordStoreHelper.positions[2][0] + (j * 16), RecordStoreHelper.positions[2][1] + (k * 18), 17, 26, 143, 0);
                g.drawImage(handTiles[tile], RecordStoreHelper.positions[2][0] + (j * 16) + 2, RecordStoreHelper.positions[2][1] + (k * 18) + 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        for (i = 0; i < board.discards[3][board.discards[3].length - 1]; i++) {
            j = (byte) (i % 3);
            k = (byte) (i / 3);
            if (board.discards[3][i] >= 0) {
                drawClipped(g, blockImage, RecordStoreHelper.positions[3][0] + (j * 16), RecordStoreHelper.positions[3][1] + (k * 18), 17, 26, 17, 0);
                g.drawImage(handTiles[board.discards[3][i]], RecordStoreHelper.positions[3][0] + (j * 16) + 2, RecordStoreHelper.positions[3][1] + (k * 18) + 2, Graphics.LEFT | Graphics.TOP);
            } else {
                int tile = -(board.discards[3][i] + 1);
                drawClipped(g, blockImage, RecordStoreHelper.positions[3][0] + (j * 16), RecordStoreHelper.positions[3][1] + (k * 18), 17, 26, 143, 0);
                g.drawImage(handTiles[tile], RecordStoreHelper.positions[3][0] + (j * 16) + 2, RecordStoreHelper.positions[3][1] + (k * 18) + 2, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * getSpriteSpec gives the width, height and source x and y of this result's banner within
     * hpBarBigImage. While introActive holds, the 160x139 bomb frame is centred over the banner.
     * For example, a 200x59 banner puts the bomb 20 px right of and 40 px above introX, introY.
     */
    private void paintBombBanner(Graphics g) {
        short[] sprite = RecordStoreHelper.getSpriteSpec(board.getResult());
        if (introActive) {
            drawClipped(g, bombImage, introX + ((sprite[0] - 160) / 2), introY + ((sprite[1] - 139) / 2), 160, 139, introBlink * 160, 0);
        }
        drawClipped(g, hpBarBigImage, introX, introY, sprite[0], sprite[1], sprite[2], sprite[3]);
    }

    /**
     * For each seat, draws the 71 px coin frame from numberImage below y 16 at getCoinX/getCoinY.
     * The balance is then right-aligned 2 px inside the frame's right edge and 2 px down.
     */
    private void paintCoins(Graphics g) {
        drawClipped(g, numberImage, RecordStoreHelper.getCoinX(0), RecordStoreHelper.getCoinY(0), 71, numberImage.getHeight() - 16, 0, 16);
        drawNumber(g, numberImage, coins[0], (RecordStoreHelper.getCoinX(0) + 71) - 2, RecordStoreHelper.getCoinY(0) + 2, 16);
        drawClipped(g, numberImage, RecordStoreHelper.getCoinX(1), RecordStoreHelper.getCoinY(1), 71, numberImage.getHeight() - 16, 0, 16);
        drawNumber(g, numberImage, coins[1], (RecordStoreHelper.getCoinX(1) + 71) - 2, RecordStoreHelper.getCoinY(1) + 2, 16);
        drawClipped(g, numberImage, RecordStoreHelper.getCoinX(2), RecordStoreHelper.getCoinY(2), 71, numberImage.getHeight() - 16, 0, 16);
        drawNumber(g, numberImage, coins[2], (RecordStoreHelper.getCoinX(2) + 71) - 2, RecordStoreHelper.getCoinY(2) + 2, 16);
        drawClipped(g, numberImage, RecordStoreHelper.getCoinX(3), RecordStoreHelper.getCoinY(3), 71, numberImage.getHeight() - 16, 0, 16);
        drawNumber(g, numberImage, coins[3], (RecordStoreHelper.getCoinX(3) + 71) - 2, RecordStoreHelper.getCoinY(3) + 2, 16);
    }

    /**
     * players[0] is drawn last, so it appears over the other two where they overlap.
     */
    private static void paintPlayers(Graphics g) {
        players[1].draw(g);
        players[2].draw(g);
        players[0].draw(g);
    }

    /**
     * Example: on a 240 px wide screen, menuX is (240 - 108) / 2 = 66.
     */
    private void initPositions() {
        int spriteWidth = 108;
        menuX = (short) ((RecordStoreHelper.screenWidth - spriteWidth) / 2);
        menuY = -117;
    }

    /**
     * Overview of the opponents' melds for state 16. Seats 1 to playerCount - 1 each get a block
     * 48 px wide (three 16 px columns), placed at the right edge, the centre or the left. Tiles
     * run three per row, with rows 41 px apart starting from y 30. The same kind codes choose the
     * stacking, with an 8 px lift.
     */
    private void paintMelds(Graphics g) {
        byte column = 0;
        int baseX = 3;
        int startX = 0;
        int startY = 0;
        byte current = 0;
        byte i = 0;
        for (i = 1; i < board.playerCount; i++) {
            switch (i) {
                case 1:
                    baseX = (RecordStoreHelper.screenWidth - 3) - 48;
                    break;
                case 2:
                    baseX = (RecordStoreHelper.screenWidth - 48) / 2;
                    break;
                case 3:
                    baseX = 3;
                    break;
            }
            startX = baseX;
            startY = 30;
            for (current = 0; current < board.handLen[i]; current++) {
                switch (board.meldTypes[i][current]) {
                    case 2:
                        drawClipped(g, blockImage, startX + (column * 16), startY, 17, 26, 17, 0);
                        g.drawImage(handTiles[board.hands[i][current]], startX + (column * 16) + 2, startY + 2, Graphics.LEFT | Graphics.TOP);

                        drawClipped(g, blockImage, startX + (column * 16), startY - 8, 17, 26, 17, 0);
                        g.drawImage(handTiles[board.hands[i][current]], startX + (column * 16) + 2, startY + 2 - 8, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 5:
                        drawClipped(g, blockImage, startX + (column * 16), startY, 17, 26, 34, 0);
                        break;
                    case 6:
                        drawClipped(g, blockImage, startX + (column * 16), startY, 17, 26, 34, 0);

                        drawClipped(g, blockImage, startX + (column * 16), startY - 8, 17, 26, 17, 0);
                        g.drawImage(handTiles[board.hands[i][current]], startX + (column * 16) + 2, startY + 2 - 8, Graphics.LEFT | Graphics.TOP);
                        break;
                    default:
                        drawClipped(g, blockImage, startX + (column * 16), startY, 17, 26, 17, 0);
                        g.drawImage(handTiles[board.hands[i][current]], startX + (column * 16) + 2, startY + 2, Graphics.LEFT | Graphics.TOP);
                        break;
                }
                column++;
                if (column == 3) {
                    column = 0;
                    startX = baseX;
                    startY += 41;
                }
            }
        }
    }

    /**
     * The menu frame is the 108x117 region at x 44 of menuImage. The sound icon at (72, 20) takes
     * column 0 when sound is on and 22 when off, and row 88 when item 0 is selected, 66 otherwise.
     * Only the selected label is overlaid, taken from row 22 * i and placed where getMenuLabelPos
     * says.
     */
    private void paintGameMenu(Graphics g) {
        drawClipped(g, menuImage, menuX, menuY, 108, 117, 44, 0);
        if (menuSelection == 0) {
            if (!ItemBar.soundOn) {
                drawClipped(g, menuImage, menuX + 72, menuY + 20, 22, 22, 22, 88);
            } else {
                drawClipped(g, menuImage, menuX + 72, menuY + 20, 22, 22, 0, 88);
            }
        } else if (!ItemBar.soundOn) {
            drawClipped(g, menuImage, menuX + 72, menuY + 20, 22, 22, 22, 66);
        } else {
            drawClipped(g, menuImage, menuX + 72, menuY + 20, 22, 22, 0, 66);
        }
        byte[] rect = RecordStoreHelper.getMenuLabelPos(menuSelection);
        for (byte i = 0; i < 3; i++) {
            if (menuSelection == i) {
                drawClipped(g, menuImage, menuX + rect[0], menuY + rect[1], 44, 22, 0, i * 22);
            }
        }
    }

    /**
     * Draws the bottom-right marker: the zi strip rotated 180 degrees into the corner, then tile
     * row 3 placed 8 px in and 1 px down.
     */
    public final void paintTileStack(Graphics g) {
        g.drawRegion(ziImage, 0, ziTileHeight * 4, ziCropWidth, ziCropHeight, Sprite.TRANS_ROT180, RecordStoreHelper.screenWidth - ziCropWidth, RecordStoreHelper.screenHeight - ziCropHeight, Graphics.LEFT | Graphics.TOP);
        drawClipped(g, ziImage, (RecordStoreHelper.screenWidth - ziCropWidth) + 8, (RecordStoreHelper.screenHeight - ziCropHeight) + 1, ziTileWidth, ziTileHeight, 0, ziTileHeight * 3);
    }

    /**
     * Each screen state repaints the whole frame. Table states draw the background, then seats 2,
     * 1, 3 and 0, then discards, avatars and coins. Some states add an overlay: the info bar
     * (state 1, or phase 4), the banner (3), the prop menu (6) or the game menu (10). Every table
     * state dereferences board, so board must exist before any of them is entered.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        switch (screenState) {
            case 0:
            case 4:
            case 5:
            case 7:
            case 8:
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                paintTopPlayer(g);
                paintRightPlayer(g);
                paintLeftPlayer(g);
                paintBottomHand(g);
                paintDiscards(g);
                // In phase 0 both corner markers show, row 1 on the left and row 0 on the right.
                switch (board.phase) {
                    case 0:
                        drawClipped(g, ziImage, 0, RecordStoreHelper.screenHeight - ziCropHeight, ziCropWidth, ziCropHeight, 0, ziTileHeight * 4);
                        drawClipped(g, ziImage, 2, (RecordStoreHelper.screenHeight - ziCropHeight) + 1, ziTileWidth, ziTileHeight, 0, ziTileHeight * 1);
                        g.drawRegion(ziImage, 0, ziTileHeight * 4, ziCropWidth, ziCropHeight, Sprite.TRANS_ROT180, RecordStoreHelper.screenWidth - ziCropWidth, RecordStoreHelper.screenHeight - ziCropHeight, Graphics.LEFT | Graphics.TOP);
                        drawClipped(g, ziImage, (RecordStoreHelper.screenWidth - ziCropWidth) + 8, (RecordStoreHelper.screenHeight - ziCropHeight) + 1, ziTileWidth, ziTileHeight, 0, 0);
                        break;
                    default:
                        break;
                }
                paintPlayers(g);
                paintCoins(g);
                switch (board.phase) {
                    case 4:
                        paintInfoBar(g);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                paintTopPlayer(g);
                paintRightPlayer(g);
                paintLeftPlayer(g);
                paintBottomHand(g);
                paintDiscards(g);
                paintPlayers(g);
                paintCoins(g);
                paintInfoBar(g);
                break;
            case 2:
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                paintBottomHand(g);
                paintAllHands(g);
                g.drawRegion(ziImage, 0, ziTileHeight * 4, ziCropWidth, ziCropHeight, Sprite.TRANS_ROT180, RecordStoreHelper.screenWidth - ziCropWidth, RecordStoreHelper.screenHeight - ziCropHeight, Graphics.LEFT | Graphics.TOP);
                drawClipped(g, ziImage, (RecordStoreHelper.screenWidth - ziCropWidth) + 8, (RecordStoreHelper.screenHeight - ziCropHeight) + 1, ziTileWidth, ziTileHeight, 0, ziTileHeight * 3);
                paintCoins(g);
                break;
            case 3:
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                paintTopPlayer(g);
                paintRightPlayer(g);
                paintLeftPlayer(g);
                paintBottomHand(g);
                paintDiscards(g);
                paintBombBanner(g);
                paintPlayers(g);
                paintCoins(g);
                break;
            case 6:
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                paintTopPlayer(g);
                paintRightPlayer(g);
                paintLeftPlayer(g);
                paintBottomHand(g);
                paintDiscards(g);
                paintPlayers(g);
                paintCoins(g);
                if (menu != null) {
                    menu.paint(g);
                }
                break;
            case 9:
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                paintTopPlayer(g);
                paintRightPlayer(g);
                paintLeftPlayer(g);
                if (boardCursor != null) {
                    boardCursor.draw(g);
                }
                paintDiscards(g);
                g.drawRegion(ziImage, 0, ziTileHeight * 4, ziCropWidth, ziCropHeight, Sprite.TRANS_ROT180, RecordStoreHelper.screenWidth - ziCropWidth, RecordStoreHelper.screenHeight - ziCropHeight, Graphics.LEFT | Graphics.TOP);
                drawClipped(g, ziImage, (RecordStoreHelper.screenWidth - ziCropWidth) + 8, (RecordStoreHelper.screenHeight - ziCropHeight) + 1, ziTileWidth, ziTileHeight, 0, ziTileHeight * 3);
                paintPlayers(g);
                paintCoins(g);
                break;
            case 10:
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                paintTopPlayer(g);
                paintRightPlayer(g);
                paintLeftPlayer(g);
                paintBottomHand(g);
                paintDiscards(g);
                paintPlayers(g);
                paintCoins(g);
                paintGameMenu(g);
                break;
            case 11:
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                if (dialog != null) {
                    dialog.paint(g);
                }
                paintCoins(g);
                break;
            case 13:
                if (lJsImage != null) {
                    g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                    paintPlayers(g);
                    paintCoins(g);
                    // winState picks the banner row, since the source y is slideHeight * winState.
                    drawClipped(g, lJsImage, (RecordStoreHelper.screenWidth - lJsImage.getWidth()) / 2, slideY, lJsImage.getWidth(), slideHeight, 0, slideHeight * winState);
                }
                break;
            case 14:
                g.setColor(0);
                g.fillRect(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
                if (endingBox != null) {
                    endingBox.drawTextWithTabs(g);
                }
                break;
            case 15:
                paintMenuBox(g);
                break;
            case 16:
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                paintMelds(g);
                paintBottomHand(g);
                paintCoins(g);
                break;
            // States 100 and 101 show the coin alert from PropShop in place of the table.
            case 100:
            case 101:
                PropShop.smsScreen.paint(g);
                break;
            default:
                break;
        }
    }

    /**
     * Images are released first, then finished stops run at its next check, then the midlet leaves
     * the game.
     */
    private void exitGame() {
        releaseImages();
        finished = true;
        midlet.exitToMenu();
    }

    /**
     * Soft keys (-6 left, -7 right) first pass through the switch below with -100 in place of a
     * game action. Most states return from that pass. Board phases 4, 8 and 11 in state 0, and
     * state 11, fall through instead, so the same key reaches their handler a second time with
     * getGameAction's value. All other keys go straight to the second switch.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            switch (screenState) {
                case 0:
                    switch (board.phase) {
                        case 0:
                        case 15:
                            board.onKeyPress(-100, keyCode);
                            handleHashKey(keyCode);
                            handleStarKey(keyCode);
                            // openMenu switches to state 6 on the left soft key. The right soft
                            // key instead loads the menu sheet if needed and opens state 10.
                            openMenu(keyCode);
                            if (keyCode == -7) {
                                if (menuImage == null) {
                                    try {
                                        menuImage = Image.createImage("/canvas_menu.png");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                screenState = 10;
                            }
                            return;
                        case 4:
                            board.moveSelection(-100);
                            handleHashKey(keyCode);
                            handleStarKey(keyCode);
                            break;
                        case 8:
                            board.moveRowCursor(-100);
                            handleHashKey(keyCode);
                            break;
                        case 11:
                            board.moveOptionCursor(-100);
                            handleHashKey(keyCode);
                            break;
                    }
                    break;
                case 2:
                    handleHashKey(keyCode);
                    return;
                case 6:
                    if (menu != null) {
                        menu.handleKey(-100, keyCode);
                        // When the prop menu's key handling moved screenState to 0, 7, 8 or 9, the
                        // menu is dropped here. openMenu builds a fresh one the next time it is
                        // opened.
                        switch (screenState) {
                            case 0:
                            case 7:
                            case 8:
                            case 9:
                                menu = null;
                                break;
                        }
                    }
                    return;
                case 9:
                    if (boardCursor != null) {
                        boardCursor.handleInput(-100, keyCode);
                    }
                    return;
                case 10:
                    handleMenuKey(-100, keyCode);
                    return;
                case 11:
                    if (dialog != null) {
                        dialog.onKeyPressed(-100);
                    }
                    break;
                case 14:
                    exitGame();
                    return;
                case 15:
                    handleShopKey(-100, keyCode);
                    return;
                case 16:
                    handleStarKey(keyCode);
                    return;
                case 100:
                    // handleKey returning true closes the alert raised when an item cost more than
                    // the player's coins. The shop reopens with its balance line refreshed.
                    if (PropShop.smsScreen.handleKey(keyCode)) {
                        resultBox.text = "\f您还有: " + coins[0] + "金币\n";
                        screenState = 15;
                    }
                    return;
                case 101:
                    // Closing the loss alert runs checkRoundResult again from state 101. If coins
                    // are still at or below zero, that yields 13 with winState 2. Otherwise the
                    // normal checks apply, and the banner sheet is loaded unless the shop (15)
                    // comes next.
                    if (PropShop.smsScreen.handleKey(keyCode)) {
                        screenState = checkRoundResult();
                        if (screenState != 15 && lJsImage == null) {
                            try {
                                lJsImage = Image.createImage("/lJS.png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return;
            }
        }
        int action = getGameAction(keyCode);
        switch (screenState) {
            case 0:
                switch (board.phase) {
                    case 0:
                    case 15:
                        board.onKeyPress(action, keyCode);
                        handleHashKey(keyCode);
                        handleStarKey(keyCode);
                        openMenu(keyCode);
                        if (keyCode == -7) {
                            if (menuImage == null) {
                                try {
                                    menuImage = Image.createImage("/canvas_menu.png");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            screenState = 10;
                        }
                        return;
                    case 4:
                        board.moveSelection(action);
                        handleHashKey(keyCode);
                        handleStarKey(keyCode);
                        return;
                    case 8:
                        board.moveRowCursor(action);
                        handleHashKey(keyCode);
                        return;
                    case 11:
                        board.moveOptionCursor(action);
                        handleHashKey(keyCode);
                        break;
                }
                return;
            case 2:
                handleHashKey(keyCode);
                return;
            case 6:
                if (menu != null) {
                    menu.handleKey(action, keyCode);
                    switch (screenState) {
                        case 0:
                        case 7:
                        case 8:
                        case 9:
                            menu = null;
                            break;
                    }
                }
                return;
            case 9:
                if (boardCursor != null) {
                    boardCursor.handleInput(action, keyCode);
                }
                return;
            case 10:
                handleMenuKey(action, keyCode);
                return;
            case 11:
                if (dialog != null) {
                    dialog.onKeyPressed(action);
                    return;
                }
                break;
            // Any key on the ending screen leaves the game.
            case 14:
                exitGame();
                return;
            case 15:
                handleShopKey(action, keyCode);
                return;
            case 16:
                handleStarKey(keyCode);
                return;
            default:
                return;
        }
    }

    /**
     * 按 '#' 键切换到弃牌一览。
     */
    private static void handleHashKey(int keyCode) {
        // In state 2 any key returns to state 0. In state 0 only the # key opens the list.
        switch (screenState) {
            case 0:
                if (keyCode == KEY_POUND) {
                    screenState = 2;
                }
                return;
            case 2:
                screenState = 0;
                return;
        }
    }

    /**
     * 按 '*' 键切换到对手副露一览。
     */
    private static void handleStarKey(int keyCode) {
        // In state 16 any key returns to state 0. In state 0 only the * key opens the overview.
        switch (screenState) {
            case 0:
                if (keyCode == KEY_STAR) {
                    screenState = 16;
                }
                return;
            case 16:
                screenState = 0;
                return;
        }
    }

    /**
     * 按下左软键时打开道具菜单。
     *
     * @param keyCode 按键码
     */
    private void openMenu(int keyCode) {
        // Only the left soft key opens the menu. An existing menu is reused together with its
        // state.
        if (keyCode == -6) {
            if (menu == null) {
                menu = new PropShop(board, this);
            }
            screenState = 6;
        }
    }

    /**
     * The right soft key closes the menu at once: it is parked above the screen and play resumes.
     * The left soft key and FIRE confirm the selection, which updateMainMenu carries out on the
     * game thread. UP and DOWN wrap, so UP at 0 gives 2 and DOWN at 2 gives 0.
     */
    private void handleMenuKey(int gameAction, int keyCode) {
        switch (keyCode) {
            case -7:
                initPositions();
                screenState = 0;
                break;
            case -6:
                actionPending = true;
                break;
        }
        switch (gameAction) {
            case Canvas.UP:
                menuSelection--;
                if (menuSelection < 0) {
                    menuSelection = 2;
                    return;
                }
                break;
            case Canvas.DOWN:
                menuSelection++;
                if (menuSelection > 2) {
                    menuSelection = 0;
                    return;
                }
                break;
            case Canvas.FIRE:
                actionPending = true;
                break;
        }
    }

    /**
     * Writes the shared state directly. run and paint act on the new value from their next pass.
     */
    public static void setState(byte screenState) {
        MahjongCanvas.screenState = screenState;
    }

    /**
     * Moves the info panel back below the screen, so the next state 1 slides it in again.
     */
    public static void resetPanelY() {
        panelY = RecordStoreHelper.screenHeight;
    }

    /**
     * Slides the info panel up by getSlideStep() per tick until its top reaches bounds[0][1],
     * clamping on overshoot. Example: at 200 with target 180 and step 15, it goes to 185, then to
     * 170, which is clamped to 180. Returns 1 while still moving (stay in state 1) and 0 once in
     * place.
     */
    private static byte animatePanel() {
        if (panelY > RecordStoreHelper.bounds[0][1]) {
            panelY -= RecordStoreHelper.getSlideStep();
            if (panelY < RecordStoreHelper.bounds[0][1]) {
                panelY = (short) RecordStoreHelper.bounds[0][1];
                return 0;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Runs in state 7, and in state 6 when there is no menu. It returns 7 while the pointer moves
     * and 0 once the pointer is hidden. The offset drops from -2 by 2 every third tick, so it
     * reaches -20 and hides after 9 steps, which is 27 ticks.
     */
    private byte fadeArrow() {
        turnCounter++;
        if (turnCounter == 3) {
            turnCounter = 0;
            arrowOffset = (byte) (arrowOffset - 2);
            if (arrowOffset < -18) {
                arrowVisible = false;
                arrowOffset = -2;
                return 0;
            }
        }
        return 7;
    }

    /**
     * Drives state 4 for 14 ticks. On tick 8 the flip sound plays and the current seat is marked
     * acted, which makes paintDiscards switch to that seat's lastTile. A seat that declared also
     * gets ronFlags, so an opponent's hand paints as laid-down backs. On tick 14 the count resets
     * and 0 returns to play.
     */
    private byte flipTile() {
        flipCount++;
        turnCounter = 0;
        if (flipCount == 8) {
            playSound(20);
            board.acted[MahjongBot.currentPlayer] = true;
            if (board.declared[MahjongBot.currentPlayer]) {
                board.ronFlags[MahjongBot.currentPlayer] = true;
            }
        } else if (flipCount == 14) {
            flipCount = 0;
            return 0;
        }
        return 4;
    }

    /**
     * Each pass handles screenState, updates the three avatars, repaints and sleeps 33 ms. A
     * continue skips that tail, so the next pass starts at once. States 1 and 10 do their own
     * repaint and sleep. The loop ends when finished is set or when the in-game menu returns -1.
     */
    public final void run() {
        while (true) {
            if (!finished) {
                switch (screenState) {
                    case 0:
                        // updateState advances the hand, and the phase it leaves decides the next
                        // screen: 3 starts the flip, 6 the result banner, 10 the win reactions and
                        // dialog, and 12 the player's pointer.
                        board.updateState();
                        switch (board.phase) {
                            case 0:
                                if (autoPlay) {
                                    waitCounter++;
                                    // After 100 counted passes, the opponent chosen by random % 3
                                    // (made non-negative) gets state 2 and automatic play stops.
                                    if (waitCounter == 100) {
                                        autoPlay = false;
                                        waitCounter = 0;
                                        players[Math.abs(MahjongBot.random.nextInt() % 3)].setState((byte) 2);
                                    }
                                }
                                if (!board.inRound) {
                                    continue;
                                }
                                break;
                            case 3:
                                screenState = 4;
                                continue;
                            case 5:
                                continue;
                            case 6:
                                resetIntro();
                                playSound(resultSoundCode());
                                screenState = 3;
                                continue;
                            case 10:
                                // The opponent whose kind equals the current player gets state 3
                                // and the others get state 4. State 5 then waits for all three to
                                // return to 0.
                                for (byte i = 0; i < players.length; i++) {
                                    if (players[i].kind == MahjongBot.currentPlayer) {
                                        players[i].setState((byte) 3);
                                    } else {
                                        players[i].setState((byte) 4);
                                    }
                                }
                                screenState = 5;
                                continue;
                            case 12:
                                // This applies only on the player's own turn with the timer
                                // running: the drawn tile is marked pending, the pointer is shown,
                                // and state 7 then fades it.
                                if (MahjongBot.currentPlayer == 0 && board.timerActive) {
                                    board.pending[0] = true;
                                    arrowVisible = true;
                                    screenState = 7;
                                }
                                continue;
                        }
                        break;
                    case 1:
                        screenState = animatePanel();
                        // Repaints only the panel plus one slide step below it, which covers the
                        // strip the panel has just left.
                        repaint(panelX, panelY, frameImage.getWidth(), frameImage.getHeight() + RecordStoreHelper.getSlideStep());
                        try {
                            Thread.sleep(33L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    case 3:
                        screenState = moveIntro();
                        break;
                    case 4:
                        screenState = flipTile();
                        break;
                    case 5:
                        if (players[0].state == 0 && players[1].state == 0 && players[2].state == 0) {
                            // Once every avatar is idle, the win dialog is built from the current
                            // player's tile counts, hand and melds, the round flags and the
                            // winning tile.
                            dialog = new FanHand(board.tileCounts[MahjongBot.currentPlayer], board.hands[MahjongBot.currentPlayer], board.meldTypes[MahjongBot.currentPlayer], board.roundEnded, board.savedCount, MahjongBot.currentTile, this);
                            screenState = 11;
                        }
                        break;
                    case 6:
                        // The key thread may drop menu at any moment, so this pass keeps its own
                        // reference.
                        PropShop shown = menu;
                        if (shown != null) {
                            shown.update();
                            if (shown.exitRequested) {
                                shown.releaseImages();
                                menu = null;
                                System.gc();
                            }
                            break;
                        }
                        // 菜单为空时按状态7处理
                    case 7:
                        screenState = fadeArrow();
                        break;
                    case 8:
                        arrangeTask.tick();
                        if (ArrangeTask.done) {
                            ArrangeTask.done = false;
                            arrangeTask = null;
                            screenState = 0;
                        }
                        break;
                    case 9:
                        boardCursor.tick();
                        if (boardCursor.done) {
                            boardCursor.done = false;
                            boardCursor = null;
                            screenState = 0;
                        }
                        break;
                    case 10:
                        // updateMainMenu returns 10 to stay, 0 to resume, or -1 after it has
                        // already released the images and left the game. On -1 the loop ends
                        // without repainting.
                        screenState = updateMainMenu();
                        if (screenState == 0) {
                            menuSelection = 0;
                            menuImage = null;
                        } else if (screenState == -1) {
                            return;
                        }
                        repaint();
                        try {
                            Thread.sleep(33L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    case 11:
                        if (dialog != null) {
                            // settle returns the next state. Leaving 11 frees the dialog and its
                            // image before the next pass.
                            screenState = dialog.settle();
                            if (screenState != 11) {
                                dialog.fanImage = null;
                                dialog = null;
                                System.gc();
                                continue;
                            }
                        }
                        break;
                    case 12:
                        // A result of 15 goes straight back to the shop. Any other result (101, 13
                        // or 14) first loads the banner sheet if it is not loaded.
                        screenState = checkRoundResult();
                        if (screenState == 15) {
                            continue;
                        }
                        if (lJsImage == null) {
                            try {
                                lJsImage = Image.createImage("/lJS.png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 13:
                        // finishRound returns 0 only after a drawn hand. The banner sheet is then
                        // freed and play resumes.
                        screenState = finishRound();
                        if (screenState == 0) {
                            lJsImage = null;
                            System.gc();
                            continue;
                        }
                        break;
                    case 14:
                        if (endingBox == null) {
                            // Built once. Creating it also deletes both save records and resets
                            // level, so a finished game cannot be resumed.
                            endingBox = new DialogText(20, 20, RecordStoreHelper.screenWidth - 40, RecordStoreHelper.screenWidth - 40, false);
                            endingBox.setColor(255, 255, 255);
                            endingBox.text = "恭喜通关，感谢您对本产品的支持！\n\n";
                            RecordStoreHelper.deleteStore("npcInfo");
                            RecordStoreHelper.deleteStore("npcState");
                            level = 0;
                        }
                        break;
                    case 15:
                        // actionPending, set by a shop purchase or skip, leads into play. Until
                        // then, each pass makes sure the shop boxes exist.
                        if (actionPending) {
                            actionPending = false;
                            screenState = 0;
                            continue;
                        }
                        startMenu();
                        break;
                    default:
                        break;
                }
                // releaseImages sets players to null on the exit paths, hence the check.
                if (players != null) {
                    for (byte j = 0; j < players.length; j++) {
                        players[j].update();
                    }
                }
                repaint();
                try {
                    Thread.sleep(33L);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            } else {
                return;
            }
        }
    }

    private void startMenu() {
        initMenu();
    }

    /**
     * Builds the shop boxes once per visit. clearMenu sets menuBox to null, so the next visit
     * rebuilds them with the current balance. priceBox sits at y 30, menuBox two lines below it
     * shows four lines, and resultBox sits 4 px under menuBox.
     */
    private void initMenu() {
        if (menuBox == null) {
            DialogText.initFont();
            font = DialogText.font;
            fontHeight = (byte) font.getHeight();
            priceBox = new DialogText((RecordStoreHelper.screenWidth - 180) / 2, 30, 180, font.getHeight() * 2, false);
            priceBox.text = "\f选择想胡的牌型\n\f需要" + priceOf(shopRowIndex + shopColIndex) + "金币\n";
            menuBox = new DialogText((RecordStoreHelper.screenWidth - 180) / 2, 30 + (font.getHeight() * 2) + 3, 180, font.getHeight() * 4, false);
            menuBox.text = "\n大四喜\t88番\n大三元\t88番\n绿一色\t88番\n九莲宝灯\t88番\n四杠\t88番\n连七对\t88番\n十三幺\t88番\n清幺九\t64番\n小四喜\t64番\n小三元\t64番\n字一色\t64番\n四暗刻\t64番\n一色双龙会\t64番\n";
            buyLabel = "购买";
            continueLabel = "继续";
            resultBox = new DialogText((RecordStoreHelper.screenWidth - 180) / 2, menuBox.clipTop + menuBox.viewHeight + 4, 180, font.getHeight() * 2, false);
            resultBox.text = "\f您还有: " + coins[0] + "金币\n";
        }
    }

    private void clearMenu() {
        menuBox = null;
        buyLabel = null;
        continueLabel = null;
        priceBox = null;
        resultBox = null;
        System.gc();
    }

    /**
     * Sums charWidth over the string. The byte index limits it to strings shorter than 128 chars.
     */
    private int measureText(String text) {
        int width = 0;
        for (byte i = 0; i < text.length(); i++) {
            width += font.charWidth(text.charAt(i));
        }
        return width;
    }

    /**
     * Draws only after initMenu has built the boxes. The bottom bar carries the buy label on the
     * left and continue on the right, matching the left and right soft keys in handleShopKey. The
     * selected line is highlighted at shopRowIndex, and menuBox draws its text starting from line
     * shopColIndex.
     */
    private void paintMenuBox(Graphics g) {
        if (menuBox != null) {
            g.setColor(165, 217, 219);
            g.fillRect(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);

            g.setColor(23, 171, 233);
            g.drawRect(2, 2, RecordStoreHelper.screenWidth - 5, RecordStoreHelper.screenHeight - 5);

            g.fillRect(0, (RecordStoreHelper.screenHeight - fontHeight) - 4 - 2, RecordStoreHelper.screenWidth, fontHeight + 4 + 2);

            int width = measureText(continueLabel);
            g.setColor(0);
            g.drawString(continueLabel, (RecordStoreHelper.screenWidth - width) - 4, (RecordStoreHelper.screenHeight - fontHeight) - 4, Graphics.LEFT | Graphics.TOP);

            width = measureText(buyLabel);
            g.drawString(buyLabel, 4, (RecordStoreHelper.screenHeight - fontHeight) - 4, Graphics.LEFT | Graphics.TOP);

            g.setColor(23, 171, 233);
            g.fillRoundRect(menuBox.x - 3, menuBox.clipTop - 3, menuBox.width + 6, 4 * menuBox.lineHeight + 6, 10, 10);
            g.setColor(0, 0, 0);
            g.drawRoundRect(menuBox.x - 3, menuBox.clipTop - 3, (menuBox.width + 6) - 1, (4 * menuBox.lineHeight + 6) - 1, 10, 10);

            g.setColor(23, 130, 253);
            g.fillRect(menuBox.x, menuBox.clipTop + (shopRowIndex * menuBox.lineHeight), menuBox.width, menuBox.lineHeight);

            priceBox.setColor(0, 0, 0);
            priceBox.drawText(g);
            resultBox.drawText(g);
            menuBox.setColor(0, 0, 0);
            menuBox.drawLine(g, shopColIndex);
        }
    }

    /**
     * Indices 0 to 6 cost 1000 and 7 to 12 cost 800. Any other index gives -1.
     */
    private static short priceOf(int index) {
        switch (index) {
            case 0:
                return 1000;
            case 1:
                return 1000;
            case 2:
                return 1000;
            case 3:
                return 1000;
            case 4:
                return 1000;
            case 5:
                return 1000;
            case 6:
                return 1000;
            case 7:
                return 800;
            case 8:
                return 800;
            case 9:
                return 800;
            case 10:
                return 800;
            case 11:
                return 800;
            case 12:
                return 800;
            default:
                return -1;
        }
    }

    /**
     * UP and DOWN move the highlight within four rows and scroll once it reaches an edge. For
     * example, at row 3 with scroll 2, DOWN keeps row 3 and scrolls to 3, giving index 6. At row 0
     * with scroll 2, UP gives scroll 1, index 1. FIRE or the left soft key buys item row + scroll
     * if the player can afford it, and otherwise opens the alert (state 100). The right soft key
     * skips with chosenPrice -1 at no cost.
     */
    private void handleShopKey(int gameAction, int keyCode) {
        switch (gameAction) {
            case Canvas.UP:
                shopRowIndex--;
                if (shopRowIndex < 0) {
                    shopColIndex--;
                    if (shopColIndex < 0) {
                        shopColIndex = 0;
                    }
                    shopRowIndex = 0;
                }
                if (lastPrice != priceOf(shopRowIndex + shopColIndex)) {
                    priceBox.text = "\f选择想胡的牌型\n\f需要" + priceOf(shopRowIndex + shopColIndex) + "金币\n";
                    break;
                }
                break;
            case Canvas.DOWN:
                shopRowIndex++;
                if (shopRowIndex > 3) {
                    shopRowIndex = 3;
                    shopColIndex++;
                    if (shopColIndex > 9) {
                        shopColIndex = 9;
                    }
                }
                if (lastPrice != priceOf(shopRowIndex + shopColIndex)) {
                    priceBox.text = "\f选择想胡的牌型\n\f需要" + priceOf(shopRowIndex + shopColIndex) + "金币\n";
                    break;
                }
                break;
            case Canvas.FIRE:
                if (coins[0] < priceOf(shopRowIndex + shopColIndex)) {
                    screenState = 100;
                    return;
                } else {
                    coins[0] -= priceOf(shopRowIndex + shopColIndex);
                    chosenPrice = (byte) (shopRowIndex + shopColIndex);
                    // board is created only if absent, so on later visits the existing board is
                    // kept and only chosenPrice changes.
                    if (board == null) {
                        board = new MahjongBot(chosenPrice);
                    }
                    clearMenu();
                    // run sees actionPending in state 15 and moves into play.
                    actionPending = true;
                    return;
                }
        }
        switch (keyCode) {
            case -7:
                chosenPrice = -1;
                if (board == null) {
                    board = new MahjongBot(chosenPrice);
                }
                clearMenu();
                actionPending = true;
                break;
            case -6:
                if (coins[0] < priceOf(shopRowIndex + shopColIndex)) {
                    screenState = 100;
                    return;
                } else {
                    coins[0] -= priceOf(shopRowIndex + shopColIndex);
                    chosenPrice = (byte) (shopRowIndex + shopColIndex);
                    if (board == null) {
                        board = new MahjongBot(chosenPrice);
                    }
                    clearMenu();
                    actionPending = true;
                    return;
                }
        }
    }

    /**
     * Slides the banner down 8 px per tick to half the screen, then holds it for three ticks
     * before acting on winState. For example, a 40 px banner on a 320 px screen starts at -40 and
     * settles at 160 after 25 ticks. 0 resumes play. 1 records the three opponents as beaten,
     * saves and shows the game screen. 2 deletes both records and leaves.
     */
    private byte finishRound() {
        if (slideY < RecordStoreHelper.screenHeight / 2) {
            slideY += 8;
            if (slideY > RecordStoreHelper.screenHeight / 2) {
                slideY = (short) (RecordStoreHelper.screenHeight / 2);
            }
            return 13;
        }
        turnCounter++;
        if (turnCounter == 3) {
            turnCounter = 0;
            slideY = (short) -slideHeight;
            switch (winState) {
                case 0:
                    return 0;
                case 1:
                    finished = true;
                    if (NpcGrid.states == null) {
                        System.out.println("npccccccc");
                    }
                    // Each opponent's id is marked 1 in NpcGrid.states, and the whole array is
                    // saved as "npcState" before the progress record is written.
                    NpcGrid.states[players[0].npcId] = 1;
                    NpcGrid.states[players[1].npcId] = 1;
                    NpcGrid.states[players[2].npcId] = 1;
                    int[] states = new int[NpcGrid.states.length];
                    for (byte i = 0; i < states.length; i++) {
                        states[i] = NpcGrid.states[i];
                    }
                    RecordStoreHelper.saveIntArray("npcState", states);
                    saveInfo();
                    releaseImages();
                    midlet.showGame();
                    break;
                case 2:
                    finished = true;
                    releaseImages();
                    RecordStoreHelper.deleteStore("npcState");
                    RecordStoreHelper.deleteStore("npcInfo");
                    midlet.exitToMenu();
                    break;
            }
        }
        return 13;
    }

    /**
     * Decides what follows a hand. If drawn, the banner shows with winState 0. If the
     * player has no coins left, it is a loss: the first call returns 101 to show the shop alert,
     * and the alert key calls again from state 101 to get 13. The first opponent at or below zero
     * ends the stage: it is a loss if any opponent holds more than the player, otherwise level
     * rises by 3. In every other case 15 opens the shop.
     */
    private byte checkRoundResult() {
        if (board.drawn) {
            winState = 0;
            return 13;
        }
        if (coins[0] <= 0) {
            winState = 2;
            if (screenState != 101) {
                return 101;
            }
            return 13;
        }
        // richest is the highest opponent balance. For example, balances of 500, 0, 300 and 800
        // give richest 800, which is above the player's 500, so the player loses. With 900 for the
        // player, the stage is cleared and level rises by 3, and the game ends at level 9 (state
        // 14).
        int richest = 0;
        for (byte i = 1; i < coins.length; i++) {
            if (coins[i] <= 0) {
                for (byte j = 1; j < coins.length; j++) {
                    if (richest < coins[j]) {
                        richest = coins[j];
                    }
                }
                if (richest > coins[0]) {
                    winState = 2;
                    return 13;
                }
                level += 3;
                if (level == 9) {
                    return 14;
                }
                winState = 1;
                return 13;
            }
        }
        return 15;
    }

    /**
     * In-game menu. It slides down by getSlideStep() per tick until it is vertically centred for
     * its 117 px height, then acts on a confirmed selection. 0 toggles sound and stays; 1 saves
     * and exits, returning -1; 2 resets the menu position and resumes with 0.
     */
    private byte updateMainMenu() {
        // Example: on a 320 px high screen, the menu stops at (320 - 117) / 2 = 101.
        if (menuY < (RecordStoreHelper.screenHeight - 117) / 2) {
            menuY += RecordStoreHelper.getSlideStep();
            if (menuY > (RecordStoreHelper.screenHeight - 117) / 2) {
                menuY = (short) ((RecordStoreHelper.screenHeight - 117) / 2);
            }
            return 10;
        }
        if (actionPending) {
            actionPending = false;
            switch (menuSelection) {
                case 0:
                    ItemBar.soundOn = !ItemBar.soundOn;
                    return 10;
                case 1:
                    finished = true;
                    saveInfo();
                    releaseImages();
                    midlet.exitToMenu();
                    return -1;
                case 2:
                    initPositions();
                    return 0;
            }
        }
        return 10;
    }

    /**
     * Puts the banner back at (104, 164) with blinking on, ready for state 3.
     */
    private void resetIntro() {
        drawCounter = 0;
        introActive = true;
        introY = 164;
        introX = 104;
    }

    /**
     * The state 3 timeline runs ten blinking ticks, then six 10 px moves toward the current
     * player's side (seat 0 down, 1 right, 2 up, 3 left), 60 px in all. On the seventh move tick
     * it returns 0 and play resumes. Any other current-player value keeps state 3.
     */
    private byte moveIntro() {
        if (introActive) {
            introBlink = (byte) (++introBlink % 2);
            introCounter++;
            if (introCounter == 10) {
                introCounter = 0;
                introBlink = 0;
                introActive = false;
            }
            return 3;
        }
        switch (MahjongBot.currentPlayer) {
            case 0:
                drawCounter++;
                if (drawCounter < 7) {
                    introY += 10;
                    return 3;
                }
                return 0;
            case 1:
                drawCounter++;
                if (drawCounter < 7) {
                    introX += 10;
                    return 3;
                }
                return 0;
            case 2:
                drawCounter++;
                if (drawCounter < 7) {
                    introY -= 10;
                    return 3;
                }
                return 0;
            case 3:
                drawCounter++;
                if (drawCounter < 7) {
                    introX -= 10;
                    return 3;
                }
                return 0;
        }
        return 3;
    }

    /**
     * @param g 一个Graphics对象
     * @param image 数字图片
     * @param n 要绘制的具体数字
     * @param x 数字右端的横坐标，从右向左绘制
     * @param y 纵坐标
     * @param digitHeight 数字图标的高度
     */
    private static void drawNumber(Graphics g, Image image, int n, int x, int y, int digitHeight) {
        // Walks the decimal string from its last digit. For each digit it moves x left by that
        // digit's width and clips to that width; getDigitRect gives the width and source x. For
        // example, 120 draws 0, then 2, then 1. Each character is parsed as a digit, so n is
        // expected to be non-negative.
        String number = String.valueOf(n);
        for (int i = number.length() - 1; i > -1; i--) {
            int digit = Integer.parseInt(number.substring(i, i + 1));
            short[] rect = RecordStoreHelper.getDigitRect(digit);
            x -= rect[0];
            g.setClip(x, y, rect[0], digitHeight);
            g.drawImage(image, x - rect[1], y, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
        }
    }

    /**
     * The restoring constructor reads this layout back: entries 0 to 2 are opponent ids, 3 to 6
     * balances with the player first, 7 to 11 prop counts, 12 the dealer and 13 the level.
     */
    private static void saveInfo() {
        int[] info = new int[14];
        info[0] = players[0].npcId;
        info[1] = players[1].npcId;
        info[2] = players[2].npcId;
        info[3] = coins[0];
        info[4] = coins[1];
        info[5] = coins[2];
        info[6] = coins[3];
        info[7] = PropShop.counts[0];
        info[8] = PropShop.counts[1];
        info[9] = PropShop.counts[2];
        info[10] = PropShop.counts[3];
        info[11] = PropShop.counts[4];
        info[12] = MahjongBot.dealer;
        info[13] = level;
        RecordStoreHelper.saveIntArray("npcInfo", info);
    }

    /**
     * Builds the code passed to playSound. Result codes 2, 5, 6 and 7 collapse to 2. 10 is
     * added for seat 0, or when the opponent's npcId is 0, 4 or 6. Seat s (1..3) is players[s -
     * 1]. Example: result 5 for seat 0 gives 12; result 3 for an opponent with id 1 gives 3.
     */
    private static int resultSoundCode() {
        int baseOffset = 0;
        switch (MahjongBot.currentPlayer) {
            case 0:
                baseOffset = 10;
                break;

            default:
                switch (players[MahjongBot.currentPlayer - 1].npcId) {
                    case 0:
                    case 4:
                    case 6:
                        baseOffset = 10;
                        break;
                    default:
                        baseOffset = 0;
                        break;
                }
                break;
        }
        int code = board.getResult();
        switch (code) {
            case 2:
            case 5:
            case 6:
            case 7:
                code = 2 + baseOffset;
                return code;

            default:
                code = board.getResult() + baseOffset;
                return code;
        }
    }

    /**
     * Codes 8 and 18 are silent, so result 8 plays nothing for any seat. Every other code goes to
     * sound.apply with 1.
     */
    private void playSound(int n) {
        switch (n) {
            case 8:
            case 18:
                return;
        }
        sound.apply(n, (byte) 1);
    }
}
