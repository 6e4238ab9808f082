/*
 * Scores a finished mahjong hand, shows the result and moves the coin totals. The constructor
 * copies the tile flags and splits the concealed tiles into a pair and groups of three. It files
 * every group into suitStats and groupCounts, then runs a fixed chain of check methods; their
 * codes become the lines of the result text and the total fan count. Several checks set boolean
 * fields that later checks read, so the order in collectFans carries meaning. Ten coins per fan
 * are taken from every other seat into points, which settle then walks the shared
 * MahjongCanvas.coins toward, one step per frame, until onKeyPressed ends the display and paint
 * draws the tiles, the fan list and the total.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FanHand {
    /**
     * Used only by paint, for the tile face images in handTiles.
     */
    public MahjongCanvas game;
    /**
     * Tile counts indexed by suit row and index: rows 0 to 2 hold nine entries each and row 3
     * holds winds and dragons. This is the caller's array, not a copy. search changes it only for
     * the length of one test, but tally finally adds the meld tiles to it, so checkNineGates and
     * checkFourOfKind see the whole hand.
     */
    public byte[][] handCounts;
    /**
     * Tile ids as suit * 9 + index, with honors from 27; the caller's array is shared. The first
     * meldCount slots hold the melds, search overwrites the following slots group by group and
     * puts the pair in the last two, so with fourteen slots the group middles sit at slots 1, 4, 7
     * and 10.
     */
    public byte[] tileIds;
// 是否自摸
    public boolean selfDraw;
// 手牌中的副露张数
    public byte meldCount;
    /**
     * Top-left corner of fanImage, centered on the screen; the panel, the tile row and the total
     * are all placed relative to it.
     */
    private short originX;
    private short originY;
    /**
     * Private copy of the caller's flags. Only the middle slot of each three-slot group is read:
     * tally turns meld codes 1 and 3 into 4 and 0, and decompose writes 1 for a hand triplet and 5
     * for a hand run.
     */
    private byte[] tileFlags;
    /**
     * Id of the pair tile, read from the last slot after search placed the pair there; every check
     * that tests the pair reads this field.
     */
    private byte lastTile;
    /**
     * Group counts indexed by group, kind and the index of the group's middle tile, with dragons
     * shifted down by 4. A run is therefore filed under its middle tile: a run over indices 0, 1
     * and 2 is counted at index 1, and one over 6, 7 and 8 at index 7.
     */
    public byte[][][] suitStats;
    /**
     * winSuit and winIndex split the winning tile id given to the constructor.
     */
    private byte winSuit;
    private byte winIndex;
    /**
     * Per-group totals by kind, the same numbers as suitStats summed over the index.
     */
    private byte[][] groupCounts;
    /**
     * Sum of the point values of all listed fans, built up by buildScoreText.
     */
    private int scoreSum;
    public Image fanImage;
    /**
     * Seat read from MahjongBot.currentPlayer: it receives every payment, and paint reads its meld
     * types.
     */
    private byte dealerSeat;
    public DialogText panel;
    /**
     * Coin totals after payment; settle moves MahjongCanvas.coins toward these values.
     */
    private int[] points;
    public StringBuffer text;
    public Font font;
    /**
     * Left edge of the tile row: 224 px is fourteen tiles at 16 px each, centered on the screen.
     */
    private byte startX;
    /**
     * settle moves coins only while this is false.
     */
    private boolean roundOver;
    /**
     * Set by a FIRE press and cleared by the next settle call, which then applies the totals at
     * once.
     */
    private boolean resetRequested;
    private String scoreText;

    /**
     * Fields from here on are set by earlier checks in collectFans and read by later ones to keep
     * a code from being added twice. They start false for each new object, so each FanHand scores
     * one hand only.
     */
    public boolean limitHand;
    public boolean pureDoubleRunFlag;
    public boolean pungFlag;
    public boolean shiftedPungsFlag;
    public boolean threeWindPungsFlag;
    public boolean mixedDoubleRunFlag;
    public boolean allPungsFlag;
    private boolean jadeFlag;
    public boolean sevenPairsFlag;
    public boolean concealedPungsFlag;
    public boolean dragonPungsFlag;
    public boolean threeSuitDragonFlag;
    public boolean fourRunsFlag;
    public boolean simplesFlag;
    private boolean oldYoungFlag;
    private boolean noHonorsFlag;
    public boolean singleWaitFlag;

    /**
     * Chooses one of three scoring paths. checkSevenPairs and checkOrphans work on the raw counts.
     * When one of them hits, the result has two slots: that code, then 80 for a self-draw or 0,
     * and a 0 ends the buildScoreText loop. Otherwise tally splits the hand and collectFans runs
     * the full chain of checks.
     */
    private byte[] evaluate(byte[] flags) {
        byte[] result = new byte[2];
        byte fan;
        // On the seven-pairs path tally never runs, so no decomposition rewrites tileIds and no
        // group tables are filled.
        if ((fan = this.checkSevenPairs()) != 0) {
            result[0] = fan;
            if (this.selfDraw) {
                result[1] = 80;
            }

            MahjongBot.sortRange(this.tileIds, 0, this.tileIds.length);
            return result;
        } else if ((fan = this.checkOrphans()) != 0) {
            result[0] = fan;
            if (this.selfDraw) {
                result[1] = 80;
            }

            return result;
        } else {
            this.tally(this.handCounts, this.tileIds, flags, this.meldCount);
            return this.collectFans();
        }
    }

    /**
     * All scoring happens in the constructor. After it returns, suitStats and groupCounts are
     * dropped, so no check method may be called later. The tiles and counts arrays stay shared
     * with the caller, and tally changes both.
     */
    public FanHand(byte[][] counts, byte[] tiles, byte[] flags, boolean selfDraw, byte meldCount, int winTile, MahjongCanvas game) {
        this.game = game;
        this.dealerSeat = MahjongBot.currentPlayer;
        // Computed before scoring because only paint uses it; it does not depend on the hand.
        this.startX = (byte)((RecordStoreHelper.screenWidth - 224) / 2);

// 手牌：tileIds 直接引用，tileFlags 复制一份
        this.tileIds = tiles;
        // decompose and tally write into tileFlags, so the copy keeps the caller's flags array
        // unchanged while tileIds, which is shared, is rewritten.
        this.tileFlags = new byte[flags.length];
        System.arraycopy(flags, 0, this.tileFlags, 0, flags.length);

// 手牌计数与副露张数
        this.handCounts = counts;
        this.meldCount = meldCount;

// 胜利信息
        this.selfDraw = selfDraw;
        // Example: winTile 22 gives winSuit 2 and winIndex 4; a winTile of 27 or more gives
        // winSuit 3, which the wait checks skip.
        this.winSuit = (byte)(winTile / 9);
        this.winIndex = (byte)(winTile % 9);

// 初始化组合
        this.suitStats = newStats(this.suitStats);
        this.groupCounts = this.newCounts(this.groupCounts);
        // buildScoreText also adds up scoreSum, which the payment loop below needs, so this call
        // must come before it.
        this.text = this.buildScoreText(this.evaluate(this.tileFlags));

        // 加载番种界面资源
        try {
            this.fanImage = Image.createImage("/fan.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The frame is centered on the screen using the image size, so fanImage has to be loaded
        // before this line.
        this.originX = (short)((RecordStoreHelper.screenWidth - this.fanImage.getWidth()) / 2);
        this.originY = (short)((RecordStoreHelper.screenHeight - this.fanImage.getHeight()) / 2);
        DialogText.initFont();
        this.font = DialogText.font;
        int lineHeight = this.font.getHeight();
        // The text panel sits 19 px inside the frame's left and right edges, starts one line above
        // the frame and is two lines taller than it.
        this.panel = new DialogText(this.originX + 19, this.originY - lineHeight, this.fanImage.getWidth() - 38, this.fanImage.getHeight() + lineHeight * 2, true);
        this.panel.text = this.text.toString();
        // Starts from the current coins of every seat; the loop below turns this copy into the
        // final totals.
        this.points = new int[MahjongCanvas.coins.length];
        System.arraycopy(MahjongCanvas.coins, 0, this.points, 0, this.points.length);

        // 每番 10 分，其余玩家向 dealerSeat 付分，不够时付光
        for (byte seat = 0; seat < this.points.length; seat++) {
            if (seat != this.dealerSeat) {
                // Example: with scoreSum 12 each payer owes 120. A seat holding 100 hands over its
                // 100 and drops to 0, so the receiving seat may gain less than 120 from that
                // payer.
                if (this.points[seat] - this.scoreSum * 10 < 0) {
                    this.points[this.dealerSeat] += this.points[seat];
                    this.points[seat] = 0;
                } else {
                    this.points[seat] -= this.scoreSum * 10;
                    this.points[this.dealerSeat] += this.scoreSum * 10;
                }
            }
        }

        // Shown as the fan total; it is the sum of fan values, not the coin amount paid.
        this.scoreText = String.valueOf(this.scoreSum);
        // These tables are needed only during scoring and are released here; any check called
        // after this point would fail on them.
        this.suitStats = null;
        this.groupCounts = null;
    }

    /**
     * Called once per frame. It returns 11 while the result stays on screen and 12 once FIRE has
     * been handled. In that case coins jumps to the final totals and board.phase is set to 14.
     */
    public final byte settle() {
        // A FIRE press skips the rest of the animation: coins take the final totals at once and
        // the board moves to phase 14.
        if (this.resetRequested) {
            this.resetRequested = false;
            for (byte seat = 0; seat < this.points.length; seat++) {
                MahjongCanvas.coins[seat] = this.points[seat];
            }

            MahjongCanvas.board.phase = 14;
            return 12;
        } else {
            if (!this.roundOver) {
                // 分数逐帧向结算结果靠拢
                for (byte seat = 0; seat < this.points.length; seat++) {
                    if (seat != this.dealerSeat) {
                        // Payers only lose coins, so stepping down by one per frame until equal
                        // reaches the target; a seat paying 120 takes 120 frames.
                        if (this.points[seat] != MahjongCanvas.coins[seat]) {
                            MahjongCanvas.coins[seat]--;
                        }
                    } else if (this.points[seat] > MahjongCanvas.coins[seat]) {
                        MahjongCanvas.coins[seat] += 3;
                    } else {
                        MahjongCanvas.coins[seat] = this.points[seat];
                    }
                }
            }

            return 11;
        }
    }

    /**
     * Only FIRE acts. It just sets resetRequested, and the next settle call applies the totals and
     * returns 12.
     */
    public final void onKeyPressed(int key) {
        switch(key) {
            case Canvas.FIRE:
                this.resetRequested = true;
                break;
            default:
                break;
        }
    }

    /**
     * Draws back to front: the background fill, the clipped fan list, the tile row 28 px above the
     * frame, then fanImage over all of them and the total on top. Tiles are spaced 16 px apart
     * from startX, one slot per tile id.
     */
    public final void paint(Graphics g) {
        g.setColor(242, 169, 29);
        g.fillRect(this.originX + 4, this.originY + 4, this.fanImage.getWidth() - 8, this.fanImage.getHeight() - 8);
        // The clip keeps the fan list inside the frame's inner width so long lines are cut off;
        // the full-screen clip is restored before the tiles, which sit above the frame.
        g.setClip(this.originX + 19, this.originY, this.fanImage.getWidth() - 38, this.fanImage.getHeight());
        this.panel.drawTextWithTabs(g);
        g.setClip(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);

        // 绘制副露
        for (byte i = 0; i < this.meldCount; i++) {
            // The meld type is read per tile slot of the receiving seat. Type 2 stacks a second
            // backing 8 px higher and raises the face. Type 5 draws only the backing at source x
            // 34, with no face. Type 6 draws that backing plus a raised backing and face, and any
            // other type draws one backing at source x 17 with its face.
            switch(MahjongCanvas.board.meldTypes[this.dealerSeat][i]) {
                case 2:
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage, this.startX + i * 16, this.originY - 26 - 2, 17, 26, 17, 0);
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage, this.startX + i * 16, this.originY - 26 - 2 - 8, 17, 26, 17, 0);
                    g.drawImage(this.game.handTiles[this.tileIds[i]], this.startX + i * 16 + 2, this.originY - 26 - 2 + 2 - 8, Graphics.LEFT | Graphics.TOP);
                    break;
                case 5:
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage, this.startX + i * 16, this.originY - 26 - 2, 17, 26, 34, 0);
                    break;
                case 6:
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage, this.startX + i * 16, this.originY - 26 - 2, 17, 26, 34, 0);
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage, this.startX + i * 16, this.originY - 26 - 2 - 8, 17, 26, 17, 0);
                    g.drawImage(this.game.handTiles[this.tileIds[i]], this.startX + i * 16 + 2, this.originY - 26 - 2 + 2 - 8, Graphics.LEFT | Graphics.TOP);
                    break;
                default:
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage, this.startX + i * 16, this.originY - 26 - 2, 17, 26, 17, 0);
                    g.drawImage(this.game.handTiles[this.tileIds[i]], this.startX + i * 16 + 2, this.originY - 26 - 2 + 2, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        }

        // 绘制其余手牌
        for (byte i = this.meldCount; i < this.tileIds.length; i++) {
            // Concealed tiles use the backing at source x 0 and put the face 9 px down instead of
            // 2.
            MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage, this.startX + i * 16, this.originY - 26 - 2, 17, 26, 0, 0);
            g.drawImage(this.game.handTiles[this.tileIds[i]], this.startX + i * 16 + 2, this.originY - 26 - 2 + 9, Graphics.LEFT | Graphics.TOP);
        }

        g.drawImage(this.fanImage, this.originX, this.originY, Graphics.LEFT | Graphics.TOP);
        // The total is centered on the point 154, 154 inside fanImage, using the measured width
        // and half the font height.
        int width = textWidth(this.scoreText, this.font);
        g.drawString(this.scoreText, this.originX + 154 - width / 2, this.originY + 154 - this.font.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Adds up Font.charWidth over the characters; paint uses the result to center scoreText
     * horizontally.
     */
    private static int textWidth(String s, Font font) {
        int width = 0;
        for (byte i = 0; i < s.length(); i++) {
            width += font.charWidth(s.charAt(i));
        }

        return width;
    }

    /**
     * Each nonzero code must have a fanName entry, because fanName returns null outside 1..81.
     * The loop stops at the first 0, so the used codes must come before any zero.
     */
    private StringBuffer buildScoreText(byte[] fans) {
        StringBuffer buffer = new StringBuffer();
// 将牌型依次转换为文字描述，并累计番数
        for (byte i = 0; i < fans.length && fans[i] != 0; i++) {
// 每个条目包含名称、番数，通过控制字符(9/10)进行分隔
            String entry = fanName(fans[i]);
            // Example: the entry 清一色\t24\n puts start just after the tab and ends the substring
            // before the newline, so fanValue is 24 and scoreSum grows by 24. The whole entry, tab
            // and newline included, goes into the panel text, where drawTextWithTabs lays it out.
            int start = entry.lastIndexOf(9) + 1;
            String fanValue = entry.substring(start, entry.lastIndexOf(10));
            this.scoreSum += Integer.parseInt(fanValue);
            buffer = buffer.append(entry);
        }
        return buffer;
    }

    /**
     * Tests on a copy, so the caller's counts stay intact, whether the counts split completely
     * into triplets and runs. Each index is revisited until it is empty: three or more take a
     * triplet, otherwise a run must start there, otherwise the split fails. A choice is never
     * undone, so triplets are always taken before runs at the same index.
     */
    private static boolean canFormSets(byte[][] counts) {
        // 复制一份计数，贪心地拆出刻子与顺子
        byte[][] copy = new byte[counts.length][];
        copy[0] = new byte[9];
        copy[1] = new byte[9];
        copy[2] = new byte[9];
        // Only the honor row takes its length from the input; the three suit rows are always nine
        // long.
        copy[3] = new byte[counts[3].length];
        System.arraycopy(counts[0], 0, copy[0], 0, copy[0].length);
        System.arraycopy(counts[1], 0, copy[1], 0, copy[1].length);
        System.arraycopy(counts[2], 0, copy[2], 0, copy[2].length);
        System.arraycopy(counts[3], 0, copy[3], 0, copy[3].length);

        // copy.length - 1 limits this loop to the suit rows 0 to 2; the last row, honors, is
        // handled below with triplets only.
        for (byte suit = 0; suit < copy.length - 1; suit++) {
            byte index = 0;
            // index is not advanced after taking a group, so the same index is tested again.
            // Example: a count of 4 first loses a triplet and then must start a run with its last
            // tile; 1, 1, 1 at indices 3, 4, 5 becomes one run and all three reach zero.
            while (index < copy[suit].length) {
                if (copy[suit][index] != 0) {
                    if (copy[suit][index] > 2) {
                        // 三张以上先当成刻子
                        copy[suit][index] -= 3;
                        continue;
                    }

// 不足三张时尝试组成顺子：相邻三个点位必须同时非零
                    if (index + 2 < 9 && copy[suit][index] != 0 && copy[suit][index + 1] != 0 && copy[suit][index + 2] != 0) {
                        copy[suit][index]--;
                        copy[suit][index + 1]--;
                        copy[suit][index + 2]--;
                        continue;
                    }

                    return false;
                }
                index++;
            }
        }

// 字牌只能组成刻子
        byte honor = 0;
        // Each honor count must drain by triplets, so only counts of 0 and 3 pass; a 1, 2 or 4
        // returns false.
        while (honor < copy[3].length) {
            if (copy[3][honor] != 0) {
                if (copy[3][honor] > 2) {
                    copy[3][honor] -= 3;
                    continue;
                }
                return false;
            }
            // Returns true only after the last honor index is cleared; an empty honor row never
            // enters the loop and yields false.
            if (++honor == copy[3].length) {
                return true;
            }
        }
        return false;
    }

// 跟 canFormSets 同样的策略，但每消费一组就把牌面 ID 写入 tileIds/tileFlags
    private byte[] decompose(byte[][] counts, byte offset) {
        // Called only after canFormSets approved the same counts, so in that flow the null returns
        // are not reached. offset is the first slot after the melds; each group fills three slots
        // and only its middle slot gets a kind code.
        byte[][] copy = new byte[counts.length][];
        copy[0] = new byte[9];
        copy[1] = new byte[9];
        copy[2] = new byte[9];
        copy[3] = new byte[counts[3].length];
        System.arraycopy(counts[0], 0, copy[0], 0, copy[0].length);
        System.arraycopy(counts[1], 0, copy[1], 0, copy[1].length);
        System.arraycopy(counts[2], 0, copy[2], 0, copy[2].length);
        System.arraycopy(counts[3], 0, copy[3], 0, copy[3].length);

        for (byte suit = 0; suit < copy.length - 1; suit++) {
            byte index = 0;
            while (index < copy[suit].length) {
                if (copy[suit][index] != 0) {
                    if (copy[suit][index] > 2) {
                        copy[suit][index] -= 3;
                        // Triplet: three equal ids and code 1 in the middle slot; suit 1 index 4
                        // writes id 13 three times.
                        this.tileIds[offset] = (byte)(suit * 9 + index);
                        this.tileIds[offset + 1] = this.tileIds[offset];
                        this.tileIds[offset + 2] = this.tileIds[offset];
                        this.tileFlags[offset + 1] = 1;
                        offset += 3;
                        continue;
                    }

                    if (index + 2 < 9 && copy[suit][index] != 0 && copy[suit][index + 1] != 0 && copy[suit][index + 2] != 0) {
                        copy[suit][index]--;
                        copy[suit][index + 1]--;
                        copy[suit][index + 2]--;
                        // Run: ids rise by one from the start index, with code 5 in the middle
                        // slot; start index 2 in suit 0 writes ids 2, 3 and 4.
                        this.tileIds[offset] = (byte)(suit * 9 + index);
                        this.tileIds[offset + 1] = (byte)(this.tileIds[offset] + 1);
                        this.tileIds[offset + 2] = (byte)(this.tileIds[offset + 1] + 1);
                        this.tileFlags[offset + 1] = 5;
                        offset += 3;
                        continue;
                    }

                    return null;
                }
                index++;
            }
        }

        byte honor = 0;
        while (honor < copy[3].length) {
            if (copy[3][honor] != 0) {
                if (copy[3][honor] > 2) {
                    copy[3][honor] -= 3;
                    this.tileFlags[offset + 1] = 1;
                    // Honor ids start at 27, so honor index 0 becomes id 27 and index 4 becomes id
                    // 31.
                    this.tileIds[offset] = (byte)(27 + honor);
                    this.tileIds[offset + 1] = this.tileIds[offset];
                    this.tileIds[offset + 2] = this.tileIds[offset];
                    offset += 3;
                    continue;
                }
                return null;
            }
            if (++honor == copy[3].length) {
                // Returns this.tileFlags itself, so the caller and this object share the result
                // array.
                return this.tileFlags;
            }
        }

        return null;
    }

    /**
     * 依次尝试每个可作雀头的对子；余下的牌能组成面子时交给 decompose 写入，
     * 并把雀头记在 tiles 的最后两位。
     */
    private byte[] search(byte[][] counts, byte[] tiles, byte[] flags, byte offset) {
        // Pairs are tried from the lowest suit and index, and the first pair whose remainder
        // splits is kept, so each hand yields exactly one decomposition. The counts are restored
        // in both branches, leaving the caller's counts as they were. When no pair works, flags is
        // returned and tileIds keep their old contents.
        for (byte suit = 0; suit < counts.length; suit++) {
            for (byte index = 0; index < counts[suit].length; index++) {
                if (counts[suit][index] > 1) {
// 假设这对牌作为雀头
                    counts[suit][index] -= 2;
                    if (canFormSets(counts)) {
                        byte[] result = this.decompose(counts, offset);
                        tiles[tiles.length - 1] = (byte)(suit * 9 + index);
                        tiles[tiles.length - 2] = tiles[tiles.length - 1];
                        counts[suit][index] += 2;
                        return result;
                    }

                    counts[suit][index] += 2;
                }
            }
        }
        return flags;
    }

    /**
     * Runs search on the concealed counts, files every group into suitStats and groupCounts by the
     * code in its middle slot, records the pair, and finally adds the meld tiles to counts. The
     * meld tiles are added last so that search splits only the concealed part, while later checks
     * on handCounts see every tile.
     */
    private void tally(byte[][] counts, byte[] tiles, byte[] flags, byte meldTiles) {
        byte[] groupFlags = this.search(counts, tiles, flags, meldTiles);

        // 副露：每组中间一张的标记决定面子种类
        for (byte i = 1; i < meldTiles; i += 3) {
            // suitOf returns 3 for winds and 4 for dragons; the rows of suitStats and groupCounts
            // follow the same numbering.
            byte group = suitOf(tiles[i]);
            int index = tiles[i] % 9;
            // Dragons share row 3 with winds and start at index 4, so subtracting 4 makes them
            // index from 0 in their own smaller tables.
            if (group == 4) {
                index -= 4;
            }

            int kind = 0;
            // Meld codes map to kinds: 1 becomes kind 4 and 3 becomes kind 0, and tileFlags is
            // rewritten to match so later checks that read tileFlags see the same codes. Code 2
            // stays kind 2, 6 gives kind 3 and any other code is filed as kind 0.
            switch(groupFlags[i]) {
                case 1:
                    groupFlags[i] = 4;
                    kind = 4;
                    break;
                case 2:
                    kind = 2;
                    break;
                case 3:
                    groupFlags[i] = 0;
                    kind = 0;
                    break;
                case 6:
                    kind = 3;
                    break;
                default:
                    break;
            }

            this.suitStats[group][kind][index]++;
            this.groupCounts[group][kind]++;
        }

        // 手中拆出的面子
        for (int i = meldTiles + 1; i < groupFlags.length - 2; i += 3) {
            byte group = suitOf(tiles[i]);
            int index = tiles[i] % 9;
            if (group == 4) {
                index -= 4;
            }

            int kind = 0;
            // Hand groups become kind 1 for a triplet and kind 5 for a run; any other code falls
            // to kind 0.
            switch(groupFlags[i]) {
                case 1:
                    kind = 1;
                    break;
                case 5:
                    kind = 5;
                    break;
                default:
                    break;
            }

            this.suitStats[group][kind][index]++;
            this.groupCounts[group][kind]++;
        }

        // search placed the pair in the last slot, so from here on lastTile is the pair tile for
        // every check.
        this.lastTile = tiles[tiles.length - 1];

        for (int i = 0; i < meldTiles; i++) {
            // Example: a meld of ids 9, 10 and 11 adds one each to counts[1][0], counts[1][1] and
            // counts[1][2].
            counts[tiles[i] / 9][tiles[i] % 9]++;
        }
    }

    // 按分组统计面子：0..2 为数牌（6 类 x 10），3、4 为字牌
    // 第二维为面子种类（0..3 刻/杠，4、5 顺子），第三维为点数
    private static byte[][][] newStats(byte[][][] stats) {
        // The argument is ignored and a fresh table is built. Suit rows have 10 index slots, one
        // more than the highest index, which lets some scans read index + 2 or + 3 without leaving
        // the row; winds get 4 kinds by 5 slots and dragons 4 kinds by 4.
        byte[][][] result = new byte[5][][];
        result[0] = new byte[6][10];
        result[1] = new byte[6][10];
        result[2] = new byte[6][10];
        result[3] = new byte[4][5];
        result[4] = new byte[4][4];
        return result;
    }

    /**
     * Also ignores its argument. Each row is as long as the kind count of the matching suitStats
     * row, giving 6 kinds for suits and 4 for honors, so suitStats must already exist.
     */
    private byte[][] newCounts(byte[][] counts) {
        byte[][] result = new byte[this.suitStats.length][];
        for (byte i = 0; i < result.length; i++) {
            result[i] = new byte[this.suitStats[i].length];
        }

        return result;
    }

    // 返回牌所属的分组：0..2 为三种数牌，3 为风牌，4 为箭牌，其他为 -1
    private static byte suitOf(byte tile) {
        int suit = tile / 9;
        int index = tile % 9;
        switch(suit) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                // Row 3 indices 0 to 3 are winds and 4 and up are dragons; id 31 has index 4 and
                // files as a dragon.
                if (index < 4) {
                    return 3;
                }

                return 4;
            default:
                return -1;
        }
    }

    /**
     * Four wind groups of any kind give code 1. It sets threeWindPungsFlag, which keeps
     * checkThreeWindPungs from adding 38, and allPungsFlag, which keeps checkAllPungs from adding
     * 48.
     */
    private byte checkBigFourWinds() {
        if (this.groupCounts[3][0] + this.groupCounts[3][1] + this.groupCounts[3][2] + this.groupCounts[3][3] == 4) {
            this.threeWindPungsFlag = true;
            this.allPungsFlag = true;
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Three dragon groups of any kind give code 2; dragonPungsFlag then keeps checkDragonPung from
     * adding 59.
     */
    private byte checkBigThreeDragons() {
        if (this.groupCounts[4][0] + this.groupCounts[4][1] + this.groupCounts[4][2] + this.groupCounts[4][3] == 3) {
            this.dragonPungsFlag = true;
            return 2;
        } else {
            return 0;
        }
    }

    private byte checkAllGreen() {
        // The pair must be suit 2 at index 1, 2, 3, 5 or 7, or row 3 index 5, which suitOf files
        // as dragon index 1. The count covers suit 2 runs filed at 2 and suit 2 triplets or kongs
        // at those five indices; dragon index 1 groups are added only when that first count is not
        // 4. A hit sets jadeFlag, which makes checkOneSuitPlusHonors return 0.
        int pairSuit = this.lastTile / 9;
        int pairIndex = this.lastTile % 9;
        if (pairSuit == 2 && (pairIndex == 1 || pairIndex == 2 || pairIndex == 3 || pairIndex == 5 || pairIndex == 7) || pairSuit == 3 && pairIndex == 5) {
            byte count = 0;
            count += this.suitStats[2][4][2];
            count += this.suitStats[2][5][2];
            count += this.suitStats[2][0][1] + this.suitStats[2][1][1] + this.suitStats[2][2][1] + this.suitStats[2][3][1];
            count += this.suitStats[2][0][2] + this.suitStats[2][1][2] + this.suitStats[2][2][2] + this.suitStats[2][3][2];
            count += this.suitStats[2][0][3] + this.suitStats[2][1][3] + this.suitStats[2][2][3] + this.suitStats[2][3][3];
            count += this.suitStats[2][0][5] + this.suitStats[2][1][5] + this.suitStats[2][2][5] + this.suitStats[2][3][5];
            count += this.suitStats[2][0][7] + this.suitStats[2][1][7] + this.suitStats[2][2][7] + this.suitStats[2][3][7];
            if (count == 4) {
                this.jadeFlag = true;
                return 3;
            }

            count += this.suitStats[4][0][1] + this.suitStats[4][1][1] + this.suitStats[4][2][1] + this.suitStats[4][3][1];
            if (count == 4) {
                this.jadeFlag = true;
                return 3;
            }
        }

        return 0;
    }

    /**
     * All four groups must lie in the pair's suit. handCounts now includes the meld tiles, and
     * each index must equal the pattern or exceed it by one, with exactly one index over. Example:
     * 3, 1, 1, 1, 2, 1, 1, 1, 3 has its extra at index 4 and gives 4; a missing tile, a second
     * extra or no extra gives 0. A hit sets limitHand, which makes checkFullFlush return 0.
     */
    private byte checkNineGates() {
        int suit;
        if ((suit = this.lastTile / 9) < 3) {
            byte extra = 0;
            if (this.groupCounts[suit][0] + this.groupCounts[suit][1] + this.groupCounts[suit][2] + this.groupCounts[suit][3] + this.groupCounts[suit][4] + this.groupCounts[suit][5] == 4) {
                byte[] pattern = new byte[]{3, 1, 1, 1, 1, 1, 1, 1, 3};

                for (byte index = 0; index < this.handCounts[suit].length; index++) {
                    switch(this.handCounts[suit][index] - pattern[index]) {
                        case 0:
                            break;
                        case 1:
                            extra++;
                            break;
                        default:
                            return 0;
                    }
                }
                if (extra == 1) {
                    this.limitHand = true;
                    return 4;
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * Counts kinds 2 and 3 over every group: three give 17, four give 5, and fewer give nothing.
     */
    private byte checkKongs() {
        switch(this.groupCounts[0][2] + this.groupCounts[0][3] + this.groupCounts[1][2] + this.groupCounts[1][3] + this.groupCounts[2][2] + this.groupCounts[2][3] + this.groupCounts[3][2] + this.groupCounts[3][3] + this.groupCounts[4][2] + this.groupCounts[4][3]) {
            case 3:
                return 17;
            case 4:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Runs before tally, so only the concealed counts are seen. Seven consecutive indices in one
     * suit holding exactly two tiles return 6 at once and set limitHand, sevenPairsFlag and
     * singleWaitFlag. Otherwise each count of 2 adds one pair and each count of 4 adds two, and
     * exactly seven give 19. Example: two each of suit 0 indices 1 to 7 gives 6, while four of one
     * tile plus five other pairs gives 19.
     */
    private byte checkSevenPairs() {
        byte pairs = 0;

        for (byte suit = 0; suit < 3; suit++) {
            // 同一花色中连续成对的点数
            byte run = 0;
            for (byte index = 0; index < this.handCounts[suit].length; index++) {
                if (this.handCounts[suit][index] == 2) {
                    run++;
                    pairs++;
                    if (run == 7) {
                        this.limitHand = true;
                        this.sevenPairsFlag = true;
                        this.singleWaitFlag = true;
                        return 6;
                    }
                } else {
                    // A count other than 2 breaks the run, so a 4 in the middle of a sequence
                    // starts the count of consecutive indices again.
                    run = 0;
                    if (this.handCounts[suit][index] == 4) {
                        pairs += 2;
                    }
                }
            }
        }

        // Row 3 holds both winds and dragons, so this loop covers every honor tile.
        for (byte index = 0; index < this.handCounts[3].length; index++) {
            if (this.handCounts[3][index] == 2) {
                pairs += 1;
            } else if (this.handCounts[3][index] == 4) {
                pairs += 2;
            }
        }

        if (pairs == 7) {
            return 19;
        } else {
            return 0;
        }
    }

    /**
     * Checks indices 0 and 8 of each suit and every honor index: each must hold one or two tiles,
     * and at most one position may hold two. count grows by one per accepted position, so 13 means
     * six suit ends plus seven honor positions. Code 7 is returned without tally or any flag.
     */
    private byte checkOrphans() {
        byte count = 0;
        boolean hasPair = false;

        for (byte suit = 0; suit < this.handCounts.length - 1; suit++) {
            switch(this.handCounts[suit][0]) {
                case 1:
                    break;
                case 2:
                    if (hasPair) {
                        return 0;
                    }
                    hasPair = true;
                    break;
                default:
                    return 0;
            }
            count++;

            switch(this.handCounts[suit][8]) {
                case 1:
                    break;
                case 2:
                    if (hasPair) {
                        return 0;
                    }
                    hasPair = true;
                    break;
                default:
                    return 0;
            }
            count++;
        }

        for (byte index = 0; index < this.handCounts[3].length; index++) {
            switch(this.handCounts[3][index]) {
                case 1:
                    break;
                case 2:
                    if (hasPair) {
                        return 0;
                    }
                    hasPair = true;
                    break;
                default:
                    return 0;
            }
            count++;
        }

        if (count == 13) {
            return 7;
        } else {
            return 0;
        }
    }

    /**
     * Needs a suit pair at index 0 or 8, then walks the middle slot of every group. Its tileFlags
     * code must be 0 to 3 and its tile a suit tile at index 0 or 8; an honor group or any other
     * code ends with 0. A hit sets allPungsFlag and noHonorsFlag and returns 8.
     */
    private byte checkAllTerminals() {
        int index = this.lastTile % 9;
        if (this.lastTile / 9 < 3 && (index == 0 || index == 8)) {
            // With fourteen slots i visits 1, 4, 7 and 10 and stops before the pair slots.
            for (byte i = 1; i < this.tileFlags.length - 2; i += 3) {
                switch(this.tileFlags[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (this.tileIds[i] / 9 < 3) {
                            switch(this.tileIds[i] % 9) {
                                case 0:
                                case 8:
                                    // continue moves on to the next group; this is the only branch
                                    // that avoids the return 0 below.
                                    continue;
                                default:
                                    return 0;
                            }
                        }
                        return 0;
                    default:
                        return 0;
                }
            }

            this.allPungsFlag = true;
            this.noHonorsFlag = true;
            return 8;
        }
        return 0;
    }

    /**
     * Three wind groups and a wind pair give 9, and threeWindPungsFlag then keeps
     * checkThreeWindPungs from adding 38.
     */
    private byte checkLittleFourWinds() {
        if (this.groupCounts[3][0] + this.groupCounts[3][1] + this.groupCounts[3][2] + this.groupCounts[3][3] == 3 && this.lastTile / 9 == 3 && this.lastTile % 9 < 4) {
            this.threeWindPungsFlag = true;
            return 9;
        } else {
            return 0;
        }
    }

    /**
     * Two dragon groups and a dragon pair, row 3 index above 3, give 10 and set dragonPungsFlag
     * for checkDragonPung.
     */
    private byte checkLittleThreeDragons() {
        if (this.groupCounts[4][0] + this.groupCounts[4][1] + this.groupCounts[4][2] + this.groupCounts[4][3] == 2 && this.lastTile / 9 == 3 && this.lastTile % 9 > 3) {
            this.dragonPungsFlag = true;
            return 10;
        } else {
            return 0;
        }
    }

    /**
     * All four groups honors and the pair on row 3 give 11; allPungsFlag then keeps checkAllPungs
     * from adding 48.
     */
    private byte checkAllHonors() {
        if (this.groupCounts[3][0] + this.groupCounts[3][1] + this.groupCounts[3][2] + this.groupCounts[3][3] + this.groupCounts[4][0] + this.groupCounts[4][1] + this.groupCounts[4][2] + this.groupCounts[4][3] == 4 && this.lastTile / 9 == 3) {
            this.allPungsFlag = true;
            return 11;
        } else {
            return 0;
        }
    }

    private byte checkFourConcealedPungs() {
        // Adds up kinds 1 and 3 over all groups. This sets concealedPungsFlag, which later keeps
        // checkConcealedOrMelded from returning 62.
        if (this.groupCounts[0][1] + this.groupCounts[0][3] + this.groupCounts[1][1] + this.groupCounts[1][3] + this.groupCounts[2][1] + this.groupCounts[2][3] + this.groupCounts[3][1] + this.groupCounts[3][3] + this.groupCounts[4][1] + this.groupCounts[4][3] == 4) {
            this.concealedPungsFlag = true;
            // allPungsFlag also keeps checkAllPungs from adding 48.
            this.allPungsFlag = true;
            return 12;
        } else {
            return 0;
        }
    }

    /**
     * Needs two runs filed at 1 and two filed at 7 in one suit, kinds 4 and 5 together, with the
     * pair at index 4 of that same suit. A hit sets limitHand, which blocks checkFullFlush.
     */
    private byte checkPureTerminalChows() {
        for (byte suit = 0; suit < 3; suit++) {
            if (this.suitStats[suit][4][1] + this.suitStats[suit][5][1] == 2 && this.suitStats[suit][4][7] + this.suitStats[suit][5][7] == 2 && this.lastTile / 9 == suit && this.lastTile % 9 == 4) {
                this.limitHand = true;
                return 13;
            }
        }

        return 0;
    }

    private byte checkFourRuns() {
        // Slots 1, 4, 7 and 10 are the group middles in a fourteen-slot hand. Equal ids there,
        // each with run code 4 or 5, mean four identical runs.
        if (this.tileIds[1] == this.tileIds[4] && this.tileIds[4] == this.tileIds[7] && this.tileIds[7] == this.tileIds[10] && (this.tileFlags[1] == 4 || this.tileFlags[1] == 5) && (this.tileFlags[4] == 4 || this.tileFlags[4] == 5) && (this.tileFlags[7] == 4 || this.tileFlags[7] == 5) && (this.tileFlags[10] == 4 || this.tileFlags[10] == 5)) {
            // pureDoubleRunFlag holds back code 69 in checkSameRuns, and fourRunsFlag holds back
            // checkFourOfKind.
            this.pureDoubleRunFlag = true;
            this.fourRunsFlag = true;
            return 14;
        } else {
            return 0;
        }
    }

    /**
     * Always returns 0, so code 15 is never produced; the other checkReserved methods do the same
     * for their codes.
     */
    private static byte checkReserved15() {
        return 0;
    }

    /**
     * Needs four runs in one suit, filed either at 1, 3, 5 and 7 or at four consecutive indices
     * from start to start + 3. Filed 2, 3, 4 and 5 match start 2. Either way the result is 16 and
     * no flag is set.
     */
    private byte checkFourShiftedRuns() {
        for (byte suit = 0; suit < 3; suit++) {
            if (this.groupCounts[suit][4] + this.groupCounts[suit][5] == 4) {
                // 起点为 1、3、5、7 的四组顺子
                if ((this.suitStats[suit][4][1] == 1 || this.suitStats[suit][5][1] == 1)
                        && (this.suitStats[suit][4][3] == 1 || this.suitStats[suit][5][3] == 1)
                        && (this.suitStats[suit][4][5] == 1 || this.suitStats[suit][5][5] == 1)
                        && (this.suitStats[suit][4][7] == 1 || this.suitStats[suit][5][7] == 1)) {
                    return 16;
                }

                // 起点连续的四组顺子
                for (byte start = 0; start < 6; start++) {
                    if ((this.suitStats[suit][4][start] == 1 || this.suitStats[suit][5][start] == 1)
                            && (this.suitStats[suit][4][start + 1] == 1 || this.suitStats[suit][5][start + 1] == 1)
                            && (this.suitStats[suit][4][start + 2] == 1 || this.suitStats[suit][5][start + 2] == 1)
                            && (this.suitStats[suit][4][start + 3] == 1 || this.suitStats[suit][5][start + 3] == 1)) {
                        return 16;
                    }
                }
            }
        }

        return 0;
    }

    private byte checkTerminalsAndHonors() {
        // Like checkAllTerminals, except that an honor pair is also accepted. Every group must still be
        // a suit triplet on index 0 or 8.
        if (this.lastTile / 9 < 3) {
            switch(this.lastTile % 9) {
                case 0:
                case 8:
                    break;
                default:
                    return 0;
            }
        }

        // Uses the same walk over group middles as checkAllTerminals; a hit sets allPungsFlag and
        // returns 18.
        for (byte i = 1; i < this.tileFlags.length - 2; i += 3) {
            switch(this.tileFlags[i]) {
                case 0:
                case 1:
                case 2:
                case 3:
                    if (this.tileIds[i] / 9 < 3) {
                        switch(this.tileIds[i] % 9) {
                            case 0:
                            case 8:
                                continue;
                            default:
                                return 0;
                        }
                    }
                    return 0;
                default:
                    return 0;
            }
        }

        this.allPungsFlag = true;
        return 18;
    }

    private static byte checkReserved20() {
        return 0;
    }

    /**
     * Needs a suit pair at an odd index, four suit groups of kinds 0 to 3, and odd indices in the
     * middle slots 1, 4, 7 and 10. Example: pair at index 3 and triplets at indices 1, 3, 5 and 7
     * pass, while any index 4 fails. A hit sets allPungsFlag and simplesFlag.
     */
    private byte checkAllEvenPungs() {
        if (this.lastTile / 9 > 2) {
            return 0;
        } else if (this.lastTile % 9 % 2 == 0) {
            return 0;
        } else if (this.groupCounts[0][0] + this.groupCounts[0][1] + this.groupCounts[0][2] + this.groupCounts[0][3] + this.groupCounts[1][0] + this.groupCounts[1][1] + this.groupCounts[1][2] + this.groupCounts[1][3] + this.groupCounts[2][0] + this.groupCounts[2][1] + this.groupCounts[2][2] + this.groupCounts[2][3] == 4 && this.tileIds[1] % 9 % 2 != 0 && this.tileIds[4] % 9 % 2 != 0 && this.tileIds[7] % 9 % 2 != 0 && this.tileIds[10] % 9 % 2 != 0) {
            this.allPungsFlag = true;
            this.simplesFlag = true;
            return 21;
        } else {
            return 0;
        }
    }

    /**
     * Skipped under limitHand. The pair's suit must hold all four groups, of any kind, and a hit
     * sets noHonorsFlag for checkNoHonors.
     */
    private byte checkFullFlush() {
        if (this.limitHand) {
            return 0;
        } else {
            for (byte suit = 0; suit < 3; suit++) {
                if (this.lastTile / 9 == suit && this.groupCounts[suit][0] + this.groupCounts[suit][1] + this.groupCounts[suit][2] + this.groupCounts[suit][3] + this.groupCounts[suit][5] + this.groupCounts[suit][4] == 4) {
                    this.noHonorsFlag = true;
                    return 22;
                }
            }

            return 0;
        }
    }

    private byte checkSameRuns() {
// 同花色同起点的顺子：三组为一色三同顺，两组为一般高
        for (byte suit = 0; suit < 3; suit++) {
            // Runs with the same filed index in one suit: 3 give code 23, which sets shiftedPungsFlag and
            // so holds back checkShiftedPungs. 2 give code 69 unless pureDoubleRunFlag is set.
            if (this.groupCounts[suit][4] + this.groupCounts[suit][5] > 1) {
                for (byte index = 0; index < this.suitStats[suit][5].length; index++) {
                    // A sum of 4 matches neither case, and the scan goes on to the next index.
                    switch(this.suitStats[suit][4][index] + this.suitStats[suit][5][index]) {
                        case 3:
                            if (!this.pungFlag) {
                                this.shiftedPungsFlag = true;
                                return 23;
                            }
                            // 不计一色三同顺时按两组继续判断
                        case 2:
                            if (!this.pureDoubleRunFlag) {
                                return 69;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Only kinds 0 and 1 count here, so kongs are left out. The first suit with at least three
     * such groups is scanned for three adjacent indices that each hold one, giving 24, as with
     * indices 4, 5 and 6. No other suit is tried after that one.
     */
    private byte checkShiftedPungs() {
        if (this.shiftedPungsFlag) {
            return 0;
        } else {
            for (byte suit = 0; suit < 3; suit++) {
                if (this.groupCounts[suit][0] + this.groupCounts[suit][1] >= 3) {
                    for (byte index = 0; index < this.suitStats[suit][1].length - 2; index++) {
                        if ((this.suitStats[suit][0][index] != 0 || this.suitStats[suit][1][index] != 0) && (this.suitStats[suit][0][index + 1] != 0 || this.suitStats[suit][1][index + 1] != 0) && (this.suitStats[suit][0][index + 2] != 0 || this.suitStats[suit][1][index + 2] != 0)) {
                            return 24;
                        }
                    }
                    return 0;
                }
            }
            return 0;
        }
    }

    /**
     * The pair index picks a band: 0 to 2, 3 to 5 or 6 to 8. Counted groups are triplets or kongs
     * at the band's indices plus runs filed at its middle, 1, 4 or 7, and four give 27, 26 or 25.
     * Honor groups are never counted, so any of them prevents a hit. All three codes set
     * noHonorsFlag, and 26 also sets simplesFlag.
     */
    private byte checkUpperMiddleLower() {
        if (this.lastTile / 9 < 3) {
            byte count = 0;
            switch(this.lastTile % 9) {
                case 0:
                case 1:
                case 2:
                    for (byte suit = 0; suit < 3; suit++) {
                        for (byte kind = 0; kind < 4; kind++) {
                            for (byte index = 0; index < 3; index++) {
                                count += this.suitStats[suit][kind][index];
                            }
                        }

                        count += this.suitStats[suit][4][1];
                        count += this.suitStats[suit][5][1];
                    }
                    if (count == 4) {
                        this.noHonorsFlag = true;
                        return 27;
                    }
                    break;
                case 3:
                case 4:
                case 5:
                    for (byte suit = 0; suit < 3; suit++) {
                        for (byte kind = 0; kind < 4; kind++) {
                            for (byte index = 3; index < 6; index++) {
                                count += this.suitStats[suit][kind][index];
                            }
                        }

                        count += this.suitStats[suit][4][4];
                        count += this.suitStats[suit][5][4];
                    }
                    if (count == 4) {
                        this.noHonorsFlag = true;
                        this.simplesFlag = true;
                        return 26;
                    }
                    break;
                case 6:
                case 7:
                case 8:
                    for (byte suit = 0; suit < 3; suit++) {
                        for (byte kind = 0; kind < 4; kind++) {
                            for (byte index = 6; index < 9; index++) {
                                count += this.suitStats[suit][kind][index];
                            }
                        }

                        count += this.suitStats[suit][4][7];
                        count += this.suitStats[suit][5][7];
                    }
                    if (count == 4) {
                        this.noHonorsFlag = true;
                        return 25;
                    }
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Works like the band check with halves. A pair at index 0 to 3 counts groups at 0 to 3 and
     * runs filed at 1 or 2, giving 37. A pair at 5 to 8 counts groups at 5 to 8 and runs filed at
     * 6 or 7, giving 36. A pair at index 4 gives 0, and both codes set noHonorsFlag.
     */
    private byte checkAboveOrBelowFive() {
        byte count = 0;
        if (this.lastTile / 9 < 3) {
            switch(this.lastTile % 9) {
                case 0:
                case 1:
                case 2:
                case 3:
                    for (byte suit = 0; suit < 3; suit++) {
                        for (byte kind = 0; kind < 4; kind++) {
                            for (byte index = 0; index < 4; index++) {
                                count += this.suitStats[suit][kind][index];
                            }
                        }

                        count += this.suitStats[suit][4][1];
                        count += this.suitStats[suit][5][1];
                        count += this.suitStats[suit][4][2];
                        count += this.suitStats[suit][5][2];
                    }
                    if (count == 4) {
                        this.noHonorsFlag = true;
                        return 37;
                    }
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    for (byte suit = 0; suit < 3; suit++) {
                        for (byte kind = 0; kind < 4; kind++) {
                            for (byte index = 5; index < 9; index++) {
                                count += this.suitStats[suit][kind][index];
                            }
                        }

                        count += this.suitStats[suit][4][6];
                        count += this.suitStats[suit][5][6];
                        count += this.suitStats[suit][4][7];
                        count += this.suitStats[suit][5][7];
                    }
                    if (count == 4) {
                        this.noHonorsFlag = true;
                        return 36;
                    }
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * A suit with at least three runs, filed at 1, 4 and 7, gives 28; no flag is set, so later
     * checks still see these runs.
     */
    private byte checkPureStraight() {
        for (byte suit = 0; suit < 3; suit++) {
            if (this.groupCounts[suit][4] + this.groupCounts[suit][5] >= 3 && (this.suitStats[suit][4][1] != 0 || this.suitStats[suit][5][1] != 0) && (this.suitStats[suit][4][4] != 0 || this.suitStats[suit][5][4] != 0) && (this.suitStats[suit][4][7] != 0 || this.suitStats[suit][5][7] != 0)) {
                return 28;
            }
        }

        return 0;
    }

    private byte checkThreeSuitTerminalChows() {
        int suit = this.lastTile / 9;
        int index = this.lastTile % 9;
        // The pair is index 4 of one suit, and each of the other two suits has runs filed at 1 and
        // 7. The four flags set here hold back checkTwoTerminalChows, checkNoHonors and checkAllChows, and
        // change the result of checkMixedSameRuns.
        if (suit < 3 && index == 4) {
            switch(suit) {
                case 0:
                    if ((this.suitStats[1][4][1] == 1 || this.suitStats[1][5][1] == 1) && (this.suitStats[1][4][7] == 1 || this.suitStats[1][5][7] == 1) && (this.suitStats[2][4][1] == 1 || this.suitStats[2][5][1] == 1) && (this.suitStats[2][4][7] == 1 || this.suitStats[2][5][7] == 1)) {
                        this.oldYoungFlag = true;
                        this.noHonorsFlag = true;
                        this.mixedDoubleRunFlag = true;
                        this.threeSuitDragonFlag = true;
                        return 29;
                    }
                    break;
                case 1:
                    if ((this.suitStats[0][4][1] == 1 || this.suitStats[0][5][1] == 1) && (this.suitStats[0][4][7] == 1 || this.suitStats[0][5][7] == 1) && (this.suitStats[2][4][1] == 1 || this.suitStats[2][5][1] == 1) && (this.suitStats[2][4][7] == 1 || this.suitStats[2][5][7] == 1)) {
                        this.oldYoungFlag = true;
                        this.noHonorsFlag = true;
                        this.mixedDoubleRunFlag = true;
                        this.threeSuitDragonFlag = true;
                        return 29;
                    }
                    break;
                case 2:
                    if ((this.suitStats[0][4][1] == 1 || this.suitStats[0][5][1] == 1) && (this.suitStats[0][4][7] == 1 || this.suitStats[0][5][7] == 1) && (this.suitStats[1][4][1] == 1 || this.suitStats[1][5][1] == 1) && (this.suitStats[1][4][7] == 1 || this.suitStats[1][5][7] == 1)) {
                        this.oldYoungFlag = true;
                        this.noHonorsFlag = true;
                        this.mixedDoubleRunFlag = true;
                        this.threeSuitDragonFlag = true;
                        return 29;
                    }
                    break;
                default:
                    break;
            }
        }

        return 0;
    }

    private static byte checkReserved30() {
        return 0;
    }

    /**
     * The pair must be index 4 of a suit. Triplets or kongs at index 4 are counted, along with
     * runs filed at 3, 4 or 5, which are the runs containing index 4. Four give 31 and set
     * simplesFlag.
     */
    private byte checkAllFives() {
        byte count = 0;
        if (this.lastTile / 9 < 3 && this.lastTile % 9 == 4) {
            for (byte suit = 0; suit < 3; suit++) {
                for (byte kind = 0; kind < 4; kind++) {
                    count += this.suitStats[suit][kind][4];
                }
            }

            for (byte suit = 0; suit < 3; suit++) {
                count += this.suitStats[suit][4][3];
                count += this.suitStats[suit][4][4];
                count += this.suitStats[suit][4][5];
                count += this.suitStats[suit][5][3];
                count += this.suitStats[suit][5][4];
                count += this.suitStats[suit][5][5];
            }

            if (count == 4) {
                this.simplesFlag = true;
                return 31;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Scans indices 0 to 8, summing triplets and kongs at that index over the three suits. The
     * lowest index with a total of 2 or 3 decides: 2 gives 65 and 3 gives 32. Example: index 2
     * triplets in suits 0 and 1 give 65, even if a higher index held three.
     */
    private byte checkSamePungs() {
        for (byte index = 0; index < 9; index++) {
            int total = 0;
            for (byte suit = 0; suit < 3; suit++) {
                total += this.suitStats[suit][0][index] + this.suitStats[suit][1][index] + this.suitStats[suit][2][index] + this.suitStats[suit][3][index];
            }

            switch(total) {
                case 2:
                    return 65;
                case 3:
                    return 32;
                default:
                    break;
            }
        }

        return 0;
    }

    /**
     * Counts kinds 1 and 3 over every group: two give 66 and three give 33, while four are left to
     * checkFourConcealedPungs.
     */
    private byte checkConcealedPungs() {
        switch(this.groupCounts[0][1] + this.groupCounts[0][3] + this.groupCounts[1][1] + this.groupCounts[1][3] + this.groupCounts[2][1] + this.groupCounts[2][3] + this.groupCounts[3][1] + this.groupCounts[3][3] + this.groupCounts[4][1] + this.groupCounts[4][3]) {
            case 2:
                return 66;
            case 3:
                return 33;
            default:
                return 0;
        }
    }

    private static byte checkReserved34() {
        return 0;
    }

    private static byte checkReserved35() {
        return 0;
    }

    /**
     * Skipped when checkBigFourWinds or checkLittleFourWinds has set threeWindPungsFlag.
     */
    private byte checkThreeWindPungs() {
        if (!this.threeWindPungsFlag && this.groupCounts[3][0] + this.groupCounts[3][1] + this.groupCounts[3][2] + this.groupCounts[3][3] == 3) {
            return 38;
        } else {
            return 0;
        }
    }

    private byte checkMixedStraight() {
        // 每个花色恰有一组顺子
        byte runs = 0;
        for (byte suit = 0; suit < 3; suit++) {
            int suitRuns = this.groupCounts[suit][4] + this.groupCounts[suit][5];
            // Zero or two runs in any suit ends with 0, so past this loop every suit holds exactly
            // one run.
            if (runs >= 4 || suitRuns <= 0 || suitRuns >= 2) {
                return 0;
            }
            runs += suitRuns;
        }

        // 三组顺子分别起于 1、4、7 且花色各不相同
        int low0 = this.suitStats[0][4][1] + this.suitStats[0][5][1];
        int mid0 = this.suitStats[0][4][4] + this.suitStats[0][5][4];
        int high0 = this.suitStats[0][4][7] + this.suitStats[0][5][7];
        int low1 = this.suitStats[1][4][1] + this.suitStats[1][5][1];
        int mid1 = this.suitStats[1][4][4] + this.suitStats[1][5][4];
        int high1 = this.suitStats[1][4][7] + this.suitStats[1][5][7];
        int low2 = this.suitStats[2][4][1] + this.suitStats[2][5][1];
        int mid2 = this.suitStats[2][4][4] + this.suitStats[2][5][4];
        int high2 = this.suitStats[2][4][7] + this.suitStats[2][5][7];

        // The six branches cover every way of giving filed indices 1, 4 and 7 to suits 0, 1 and 2,
        // one each. Suit 0 middle, suit 1 low and suit 2 high, for example, match the first test
        // under mid0.
        if (low0 == 1 || low0 == 2) {
            if ((mid1 == 1 || mid1 == 2) && (high2 == 1 || high2 == 2)) {
                return 39;
            }
            if ((high1 == 1 || high1 == 2) && (mid2 == 1 || mid2 == 2)) {
                return 39;
            }
        }

        if (mid0 == 1 || mid0 == 2) {
            if ((low1 == 1 || low1 == 2) && (high2 == 1 || high2 == 2)) {
                return 39;
            }
            if ((high1 == 1 || high1 == 2) && (low2 == 1 || low2 == 2)) {
                return 39;
            }
        }

        if (high0 == 1 || high0 == 2) {
            if ((mid1 == 1 || mid1 == 2) && (low2 == 1 || low2 == 2)) {
                return 39;
            }
            if ((low1 == 1 || low1 == 2) && (mid2 == 1 || mid2 == 2)) {
                return 39;
            }
        }

        return 0;
    }

    private static byte checkReserved40() {
        return 0;
    }

    private byte checkMixedSameRuns() {
        // Filed indices 1..7 are scanned from the lowest. The first index with runs in three suits
        // gives 41, and one with runs in two suits gives 70 when mixedDoubleRunFlag is clear.
        for (byte index = 1; index < 8; index++) {
            byte suits = 0;
            for (byte suit = 0; suit < 3; suit++) {
                if (this.suitStats[suit][4][index] != 0 || this.suitStats[suit][5][index] != 0) {
                    suits++;
                }
            }

            switch(suits) {
                case 2:
                    if (!this.mixedDoubleRunFlag) {
                        return 70;
                    }
                    break;
                case 3:
                    return 41;
                default:
                    break;
            }
        }

        return 0;
    }

    private static byte checkReserved42() {
        return 0;
    }

    private static byte checkReserved44() {
        return 0;
    }

    private static byte checkReserved45() {
        return 0;
    }

    private static byte checkReserved46() {
        return 0;
    }

    private static byte checkReserved47() {
        return 0;
    }

    private byte checkAllPungs() {
        // Only suit groups of kinds 0 and 2 are counted. This check is skipped once allPungsFlag is
        // set.
        if (!this.allPungsFlag && this.groupCounts[0][0] + this.groupCounts[0][2] + this.groupCounts[1][0] + this.groupCounts[1][2] + this.groupCounts[2][0] + this.groupCounts[2][2] == 4) {
            return 48;
        } else {
            return 0;
        }
    }

    /**
     * Skipped when jadeFlag is set. With an honor pair, one suit plus the honor groups must hold
     * all four groups. With a suit pair, there must be at least one honor group, and that suit
     * plus the honors must hold all four. Both cases give 49.
     */
    private byte checkOneSuitPlusHonors() {
        if (!this.jadeFlag) {
            int pairSuit;
            if ((pairSuit = this.lastTile / 9) >= 3) {
                for (byte suit = 0; suit < 3; suit++) {
                    if (this.groupCounts[suit][0] + this.groupCounts[suit][1] + this.groupCounts[suit][2] + this.groupCounts[suit][3] + this.groupCounts[suit][4] + this.groupCounts[suit][5] + this.groupCounts[3][0] + this.groupCounts[3][1] + this.groupCounts[3][2] + this.groupCounts[3][3] + this.groupCounts[4][0] + this.groupCounts[4][1] + this.groupCounts[4][2] + this.groupCounts[4][3] == 4) {
                        return 49;
                    }
                }

                return 0;
            }

            if (this.groupCounts[3][0] + this.groupCounts[3][1] + this.groupCounts[3][2] + this.groupCounts[3][3] + this.groupCounts[4][0] + this.groupCounts[4][1] + this.groupCounts[4][2] + this.groupCounts[4][3] != 0 && this.groupCounts[pairSuit][0] + this.groupCounts[pairSuit][1] + this.groupCounts[pairSuit][2] + this.groupCounts[pairSuit][3] + this.groupCounts[pairSuit][4] + this.groupCounts[pairSuit][5] + this.groupCounts[3][0] + this.groupCounts[3][1] + this.groupCounts[3][2] + this.groupCounts[3][3] + this.groupCounts[4][0] + this.groupCounts[4][1] + this.groupCounts[4][2] + this.groupCounts[4][3] == 4) {
                return 49;
            }
        }
        return 0;
    }

    private static byte checkReserved50() {
        return 0;
    }

    /**
     * Each suit, the winds and the dragons must each hold exactly one group, of any kind, before
     * 51 is returned.
     */
    private byte checkAllTypes() {
        for (byte suit = 0; suit < 3; suit++) {
            if (this.groupCounts[suit][0] + this.groupCounts[suit][1] + this.groupCounts[suit][2] + this.groupCounts[suit][3] + this.groupCounts[suit][4] + this.groupCounts[suit][5] != 1) {
                return 0;
            }
        }

        for (byte group = 3; group <= 4; group++) {
            if (this.groupCounts[group][0] + this.groupCounts[group][1] + this.groupCounts[group][2] + this.groupCounts[group][3] != 1) {
                return 0;
            }
        }

        return 51;
    }

    /**
     * Counts the groups of kinds 1, 3 and 5, the kinds tally gives to hand groups and to meld code
     * 6. Zero without self-draw gives 52 and sets singleWaitFlag, which keeps checkSingleWait from
     * adding 79; zero with self-draw gives nothing. Four with self-draw gives 56 unless
     * sevenPairsFlag is set, else 62 unless concealedPungsFlag is set.
     */
    private byte checkConcealedOrMelded() {
        byte count = 0;

        for (byte suit = 0; suit < 3; suit++) {
            count += this.groupCounts[suit][1] + this.groupCounts[suit][3] + this.groupCounts[suit][5];
        }

        for (byte group = 3; group <= 4; group++) {
            count += this.groupCounts[group][1] + this.groupCounts[group][3];
        }

        switch(count) {
            case 0:
                if (this.selfDraw) {
                    return 0;
                }
                this.singleWaitFlag = true;
                return 52;
            case 4:
                if (!this.sevenPairsFlag && this.selfDraw) {
                    return 56;
                }
                if (!this.concealedPungsFlag) {
                    return 62;
                }
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Counts kind 3 over every group: one gives 67, two give 53, and none or more than two give
     * nothing.
     */
    private byte checkConcealedKongs() {
        switch(this.groupCounts[0][3] + this.groupCounts[1][3] + this.groupCounts[2][3] + this.groupCounts[3][3] + this.groupCounts[4][3]) {
            case 1:
                return 67;
            case 2:
                return 53;
            default:
                return 0;
        }
    }

    /**
     * Exactly two dragon groups of any kind give 54.
     */
    private byte checkTwoDragonPungs() {
        if (this.groupCounts[4][0] + this.groupCounts[4][1] + this.groupCounts[4][2] + this.groupCounts[4][3] == 2) {
            return 54;
        } else {
            return 0;
        }
    }

    /**
     * Needs a suit pair at index 0 or 8. Groups at index 0 or 8 and runs filed at 1 or 7 are
     * counted, and four give 55; honor groups are not counted, so they prevent a hit.
     */
    private byte checkOutsideHand() {
        byte count = 0;
        if (this.lastTile / 9 < 3 && (this.lastTile % 9 == 0 || this.lastTile % 9 == 8)) {
            for (byte suit = 0; suit < 3; suit++) {
                for (byte kind = 0; kind < 4; kind++) {
                    count += this.suitStats[suit][kind][0];
                    count += this.suitStats[suit][kind][8];
                }

                count += this.suitStats[suit][4][1];
                count += this.suitStats[suit][5][1];
                count += this.suitStats[suit][4][7];
                count += this.suitStats[suit][5][7];
            }

            if (count == 4) {
                return 55;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Counts kind 2 over every group: one gives 74, two give 57.
     */
    private byte checkMeldedKongs() {
        switch(this.groupCounts[0][2] + this.groupCounts[1][2] + this.groupCounts[2][2] + this.groupCounts[3][2] + this.groupCounts[4][2]) {
            case 1:
                return 74;
            case 2:
                return 57;
            default:
                return 0;
        }
    }

    private static byte checkReserved58() {
        return 0;
    }

    private byte checkDragonPung() {
        // Skipped when checkBigThreeDragons or checkLittleThreeDragons has set dragonPungsFlag.
        if (!this.dragonPungsFlag && this.groupCounts[4][0] + this.groupCounts[4][1] + this.groupCounts[4][2] + this.groupCounts[4][3] == 1) {
            return 59;
        } else {
            return 0;
        }
    }

    private static byte checkReserved60() {
        return 0;
    }

    private static byte checkReserved61() {
        return 0;
    }

    /**
     * Four suit runs and a suit pair give 63, unless checkThreeSuitTerminalChows has set
     * threeSuitDragonFlag.
     */
    private byte checkAllChows() {
        if (!this.threeSuitDragonFlag && this.lastTile / 9 < 3 && this.groupCounts[0][4] + this.groupCounts[0][5] + this.groupCounts[1][4] + this.groupCounts[1][5] + this.groupCounts[2][4] + this.groupCounts[2][5] == 4) {
            return 63;
        } else {
            return 0;
        }
    }

    /**
     * Skipped under fourRunsFlag. handCounts includes the meld tiles by now because tally added
     * them, and the scan stops at the first count of 4.
     */
    private byte checkFourOfKind() {
        if (this.fourRunsFlag) {
            return 0;
        } else {
// 任一牌在手中有四张即计入
            for (byte suit = 0; suit < this.handCounts.length; suit++) {
                for (byte index = 0; index < this.handCounts[suit].length; index++) {
                    if (this.handCounts[suit][index] == 4) {
                        return 64;
                    }
                }
            }

            return 0;
        }
    }

    /**
     * Skipped under simplesFlag. There must be no honor group and a suit pair at index 1 to 7;
     * index % 8 is 0 only for 0 and 8. After that, no triplet or kong at 0 or 8 and no run filed
     * at 1 or 7 may exist, and passing all of this gives 68.
     */
    private byte checkAllSimples() {
        if (this.simplesFlag) {
            return 0;
        } else if (this.groupCounts[3][0] + this.groupCounts[3][1] + this.groupCounts[3][2] + this.groupCounts[3][3] + this.groupCounts[4][0] + this.groupCounts[4][1] + this.groupCounts[4][2] + this.groupCounts[4][3] == 0 && this.lastTile / 9 < 3 && this.lastTile % 9 % 8 != 0) {
            for (byte suit = 0; suit < 3; suit++) {
                for (byte kind = 0; kind < 4; kind++) {
                    if (this.suitStats[suit][kind][0] != 0 || this.suitStats[suit][kind][8] != 0) {
                        return 0;
                    }
                }

                if (this.suitStats[suit][4][1] != 0 || this.suitStats[suit][4][7] != 0 || this.suitStats[suit][5][1] != 0 || this.suitStats[suit][5][7] != 0) {
                    return 0;
                }
            }

            return 68;
        } else {
            return 0;
        }
    }

    /**
     * A suit with at least two runs gives 71 when runs are filed at i and i + 3 for some i from 1
     * to 4. Filed 2 and 5 together cover indices 1 to 6.
     */
    private byte checkShortStraight() {
        for (byte suit = 0; suit < 3; suit++) {
            if (this.groupCounts[suit][4] + this.groupCounts[suit][5] > 1) {
                for (byte index = 1; index < 5; index++) {
                    if (this.suitStats[suit][4][index] + this.suitStats[suit][5][index] > 0 && this.suitStats[suit][4][index + 3] + this.suitStats[suit][5][index + 3] > 0) {
                        return 71;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Skipped under oldYoungFlag, which checkThreeSuitTerminalChows sets. Any suit with runs filed
     * at 1 and 7 gives 72.
     */
    private byte checkTwoTerminalChows() {
        if (!this.oldYoungFlag) {
            for (byte suit = 0; suit < 3; suit++) {
                if ((this.suitStats[suit][4][1] != 0 || this.suitStats[suit][5][1] != 0) && (this.suitStats[suit][4][7] != 0 || this.suitStats[suit][5][7] != 0)) {
                    return 72;
                }
            }

            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Any wind or dragon group gives 73; otherwise a suit triplet or kong at index 0 or 8 does.
     * The code is added once however many groups qualify.
     */
    private byte checkTerminalOrHonorPung() {
        for (byte group = 3; group <= 4; group++) {
            if (this.groupCounts[3][0] + this.groupCounts[3][1] + this.groupCounts[3][2] + this.groupCounts[3][3] + this.groupCounts[4][0] + this.groupCounts[4][1] + this.groupCounts[4][2] + this.groupCounts[4][3] != 0) {
                return 73;
            }
        }

        for (byte suit = 0; suit < 3; suit++) {
            for (byte kind = 0; kind < 4; kind++) {
                if (this.suitStats[suit][kind][0] != 0 || this.suitStats[suit][kind][8] != 0) {
                    return 73;
                }
            }
        }

        return 0;
    }

    /**
     * Looks for a suit other than the pair's that has no groups; an honor pair leaves all three
     * suits eligible. The first empty suit gives 75.
     */
    private byte checkSuitMissing() {
        int pairSuit = this.lastTile / 9;

        for (byte suit = 0; suit < 3; suit++) {
            if (pairSuit != suit && this.groupCounts[suit][0] + this.groupCounts[suit][1] + this.groupCounts[suit][2] + this.groupCounts[suit][3] + this.groupCounts[suit][4] + this.groupCounts[suit][5] == 0) {
                return 75;
            }
        }

        return 0;
    }

    /**
     * Skipped under noHonorsFlag. A suit pair and no honor groups give 76.
     */
    private byte checkNoHonors() {
        if (!this.noHonorsFlag && this.lastTile / 9 < 3 && this.groupCounts[3][0] + this.groupCounts[3][1] + this.groupCounts[3][2] + this.groupCounts[3][3] + this.groupCounts[4][0] + this.groupCounts[4][1] + this.groupCounts[4][2] + this.groupCounts[4][3] == 0) {
            return 76;
        } else {
            return 0;
        }
    }

    /**
     * Uses concealed runs only, kind 5. A winning tile at index 2 counts when a run is filed at 1
     * and none at 3, as when it completes indices 0, 1 and 2; index 6 mirrors this with filed 7
     * and none at 5. Other indices and honor wins give 0.
     */
    private byte checkEdgeWait() {
        if (this.winSuit < 3) {
            switch (this.winIndex) {
                case 2:
                    if (this.suitStats[this.winSuit][5][this.winIndex - 1] != 0
                        && this.suitStats[this.winSuit][5][this.winIndex + 1] == 0) {
                        return 77;
                    }
                    break;
                case 6:
                    if (this.suitStats[this.winSuit][5][this.winIndex + 1] != 0
                        && this.suitStats[this.winSuit][5][this.winIndex - 1] == 0) {
                        return 77;
                    }
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * A winning index from 1 to 7, a concealed run filed at that index and none filed one below or
     * above give 78: the winning tile is the middle of its run. Indices 0 and 8 are skipped, which
     * keeps winIndex - 1 and + 1 inside the row.
     */
    private byte checkClosedWait() {
        if (this.winSuit < 3) {
            switch (this.winIndex) {
                case 0:
                case 8:
                    break;
                default:
                    if (this.suitStats[this.winSuit][5][this.winIndex] != 0
                        && this.suitStats[this.winSuit][5][this.winIndex - 1] == 0 && this.suitStats[this.winSuit][5][this.winIndex + 1] == 0) {
                        return 78;
                    }
                    break;
            }
        }
        return 0;
    }

    private byte checkSingleWait() {
        // The winning tile equals the pair tile. Skipped when checkConcealedOrMelded has set singleWaitFlag.
        if (!this.singleWaitFlag && this.winSuit == this.lastTile / 9 && this.winIndex == this.lastTile % 9) {
            return 79;
        } else {
            return 0;
        }
    }

    /**
     * Gives 80 whenever selfDraw was passed as true.
     */
    private byte checkSelfDraw() {
        if (this.selfDraw) {
            return 80;
        } else {
            return 0;
        }
    }

    private static byte checkReserved81() {
        return 0;
    }

    /**
     * Runs every check in a fixed order and packs the nonzero codes from slot 0; the remaining
     * slots stay 0, which ends the buildScoreText loop. The order matters: limitHand must be set
     * before checkFullFlush, shiftedPungsFlag from checkSameRuns before checkShiftedPungs, and
     * singleWaitFlag from checkConcealedOrMelded before checkSingleWait. Moving a check ahead of
     * the one that sets its flag changes the result.
     */
    private byte[] collectFans() {
        // There are fewer checks than the 81 slots, so count can never run past the array even if
        // every check hits.
        byte[] fans = new byte[81];
        byte count = 0;
        byte fan;
        if ((fan = this.checkBigFourWinds()) != 0) {
            fans[0] = fan;
            count = 1;
        }
        if ((fan = this.checkBigThreeDragons()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkAllGreen()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkNineGates()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkKongs()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkAllTerminals()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkLittleFourWinds()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkLittleThreeDragons()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkAllHonors()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkFourConcealedPungs()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkPureTerminalChows()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkFourRuns()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved15()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkFourShiftedRuns()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkTerminalsAndHonors()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved20()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkAllEvenPungs()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkFullFlush()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkSameRuns()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkShiftedPungs()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkUpperMiddleLower()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkPureStraight()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkThreeSuitTerminalChows()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved30()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkAllFives()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkSamePungs()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkConcealedPungs()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved34()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved35()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkAboveOrBelowFive()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkThreeWindPungs()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkMixedStraight()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved40()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkMixedSameRuns()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved42()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved44()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved45()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved46()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved47()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkAllPungs()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkOneSuitPlusHonors()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved50()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkAllTypes()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkConcealedOrMelded()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkConcealedKongs()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkTwoDragonPungs()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkOutsideHand()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkMeldedKongs()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved58()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkDragonPung()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved60()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved61()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkAllChows()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkFourOfKind()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkAllSimples()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkShortStraight()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkTwoTerminalChows()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkTerminalOrHonorPung()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkSuitMissing()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkNoHonors()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkEdgeWait()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkClosedWait()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkSingleWait()) != 0) {
            fans[count] = fan;
            count++;
        }
        if ((fan = this.checkSelfDraw()) != 0) {
            // A self-draw also prints zimo to standard output.
            System.out.println("zimo");
            fans[count] = fan;
            count++;
        }
        if ((fan = checkReserved81()) != 0) {
            fans[count] = fan;
            count++;
        }
        // 43 goes in only when no other check hit, so every split hand shows at least one line.
        if ((fan = checkNoFan(count)) != 0) {
            fans[count] = fan;
            count++;
        }
        return MahjongBot.sortRange(fans, 0, count);
    }

    /**
     * Gives 43 when count is 0, and 0 otherwise.
     */
    private static byte checkNoFan(byte count) {
        if (count == 0) {
            return 43;
        } else {
            return 0;
        }
    }

    /**
     * Maps a code to its display line of name, tab, point value and newline, which buildScoreText
     * parses. Point values fall as codes rise, from 88 for codes 1 to 7 down to 1 from code 69 on.
     */
    private static String fanName(byte fan) {
        switch(fan) {
            case 1:
                return "大四喜\t88\n";
            case 2:
                return "大三元\t88\n";
            case 3:
                return "绿一色\t88\n";
            case 4:
                return "九莲宝灯\t88\n";
            case 5:
                return "四杠\t88\n";
            case 6:
                return "连七对\t88\n";
            case 7:
                return "十三幺\t88\n";
            case 8:
                return "清幺九\t64\n";
            case 9:
                return "小四喜\t64\n";
            case 10:
                return "小三元\t64\n";
            case 11:
                return "字一色\t64\n";
            case 12:
                return "四暗刻\t64\n";
            case 13:
                return "一色双龙会\t64\n";
            case 14:
                return "一色四同顺\t48\n";
            case 15:
                return "一色四节高\t48\n";
            case 16:
                return "一色四步高\t32\n";
            case 17:
                return "三杠\t32\n";
            case 18:
                return "混幺九\t32\n";
            case 19:
                return "七对\t24\n";
            case 20:
                return "七星不靠\t24\n";
            case 21:
                return "全双刻\t24\n";
            case 22:
                return "清一色\t24\n";
            case 23:
                return "一色三同顺\t24\n";
            case 24:
                return "一色三节高\t24\n";
            case 25:
                return "全大\t24\n";
            case 26:
                return "全中\t24\n";
            case 27:
                return "全小\t24\n";
            case 28:
                return "清龙\t16\n";
            case 29:
                return "三色双龙会\t16\n";
            case 30:
                return "一色三步高\t16\n";
            case 31:
                return "全带五\t16\n";
            case 32:
                return "三同刻\t16\n";
            case 33:
                return "三暗刻\t16\n";
            case 34:
                return "全不靠\t12\n";
            case 35:
                return "组合龙\t12\n";
            case 36:
                return "大于五\t12\n";
            case 37:
                return "小于五\t12\n";
            case 38:
                return "三风刻\t12\n";
            case 39:
                return "花龙\t8\n";
            case 40:
                return "推不倒\t8\n";
            case 41:
                return "三色三同顺\t8\n";
            case 42:
                return "三色三节高\t8\n";
            case 43:
                return "无番和\t8\n";
            case 44:
                return "妙手回春\t8\n";
            case 45:
                return "海底捞月\t8\n";
            case 46:
                return "杠上开花\t8\n";
            case 47:
                return "抢杠和\t8\n";
            case 48:
                return "碰碰和\t6\n";
            case 49:
                return "混一色\t6\n";
            case 50:
                return "三色三步高\t6\n";
            case 51:
                return "五门齐\t6\n";
            case 52:
                return "全求人\t6\n";
            case 53:
                return "双暗杠\t6\n";
            case 54:
                return "双箭刻\t6\n";
            case 55:
                return "全带幺\t4\n";
            case 56:
                return "不求人\t4\n";
            case 57:
                return "双明杠\t4\n";
            case 58:
                return "和绝张\t4\n";
            case 59:
                return "箭刻\t2\n";
            case 60:
                return "圈风刻\t2\n";
            case 61:
                return "门风刻\t2\n";
            case 62:
                return "门前清\t2\n";
            case 63:
                return "平和\t2\n";
            case 64:
                return "四归一\t2\n";
            case 65:
                return "双同刻\t2\n";
            case 66:
                return "双暗刻\t2\n";
            case 67:
                return "暗杠\t2\n";
            case 68:
                return "断幺\t2\n";
            case 69:
                return "一般高\t1\n";
            case 70:
                return "喜相逢\t1\n";
            case 71:
                return "连六\t1\n";
            case 72:
                return "老少副\t1\n";
            case 73:
                return "幺九刻\t1\n";
            case 74:
                return "明杠\t1\n";
            case 75:
                return "缺一门\t1\n";
            case 76:
                return "无字\t1\n";
            case 77:
                return "边张\t1\n";
            case 78:
                return "坎张\t1\n";
            case 79:
                return "钓将\t1\n";
            case 80:
                return "自摸\t1\n";
            case 81:
                return "花牌\t1\n";
            default:
                return null;
        }
    }

}
