/*
 * Runs a four-seat mahjong round: it deals from a generated wall, steps a phase-driven state
 * machine through updateState, takes seat 0's key input and makes decisions for bot seats 1 to 3.
 * Each hand is a 14-slot byte row. The first handLen slots hold exposed melds, three slots each,
 * followed by concealed tiles kept sorted by rebuildHand, and the last slot holds the drawn or
 * claimed tile. tileCounts mirrors the concealed tiles as [suit][rank] counts, with tile code =
 * suit * 9 + rank and suit 3 having 7 ranks. Many evaluations add or remove a count, call a
 * checker and restore the count, so those steps must stay paired. The public key handlers only set
 * cursors and confirmPressed, which updateState reads on a later call.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class MahjongBot {
  /**
   * Set in phase 6 when the winner is also lastPlayer, as after a win on its own draw; startRound
   * clears it.
   */
  public boolean roundEnded;
  /**
   * Seat that deals. It is static, so it carries over into the next round and the next MahjongBot.
   */
  public static byte dealer;
  /**
   * The winner's handLen captured in phase 6 just before handLen is overwritten; reset to 0 each
   * round.
   */
  public byte savedCount;
  
  /**
   * Tile codes in draw order from ByteSequenceGenerator. Normal draws read forward from wallPos;
   * replacement draws after a kan read backward from wallEnd.
   */
  public byte[] wall;
  /**
   * Index of the next forward draw. Dealing leaves it at 52, because each of the four hands takes
   * 13 tiles.
   */
  public short wallPos;
  /**
   * Index of the next replacement tile; it starts at the last element and drawFromWallEnd moves it
   * back one per use.
   */
  public short wallEnd;
  
  /**
   * Set for seat 0 when it has declared and still waits on some tile after discarding;
   * evaluateOwnTile then offers only a win on others' discards.
   */
  public boolean[] ronFlags;
  /**
   * Per-seat hand plan set in dealHands: 0 builds sets, 1 follows analyzeOrphans, 2 follows
   * analyzePairs. checkWin ignores it for seat 0, which tests all three shapes.
   */
  private byte[] playerKind;
  
  /**
   * handLen counts the meld slots at the front of each hand row, three per meld; turnCounts counts
   * the tiles dealt to each seat while tickDraw runs.
   */
  public byte[] handLen, turnCounts;
  
  /**
   * [seat][suit][rank] counts of concealed tiles plus any drawn tile, with 9, 9, 9 and 7 ranks per
   * suit; meld tiles are not counted. Tile 29 maps to [3][2].
   */
  public byte[][][] tileCounts;
  /**
   * Markers parallel to hands. On a meld's middle slot, 1 means chow, 3 pong, 2 kan, and 6 a
   * concealed kan, whose outer slots hold 5. In seat 0's concealed area, -5 marks highlighted
   * slots.
   */
  public byte[][] meldTypes;
  /**
   * [seat][slot] tile codes: melds in slots 0 to handLen - 1, then sorted concealed tiles, then
   * slot handSize - 1 for the tile just drawn or claimed.
   */
  public byte[][] hands;
  
  /**
   * Four rows of 23. The first 22 entries hold discarded tile codes, with -127 meaning empty, and
   * the last entry is the count, which doubles as the append index.
   */
  public byte[][] discards;
  
  /**
   * Seat that drew or discarded most recently; phase 6 uses it to mark a claimed discard in that
   * seat's row.
   */
  public byte lastPlayer;
  
  public boolean[] revealed;
  /**
   * Per-seat flag that is set while the seat acts on a drawn or claimed tile and cleared once it
   * has discarded.
   */
  public boolean[] pending;
  /**
   * Per-seat declaration that the hand waits on one tile. A declared seat discards its draw slot
   * through phase 15 and claims only wins.
   */
  public boolean[] declared;
  
  public byte playerCount;
  /**
   * Static seat whose turn it is; nextPlayer and tickDraw wrap it modulo the seat count.
   */
  public static byte currentPlayer;
  
  /**
   * Static code of the tile being drawn, discarded or claimed, shared by updateState and the apply
   * methods; hasKanTile overwrites it with the kan tile.
   */
  public static int currentTile;
  
  /**
   * Expected total of counted tiles plus meld slots; resolveAction prints a diagnostic when they
   * differ.
   */
  private byte tileLimit;
  private byte handSize;
  /**
   * Number of honor ranks scoreDiscards scans; 7 covers all of suit 3.
   */
  public byte scanLimit;
  
  /**
   * Tile each seat discarded last.
   */
  public int[] lastTile;
  /**
   * claimPending is set by the key-0 declaration and consumed in phase 0. awaitingDiscard is set
   * in phase 0 when some discard would leave seat 0 waiting, and only then does key 0 declare.
   */
  public boolean claimPending;
  public boolean awaitingDiscard;
  
  /**
   * Set when phase 5 finds the wall exhausted and the round ends with no winner.
   */
  public boolean drawn;
  /**
   * Set while seat 0 is in phase 0 and cleared when phase 12 handles seat 0's draw.
   */
  public boolean inRound;
  
  /**
   * Per seat: [0] is the action code (0 none, 1 chow, 2 kan, 3 pong, 4 win, 5 concealed kan, 7
   * added kan, 8 declared discard, and -1 from setResult option 4). [1] and [2] hold the chow's
   * two held tiles, as ranks for bots and as hand slots for seat 0.
   */
  private byte[][] scores;
  /**
   * Seat 0's claim menu, one row per setResult option: 0 win, 1 pong, 2 kan, 3 chow (a flag plus
   * four hand slots), 4, and 5. Row 5 holds 0, so it is always selectable; a -1 in a row's first
   * entry hides that row.
   */
  public byte[][] moves;
  
  /**
   * Lets phase 0 run the pickBestDiscard search once per discard turn rather than on every update.
   */
  private boolean canCheck;
  /**
   * phase selects the updateState branch; cursor is the selected row of moves.
   */
  public byte phase, cursor;
  /**
   * Reused by phase: a hand slot in phase 0, an index into moves[3] in phase 8, and an index into
   * options in phase 11.
   */
  public int cursorPos;
  /**
   * Update counter for the timed phases 1, 5, 7, 13 and 15, reset to 0 each time one fires.
   */
  private byte tick;
  /**
   * Display state per moves row: 0 hidden, 1 available, 2 selected.
   */
  public byte[] selection;
  /**
   * Hand slots of seat 0's own-turn kan choices: added-kan slots come first, then concealed-kan
   * slots starting at splitIndex.
   */
  private byte[] options;
  private byte splitIndex;
  /**
   * When true, startRound leaves the dealer unchanged, then resets the flag.
   */
  private boolean keepDealer;
  /**
   * Switches tickDraw from dealing four tiles per step to one.
   */
  private boolean finalRound;
  /**
   * timerActive and delay drive the countdown in drawTile that can hand seat 0 a winning tile from
   * the wall.
   */
  public boolean timerActive;
  private byte delay;
  /**
   * Set by FIRE in every key handler and consumed by whichever phase waits for confirmation.
   */
  private boolean confirmPressed;
  /**
   * Per-seat flag that the state machine resets whenever a seat takes or loses the turn.
   */
  public boolean[] acted;

  /**
   * Shared by all instances and created once; it supplies deal variants, discard jitter and the
   * timer delay.
   */
  public static Random random;
  
  /**
   * The defaults set here come before startRound, which switches phase to 13 and deals from seed;
   * a seed of -1 picks a random variant.
   */
  public MahjongBot(final byte seed) {
    this.playerCount = 4;
    this.tileLimit = 13;
    this.handSize = 14;
    this.scanLimit = 7;
    this.phase = 5;
    this.selection = new byte[6];
    this.canCheck = true;
    this.cursorPos = 13;
    this.scores = new byte[4][3];
    this.moves = new byte[][] { { -1 }, { -1 }, { -1 }, { -1, -1, -1, -1, -1 }, { -1 }, { 0 } };
    if (random == null) {
      random = new Random();
    }
    this.startRound(seed);
  }
  /**
   * Replaces the wall and deals 13 tiles into slots 0 to 12 of each hand, leaving slot 13 for
   * draws. A seed other than -1 generates the wall from that seed and leaves every playerKind at
   * 0. With -1, a random variant is generated, and variants 5, 13 and 6 give one bot a pairs or
   * orphans plan. A level of exactly 10 would make the modulus zero and throw ArithmeticException.
   */
  private byte[][] dealHands(final int level, final byte seed) {
    this.wall = null;
    this.hands = null;
    this.hands = new byte[this.playerCount][this.handSize];
    final ByteSequenceGenerator byteSequenceGenerator = new ByteSequenceGenerator();
    this.playerKind = new byte[this.playerCount];
    this.wallPos = 0;
    if (seed != -1) {
      this.wall = byteSequenceGenerator.generate(seed);
      this.hands[0] = this.fillFromWall(this.hands[0]);
      for (byte player = 1; player < this.hands.length; ++player) {
        this.hands[player] = this.fillFromWall(this.hands[player]);
      }
    }
    else {
      // the result is not used, but the random value is consumed
      Math.abs(random.nextInt() % (10 - level));
      // Seat 1, 2 or 3. It is dealt first, so it takes wall positions 0 to 12.
      final byte specialPlayer = (byte)(Math.abs(random.nextInt() % 3) + 1);
      final byte variant = (byte)Math.abs(random.nextInt() % byteSequenceGenerator.kindCount);
      this.wall = byteSequenceGenerator.generate(variant);
      switch (variant) {
        case 5: 
        case 13: {
          this.playerKind[specialPlayer] = 2;
          break;
        }
        case 6: {
          this.playerKind[specialPlayer] = 1;
          break;
        }
      }
      this.hands[specialPlayer] = this.fillFromWall(this.hands[specialPlayer]);
      for (int i = 0; i < this.hands.length; ++i) {
        if (i != specialPlayer) {
          this.hands[i] = this.fillFromWall(this.hands[i]);
        }
      }
    }
    // Set after generate so that replacement draws start at the new wall's last index.
    this.wallEnd = (short)(this.wall.length - 1);
    System.gc();
    return this.hands;
  }
  /**
   * Resets all per-round state, deals, and leaves phase 13 so that tickDraw animates the deal
   * before the first draw.
   */
  private void startRound(final byte seed) {
    this.roundEnded = false;
    // players is indexed by seat - 1, so these entries belong to seats 1 to 3; they are skipped
    // while the canvas has no players.
    if (MahjongCanvas.players != null) {
      MahjongCanvas.players[0].muted = 0;
      MahjongCanvas.players[1].muted = 0;
      MahjongCanvas.players[2].muted = 0;
    }
    MahjongCanvas.autoPlay = true;
    this.savedCount = 0;
    this.turnCounts = new byte[this.playerCount];
    this.revealed = new boolean[this.playerCount];
    this.pending = new boolean[this.playerCount];
    this.handLen = new byte[this.playerCount];
    this.awaitingDiscard = false;
    this.claimPending = false;
    this.drawn = false;
    this.discards = createSuitTable(this.discards);
    this.declared = new boolean[this.playerCount];
    this.lastTile = new int[this.playerCount];
    this.acted = new boolean[this.playerCount];
    this.ronFlags = new boolean[this.playerCount];
    this.canCheck = true;
    this.playerKind = new byte[this.playerCount];
    this.hands = this.dealHands(MahjongCanvas.level, seed);
    final byte[] wallCopy = new byte[this.wall.length];
    System.arraycopy(this.wall, 0, wallCopy, 0, wallCopy.length);
    this.meldTypes = new byte[this.playerCount][this.handSize];
    // Counts are built from slots 0 to 12 only, so every seat starts with 13 counted tiles and
    // handLen 0.
    this.tileCounts = this.countAllTiles(this.hands, this.tileCounts);
    // The dealer moves on when the previous round left another seat current. Example: dealer 2 and
    // currentPlayer 0 make 3 the dealer, and seat 3 plays first. If the dealer was current, it
    // stays.
    if (!this.keepDealer && MahjongBot.dealer != MahjongBot.currentPlayer) {
      MahjongBot.dealer = (byte)((MahjongBot.dealer + 1) % this.playerCount);
      MahjongBot.currentPlayer = MahjongBot.dealer;
    }
    this.keepDealer = false;
    this.phase = 13;
    // Seat 0's highlight starts on the empty draw slot.
    this.cursorPos = this.hands[0].length - 1;
    this.meldTypes[0][this.meldTypes[0].length - 1] = -5;
    this.clearTimer();
  }
  /**
   * Copies the next row.length - 1 wall tiles into row, leaving its last slot free, and advances
   * wallPos by that many.
   */
  private byte[] fillFromWall(final byte[] row) {
    for (byte i = 0; i < row.length - 1; ++i) {
      row[i] = this.wall[this.wallPos];
      ++this.wallPos;
    }
    return row;
  }
  /**
   * Builds a fresh count table for each of the four seats from its hand.
   */
  private byte[][][] countAllTiles(final byte[][] allHands, final byte[][][] previous) {
    final byte[][][] counts = new byte[4][][];
    for (byte player = 0; player < counts.length; ++player) {
      counts[player] = countHandTiles(allHands[player], counts[player]);
    }
    return counts;
  } 
  /**
   * Counts slots 0 to length - 2 into suit rows of 9, 9, 9 and 7, skipping the draw slot. Example:
   * tile 13 adds one to counts[1][4].
   */
  private static byte[][] countHandTiles(final byte[] hand, final byte[][] previous) {
    final byte[][] counts;
    (counts = new byte[4][])[0] = new byte[9];
    counts[1] = new byte[9];
    counts[2] = new byte[9];
    counts[3] = new byte[7];
    for (byte i = 0; i < hand.length - 1; ++i) {
      ++counts[hand[i] / 9][hand[i] % 9];
    }
    return counts;
  }
  
  /**
   * Allocates the four discard rows, each with 22 entries of -127 meaning empty and a trailing
   * count of 0. Row 0 is filled first and then copied into the others.
   */
  private static byte[][] createSuitTable(final byte[][] previous) {
    final byte[][] table;
    (table = new byte[4][])[0] = new byte[23];
    table[1] = new byte[23];
    table[2] = new byte[23];
    table[3] = new byte[23];
    table[0][table[0].length - 1] = 0;
    for (byte i = 0; i < table[0].length - 1; ++i) {
      table[0][i] = -127;
    }
    System.arraycopy(table[0], 0, table[1], 0, table[1].length);
    System.arraycopy(table[0], 0, table[2], 0, table[1].length);
    System.arraycopy(table[0], 0, table[3], 0, table[1].length);
    return table;
  }
  /**
   * Bubble-sorts array[from] to array[to - 1] ascending in place and returns the same array. to is
   * exclusive, so applyChow passes handLen - 3 and handLen to sort only the new meld.
   */
  public static byte[] sortRange(final byte[] array, final int from, final int to) {
    for (int i = from; i < to; ++i) {
      for (int j = from; j < to - 1; ++j) {
        if (array[j] > array[j + 1]) {
          final byte swap = array[j];
          array[j] = array[j + 1];
          array[j + 1] = swap;
        }
      }
    }
    return array;
  }
  /**
   * LEFT and RIGHT step cursorPos through the concealed slots handLen[0] to handSize - 1,
   * wrapping at both ends. FIRE confirms and clears revealed.
   */
  public final void onKeyPress(final int action, final int keyCode) {
    switch (action) {
      case Canvas.LEFT: {
        --this.cursorPos;
        if (this.cursorPos < this.handLen[0]) {
          this.cursorPos = this.handSize - 1;
          return;
        }
      
        break;
      }
      
      case Canvas.RIGHT: {
        ++this.cursorPos;
        if (this.cursorPos > this.handSize - 1) {
          this.cursorPos = this.handLen[0];
          return;
        }
      
        break;
      }
      
      case Canvas.FIRE: {
        MahjongCanvas.waitCounter = 0;
        revealed[0] = false;
        revealed[1] = false;
        revealed[2] = false;
        revealed[3] = false;
        this.confirmPressed = true;
        break;
      }
      
      default: {
        // Key 0 declares only while phase 0 has found a discard that leaves a waiting hand; phase
        // 0 then records code 8 and routes through phase 6.
        if (this.awaitingDiscard && keyCode == Canvas.KEY_NUM0) {
          this.declared[0] = true;
          this.claimPending = true;
          this.awaitingDiscard = false;
          break;
        }
        break;
      }
    }
  }

  /**
   * Moves cursor through the rows of moves whose first entry is not -1, wrapping between 0 and 5,
   * then rebuilds selection with 2 at the cursor and 1 on the other available rows. Row 5 holds 0,
   * so the search always ends. FIRE only confirms and leaves selection unchanged.
   */
  public final void moveSelection(final int action) {
    switch (action) {
      case Canvas.LEFT: {
        do {
          --this.cursor;
          if (this.cursor < 0) {
            this.cursor = 5;
          }
        } while (this.moves[this.cursor][0] == -1);
        break;
      }
      case Canvas.RIGHT: {
        do {
          ++this.cursor;
          if (this.cursor > 5) {
            this.cursor = 0;
          }
        } while (this.moves[this.cursor][0] == -1);
        break;
      }
      case Canvas.FIRE: {
        this.confirmPressed = true;
        return;
      }
    }
    this.selection = new byte[6];
    for (byte i = 0; i < this.selection.length; ++i) {
      if (this.moves[i][0] != -1) {
        if (i == this.cursor) {
          this.selection[i] = 2;
        }
        else {
          this.selection[i] = 1;
        }
      }
    }
  }
  /**
   * Moves cursorPos among the chow pairs (1,2), (2,3) and (3,4) of moves[3], skipping any pair
   * that contains -1; at least one full pair must exist, or the loop never stops. Example: with
   * {1, 5, 6, -1, -1} only pair (1,2) is valid, so either key lands on 1.
   */
  public final void moveRowCursor(final int action) {
    switch (action) {
      case Canvas.LEFT: {
        do {
          --this.cursorPos;
          if (this.cursorPos < 1) {
            this.cursorPos = 3;
          }
        } while (this.moves[3][cursorPos] == -1 || this.moves[3][cursorPos + 1] == -1);
        return;
      }
      case Canvas.RIGHT: {
        do {
          ++this.cursorPos;
          if (this.cursorPos > 3) {
            this.cursorPos = 1;
          }
        } while (this.moves[3][cursorPos] == -1 || this.moves[3][cursorPos + 1] == -1);
        return;
      }
      case Canvas.FIRE: {
        this.confirmPressed = true;
        return;
      }
    }
  }
  
  /**
   * Cycles cursorPos over options, wrapping at both ends; options must be set, as it is in phase
   * 11.
   */
  public final void moveOptionCursor(final int action) {
    switch (action) {
      case Canvas.LEFT: {
        --this.cursorPos;
        if (this.cursorPos < 0) {
          this.cursorPos = this.options.length - 1;
          return;
        }
      
        break;
      }
      case Canvas.RIGHT: {
        ++this.cursorPos;
        if (this.cursorPos > this.options.length - 1) {
          this.cursorPos = 0;
          return;
        }
      
        break;
      }
      case Canvas.FIRE: {
        this.confirmPressed = true;
      }
    }
  }
  
  /**
   * Advances the static currentPlayer by one seat, modulo 4, and returns it.
   */
  private static byte nextPlayer() {
    MahjongBot.currentPlayer = (byte)(++MahjongBot.currentPlayer % 4);
    return MahjongBot.currentPlayer;
  }
  /**
   * Chooses seat 0's chow automatically when moves[3] allows only one pair, copying its two hand
   * slots into scores[0][1] and [2]. A missing slot 2 leaves only (3,4), a missing slot 3 leaves
   * only (1,2), and slots 1 and 4 both missing leave only (2,3). Any other layout returns false so
   * that phase 8 asks.
   */
  private boolean tryFinalMeld() {
    if (this.moves[3][2] == -1) {
      this.scores[0][1] = this.moves[3][3];
      this.scores[0][2] = this.moves[3][4];
      return true;
    }
    if (this.moves[3][3] == -1) {
      this.scores[0][1] = this.moves[3][1];
      this.scores[0][2] = this.moves[3][2];
      return true;
    }
    if (this.moves[3][1] == -1 && this.moves[3][4] == -1) {
      this.scores[0][1] = this.moves[3][2];
      this.scores[0][2] = this.moves[3][3];
      return true;
    }
    return false;
  }
  /**
   * Because cursor starts at -1, the first increment tests row 0, so the cursor lands on the
   * lowest available row; selection is then rebuilt as in moveSelection.
   */
  private byte selectFirstPlayable() {
    cursor = -1;
    do {
      ++this.cursor;
      if (this.cursor > 5) {
        this.cursor = 0;
      }
    } while (this.moves[this.cursor][0] == -1);
    this.selection = new byte[6];
    for (byte i = 0; i < this.selection.length; ++i) {
      if (this.moves[i][0] != -1) {
        if (i == this.cursor) {
          this.selection[i] = 2;
        }
        else {
          this.selection[i] = 1;
        }
      }
    }
    return cursor;
  }
  /**
   * Puts the next wall tile in the seat's draw slot, counts it and advances wallPos. With the
   * timer running, each draw by seat 0 counts delay down; at zero, a winning tile found between
   * wallPos and wallEnd is given instead, and wallPos stays put. If none exists, the calling
   * thread sleeps five seconds, the timer stops, and the normal draw follows.
   */
  private void drawTile(final byte player) { 
    if (player == 0 && timerActive) {
      if (--delay == 0) {
        byte winningTile;
        if ((winningTile = this.findWinningTileInWall(player)) != -1) {
          this.hands[player][this.handSize - 1] = winningTile;
          MahjongBot.currentTile = winningTile;
          ++this.tileCounts[player][winningTile / 9][winningTile % 9];
          return;
        }
        try {
          Thread.sleep(5000L);
        }
        catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        this.timerActive = false;
      }
    }
    this.hands[player][this.handSize - 1] = this.wall[this.wallPos];
    MahjongBot.currentTile = this.wall[this.wallPos];
    ++this.tileCounts[player][this.wall[this.wallPos] / 9][this.wall[this.wallPos] % 9];
    ++this.wallPos;
  }
  /**
   * Zeroes array from index from to the end in place and returns the same array.
   */
  private static byte[] clearFrom(final byte[] array, final int from) {
    for (int i = from; i < array.length; ++i) {
      array[i] = 0;
    }
    return array;
  }
  /**
   * Replacement draw after a kan: wall[wallEnd] goes into the seat's last slot and is counted, and
   * wallEnd moves back by one.
   */
  private void drawFromWallEnd(final byte player) {
    ++this.tileCounts[player][this.wall[this.wallEnd] / 9][this.wall[this.wallEnd] % 9];
    this.hands[player][this.hands[player].length - 1] = this.wall[this.wallEnd];
    MahjongBot.currentTile = this.wall[this.wallEnd];
    --this.wallEnd;
  }
  /**
   * Tests a meld-free hand (any handLen other than 0 returns all -1) against the 13 terminal and
   * honor kinds: rank 0 and the last rank of every suit, plus honors 1 to 5. Returns {suit, rank,
   * state}: suit and rank name a discard, and state is 4 when complete, 5 when one tile short, and
   * -1 otherwise.
   */
  private int[] analyzeOrphans(final int player) {
    final int[] result = { -1, -1, -1 };
    if (this.handLen[player] != 0) {
      return result;
    }
    // Counts ranks 1 to 7 of suits 0 to 2. More than one such tile returns early, with the first
    // one found as the discard.
    byte middleCount = 0;
    boolean first = true;
    for (byte suit = 0; suit < this.tileCounts[player].length - 1; ++suit) {
      for (byte rank = 1; rank < this.tileCounts[player][suit].length - 1; ++rank) {
        if (this.tileCounts[player][suit][rank] != 0) {
          middleCount += this.tileCounts[player][suit][rank];
          if (first) {
            first = false;
            result[0] = suit;
            result[1] = rank;
          }
        }
      }
    }
    if (middleCount > 1) {
      return result;
    }
    // terminalCount adds each kind present at most once. The first kind held two or more times
    // uses up hasPair; any later duplicate, and any kind held three or four times, becomes the
    // discard if none is set yet.
    byte terminalCount = 0;
    boolean hasPair = false;
    for (byte suit = 0; suit < this.tileCounts[player].length; ++suit) {
      switch (this.tileCounts[player][suit][0]) {
        case 1: {
          ++terminalCount;
          break;
        }
        case 2: {
          if (!hasPair) {
            hasPair = true;
            ++terminalCount;
            break;
          }
          if (result[0] == -1) {
            result[0] = suit;
            result[1] = 0;
          }
          ++terminalCount;
          break;
        }
        case 3:
        case 4: {
          if (!hasPair) {
            hasPair = true;
          }
          if (result[0] == -1) {
            result[0] = suit;
            result[1] = 0;
          }
          ++terminalCount;
          break;
        }
      }
    }
    for (byte suit = 0; suit < this.tileCounts[player].length; ++suit) {
      final int last = this.tileCounts[player][suit].length - 1;
      switch (this.tileCounts[player][suit][last]) {
        case 1: {
          ++terminalCount;
          break;
        }
        case 2: {
          if (!hasPair) {
            hasPair = true;
            ++terminalCount;
            break;
          }
          if (result[0] == -1) {
            result[0] = suit;
            result[1] = last;
          }
          ++terminalCount;
          break;
        }
        case 3:
        case 4: {
          if (!hasPair) {
            hasPair = true;
          }
          if (result[0] == -1) {
            result[0] = suit;
            result[1] = last;
          }
          ++terminalCount;
          break;
        }
      }
    }
    for (byte honor = 1; honor < 6; ++honor) {
      switch (this.tileCounts[player][3][honor]) {
        case 1: {
          ++terminalCount;
          break;
        }
        case 2: {
          if (!hasPair) {
            hasPair = true;
            ++terminalCount;
            break;
          }
          if (result[0] == -1) {
            result[0] = 3;
            result[1] = honor;
          }
          ++terminalCount;
          break;
        }
        case 3:
        case 4: {
          if (!hasPair) {
            hasPair = true;
          }
          if (result[0] == -1) {
            result[0] = 3;
            result[1] = honor;
          }
          ++terminalCount;
          break;
        }
      }
    }

    // Example: all 13 kinds with one of them doubled gives 13 and a pair, so state 4. Twelve kinds
    // with a pair, or 13 kinds without one, gives state 5.
    if (terminalCount == 13 && hasPair) {
      result[2] = 4;
      return result;
    }
    if ((terminalCount == 12 && hasPair) || terminalCount == 13) {
      result[2] = 5;
      return result;
    }
    return result;
  }
  /**
   * Tests a meld-free hand for the all-pairs shape, in which kinds held once or three times are
   * odd. Returns {suit, rank, state}: state 4 when no kind is odd, 5 when exactly two are, and -1
   * otherwise, with suit and rank as the suggested discard. Suits are scanned 2, 1, 0 and then
   * honors, and the scan stops as soon as more than two odd kinds are seen.
   */
  private int[] analyzePairs(final int player) {
    final int[] result = { -1, -1, -1 };
    if (this.handLen[player] != 0) {
      return result;
    }
    int fallbackSuit = -1;
    byte fallbackRank = -1;
    byte count = 0;
    boolean hasTriple = false;
    // length - 2 is 2, so the honor row is left to the loop below.
    for (int suit = this.tileCounts[player].length - 2; suit >= 0; --suit) {
      for (byte rank = 0; rank < this.tileCounts[player][suit].length; ++rank) {
        switch (this.tileCounts[player][suit][rank]) {
          case 1: {
            if (hasTriple) {
              ++count;
              break;
            }
            // A single next to a rank held two or more times is only kept as the fallback, so a
            // single without such a neighbour is preferred as the discard.
            if ((rank - 1 >= 0 && this.tileCounts[player][suit][rank - 1] > 1) || (rank + 1 < this.tileCounts[player][suit].length && this.tileCounts[player][suit][rank + 1] > 1)) {
              fallbackSuit = suit;
              fallbackRank = rank;
              ++count;
              break;
            }
            result[0] = suit;
            result[1] = rank;
            if (++count > 2) {
              return result;
            }
            break;
          }
          case 3: {
            // Only the first triple is recorded; after it, singles and further triples only add to
            // count.
            if (hasTriple) {
              ++count;
              break;
            }
            hasTriple = true;
            result[0] = suit;
            result[1] = rank;
            if (++count > 2) {
              return result;
            }
            break;
          }
        }
      }
    }
    for (byte honor = 0; honor < this.tileCounts[player][3].length; ++honor) {
      switch (this.tileCounts[player][3][honor]) {
        case 1: {
          if (hasTriple) {
            ++count;
            break;
          }
          result[0] = 3;
          result[1] = honor;
          if (++count > 2) {
            return result;
          }
          break;
        }
        case 3: {
          if (hasTriple) {
            ++count;
            break;
          }
          hasTriple = true;
          result[0] = 3;
          result[1] = honor;
          if (++count > 2) {
            return result;
          }
          break;
        }
      }
    }
    // With exactly two odd kinds, if both were fallback singles, the fallback becomes the discard.
    // Example: one lone honor plus one suit triple gives count 2 and state 5.
    if (count == 2) {
      result[2] = 5;
      if (result[0] == -1) {
        result[0] = fallbackSuit;
        result[1] = fallbackRank;
      }
      return result;
    }
    // Below two odd kinds, a triple or a fallback single keeps state -1 with that tile as the
    // discard; only a scan with no odd kind reaches state 4.
    if (hasTriple) {
      return result;
    }
    if (fallbackSuit != -1) {
      result[0] = fallbackSuit;
      result[1] = fallbackRank;
      return result;
    }
    result[2] = 4;
    return result;
  }
  /**
   * Tries each kind held twice or more as the pair: it removes two from a copy of the counts and
   * asks canCompleteSets whether the rest splits into runs and triplets. Copies are needed because
   * canCompleteSets consumes its input. Returns 4 on the first success and -1 otherwise.
   */
  private int checkSetsWin(final int player) {
    for (byte suit = 0; suit < this.tileCounts[player].length; ++suit) {
      for (byte rank = 0; rank < this.tileCounts[player][suit].length; ++rank) {
        if (this.tileCounts[player][suit][rank] > 1) {
          final byte[][] copy = new byte[4][];
          copy[0] = new byte[9];
          copy[1] = new byte[9];
          copy[2] = new byte[9];
          copy[3] = new byte[7];
          System.arraycopy(this.tileCounts[player][0], 0, copy[0], 0, copy[0].length);
          System.arraycopy(this.tileCounts[player][1], 0, copy[1], 0, copy[1].length);
          System.arraycopy(this.tileCounts[player][2], 0, copy[2], 0, copy[2].length);
          System.arraycopy(this.tileCounts[player][3], 0, copy[3], 0, copy[3].length);
          copy[suit][rank] -= 2;
          if (canCompleteSets(copy)) {
            return 4;
          }
        }
      }
    }
    return -1;
  }
  /**
   * Returns 4 when analyzeOrphans reports a complete hand, else -1.
   */
  private int checkOrphansWin(final int player) {
    final int[] analysis = this.analyzeOrphans(player);
    if (analysis[2] == 4) {
      return 4;
    }
    return -1;
  }
  
  /**
   * Returns 4 when analyzePairs reports a complete hand, else -1.
   */
  private int checkPairsWin(final int player) {
    final int[] analysis = this.analyzePairs(player);
    if (analysis[2] == 4) {
      return 4;
    }
    return -1;
  }
  
  /**
   * Seat 0 may win with any shape, tried in the order orphans, sets, pairs. A bot is tested only
   * on its playerKind's shape, and kinds other than 0, 1 and 2 never report a win. Returns 4 or
   * -1.
   */
  private byte checkWin(final int player) {
    switch (player) {
      case 0: {
        if (this.checkOrphansWin(player) == 4) {
          return 4;
        }
        if (this.checkSetsWin(player) == 4) {
          return 4;
        }
        if (this.checkPairsWin(player) == 4) {
          return 4;
        }
        break;
      }
      case 1:
      case 2:
      case 3: {
        switch (this.playerKind[player]) {
          case 0: {
            if (this.checkSetsWin(player) == 4) {
              return 4;
            }
            break;
          }
          case 1: {
            if (this.checkOrphansWin(player) == 4) {
              return 4;
            }
            break;
          }
          case 2: {
            if (this.checkPairsWin(player) == 4) {
              return 4;
            }
            break;
          }
        }
        break;
      }
    }
    return -1;
  }
  /**
   * Greedy split that consumes counts. In each suit row, scanning upward, three or more of a kind
   * are taken as a triplet before any run is tried; otherwise a run starting at that rank is
   * taken; otherwise the split fails. Honors may only form triplets. Example: row
   * {1,1,1,0,3,0,...} gives run 0-1-2, then the triplet at 4.
   */
  private static boolean canCompleteSets(final byte[][] counts) {
    for (byte suit = 0; suit < counts.length - 1; ++suit) {
      byte rank = 0;
      while (rank < counts[suit].length) {
        if (counts[suit][rank] != 0) {
          if (counts[suit][rank] > 2) {
            counts[suit][rank] -= 3;
            continue;
          }
          // rank + 2 < 9 keeps the run inside the suit, so ranks 7 and 8 cannot start one.
          if (rank + 2 < 9 && counts[suit][rank] != 0 && counts[suit][rank + 1] != 0 && counts[suit][rank + 2] != 0) {
            --counts[suit][rank];
            --counts[suit][rank + 1];
            --counts[suit][rank + 2];
            continue;
          }
          return false;
        }
        ++rank;
      }
    }
    byte honor = 0;
    while (honor < counts[3].length) {
      if (counts[3][honor] != 0) {
        if (counts[3][honor] > 2) {
          counts[3][honor] -= 3;
          continue;
        }
        return false;
      }
      // Returns true once the honor index passes the last rank with every honor consumed.
      if (++honor == counts[3].length) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Finds a discard that leaves a waiting hand. An orphans or pairs state of 5 wins outright;
   * otherwise each held kind loses one copy while every other kind held at most twice gains one
   * and is tested with checkSetsWin. Each success adds 4 - newCount + 1 to that discard's score,
   * so waits on kinds held fewer times weigh more. Counts are restored after each trial. Returns
   * {suit, rank} or {-1, -1}.
   */
  private int[] pickBestDiscard(final int player) {
    final int[] result = { -1, -1 };
    final int[] orphans;
    if ((orphans = this.analyzeOrphans(player))[2] == 5) {
      result[0] = orphans[0];
      result[1] = orphans[1];
      return result;
    }
    final int[] pairs = this.analyzePairs(player);
    if (pairs[2] == 5) {
      result[0] = pairs[0];
      result[1] = pairs[1];
      return result;
    }
    int bestScore = 0;
    for (byte suit = 0; suit < this.tileCounts[player].length; ++suit) {
      for (byte rank = 0; rank < this.tileCounts[player][suit].length; ++rank) {
        if (this.tileCounts[player][suit][rank] != 0) {
          int score = 0;
          --this.tileCounts[player][suit][rank];
          for (byte drawSuit = 0; drawSuit < this.tileCounts[player].length; ++drawSuit) {
            for (byte drawRank = 0; drawRank < this.tileCounts[player][drawSuit].length; ++drawRank) {
              if (drawSuit != suit || drawRank != rank) {
                switch (this.tileCounts[player][drawSuit][drawRank]) {
                  case 0:
                  case 1:
                  case 2: {
                    ++this.tileCounts[player][drawSuit][drawRank];
                    // Example: a discard leaving waits on a kind held 0 times (new count 1, +4)
                    // and one held once (new count 2, +3) scores 7. The score grows across one
                    // discard's waits, and ties keep the earlier discard.
                    if (this.checkSetsWin(player) == 4 && (score += 4 - this.tileCounts[player][drawSuit][drawRank] + 1) > bestScore) {
                      bestScore = score;
                      result[0] = suit;
                      result[1] = rank;
                    }
                    --this.tileCounts[player][drawSuit][drawRank];
                    break;
                  }
                }
              }
            }
          }
          ++this.tileCounts[player][suit][rank];
        }
      }
    }
    return result;
  }
  /**
   * Same search as pickBestDiscard, but each trial uses checkWin, so a bot is judged by its own
   * plan, and there is no orphans or pairs shortcut.
   */
  private int[] pickBestDiscardAlt(final int player) {
    final int[] result = { -1, -1 };
    int bestScore = 0;
    for (byte suit = 0; suit < this.tileCounts[player].length; ++suit) {
      for (byte rank = 0; rank < this.tileCounts[player][suit].length; ++rank) {
        if (this.tileCounts[player][suit][rank] != 0) {
          int score = 0;
          --this.tileCounts[player][suit][rank];
          for (byte drawSuit = 0; drawSuit < this.tileCounts[player].length; ++drawSuit) {
            for (byte drawRank = 0; drawRank < this.tileCounts[player][drawSuit].length; ++drawRank) {
              if (drawSuit != suit || drawRank != rank) {
                switch (this.tileCounts[player][drawSuit][drawRank]) {
                  case 0:
                  case 1:
                  case 2: {
                    ++this.tileCounts[player][drawSuit][drawRank];
                    if (this.checkWin(player) == 4 && (score += 4 - this.tileCounts[player][drawSuit][drawRank] + 1) > bestScore) {
                      bestScore = score;
                      result[0] = suit;
                      result[1] = rank;
                    }
                    --this.tileCounts[player][drawSuit][drawRank];
                    break;
                  }
                }
              }
            }
          }
          ++this.tileCounts[player][suit][rank];
        }
      }
    }
    return result;
  }
  /**
   * Tests whether adding one tile of any kind held at most twice completes a win per checkWin; the
   * count is restored before returning.
   */
  private boolean canWinWithDraw(final int player) {
    for (byte suit = 0; suit < this.tileCounts[player].length; ++suit) {
      for (byte rank = 0; rank < this.tileCounts[player][suit].length; ++rank) {
        switch (this.tileCounts[player][suit][rank]) {
          case 0:
          case 1: 
          case 2: {
            ++this.tileCounts[player][suit][rank];
            if (this.checkWin(player) == 4) {
              --this.tileCounts[player][suit][rank];
              return true;
            }
            --this.tileCounts[player][suit][rank];
            break;
          }
        }
      }
    }
    return false;
  }
  /**
   * Carries out a bot's discard decision and returns the next phase: 3 after a plain discard, 6
   * once an action code is stored in scores, and 1 to retry on a later tick when chooseDiscard
   * named no tile.
   */
  private byte resolveAction(final byte player) {
    final int[] discard = this.chooseDiscard(player);
    switch (discard[0]) {
      case 0:
      case 1:
      case 2:
      case 3: {
        MahjongBot.currentTile = discard[0] * 9 + discard[1];
        // Meld middle slots are 1, 4, 7 and 10. A chosen tile that matches an exposed pong is
        // added to it as a kan (code 7) instead of being discarded.
        for (byte pos = 1; pos < this.handLen[player]; pos += 3) {
          if (MahjongBot.currentTile == this.hands[player][pos] && this.meldTypes[player][pos] == 3) {
            this.scores[player][0] = 7;
            return 6;
          }
        }
        // A declared bot does not discard here: the chosen tile is placed in the draw slot, and
        // code 8 in phase 6 leads to phase 15, which discards that slot.
        if (this.declared[player]) {
          this.scores[player][0] = 8;
          this.hands[player][this.hands[player].length - 1] = (byte)MahjongBot.currentTile;
          this.pending[player] = true;
          return 6;
        }
        // The count must drop before rebuildHand rewrites the concealed slots from the counts.
        --this.tileCounts[player][discard[0]][discard[1]];
        this.rebuildHand(player);
        this.lastTile[player] = MahjongBot.currentTile;
        this.discards[player] = this.appendDiscard(player);
        this.pending[player] = false;
        return 3;
      }
      case 4: {
        this.scores[player][0] = 4;
        return 6;
      }
      default: {
        // Prints a diagnostic with the current total when counted tiles plus meld slots differ
        // from tileLimit.
        if (this.tileLimit != sumTiles(this.tileCounts[player]) + this.handLen[player]) {
          System.out.println("OUTOF_MAH_STATE      出错       jSQ========" + (sumTiles(this.tileCounts[player]) + this.handLen[player]));
        }
        break;
      }
    }
    return 1;
  }
  /**
   * Picks a bot's discard as {suit, rank}, or {4, 4} for a win, and may set declared. Plan 0
   * tries, in order: an isolated tile, a win check, a discard that leaves a waiting hand, a tile
   * from a run group, a tile from a pair, and finally currentTile.
   */
  private int[] chooseDiscard(final byte player) {
    int[] result = { -1, -1 };
    switch (this.playerKind[player]) {
      case 0: {
        // A declared bot keeps its hand and discards the draw-slot tile unless that tile completes
        // a win.
        if (this.declared[player]) {
          switch (this.checkWin(player)) {
            case 4: {
              result[0] = 4;
              result[1] = 4;
              return result;
            }
          }
          result[0] = this.hands[player][this.hands[player].length - 1] / 9;
          result[1] = this.hands[player][this.hands[player].length - 1] % 9;
          return result;
        }
        final int[] scored;
        // The isolated tile is removed from the counts only while canWinWithDraw checks whether
        // the remaining hand waits; if it does, the bot declares.
        if ((scored = this.scoreDiscards(player))[1] != -1) {
          --this.tileCounts[player][scored[0]][scored[1]];
          if (this.canWinWithDraw(player)) {
            this.declared[player] = true;
          }
          ++this.tileCounts[player][scored[0]][scored[1]];
          return scored;
        }
        switch (this.checkWin(player)) {
          case 4: {
            // Here scored is {-1, -1} and is reused to return the win code.
            scored[0] = 4;
            scored[1] = 4;
            return scored;
          }
        }
        final int[] bestDiscard;
        // A discard that leaves a waiting hand also declares.
        if ((bestDiscard = this.pickBestDiscardAlt(player))[1] != -1) {
          this.declared[player] = true;
          return bestDiscard;
        }
        final int[] runTile;
        if ((runTile = this.findRunTile(player))[1] != -1) {
          return runTile;
        }
        if ((result = this.findPairTile(player))[1] != -1) {
          return result;
        }
        result[0] = MahjongBot.currentTile / 9;
        result[1] = MahjongBot.currentTile % 9;
        return result;
      }
      // Orphans plan: state -1 discards the suggested tile, 4 wins, and 5 declares and discards.
      case 1: {
        final int[] analysis = this.analyzeOrphans(player);
        final int[] choice = new int[2];
        switch (analysis[2]) {
          case -1: {
            choice[0] = analysis[0];
            choice[1] = analysis[1];
            return choice;
          }
          case 4: {
            choice[0] = 4;
            choice[1] = 4;
            return choice;
          }
          case 5: {
            this.declared[player] = true;
            choice[0] = analysis[0];
            choice[1] = analysis[1];
            return choice;
          }
        }
        break;
      }
      // The pairs plan is handled after the switch with the same three states.
      case 2: {
        break;
      }
      default: {
        result[0] = MahjongBot.currentTile / 9;
        result[1] = MahjongBot.currentTile % 9;
        return result;
      }
    }
    result = this.analyzePairs(player);
    final int[] choice = new int[2];
    switch (result[2]) {
      case -1: {
        choice[0] = result[0];
        choice[1] = result[1];
        return choice;
      }
      case 4: {
        choice[0] = 4;
        choice[1] = 4;
        return choice;
      }
      case 5: {
        this.declared[player] = true;
        choice[0] = result[0];
        choice[1] = result[1];
        return choice;
      }
    }
    result[0] = MahjongBot.currentTile / 9;
    result[1] = MahjongBot.currentTile % 9;
    return result;
  }
  /**
   * Rates tiles with no near neighbours as discards and returns the best, or {-1, -1}. Every score
   * gets a random 0 to 5 added, and ties keep the earlier find. A lone honor scores 22 to 27,
   * which is more than any suit tile can reach.
   */
  private int[] scoreDiscards(final int player) {
    final int[] result = { -1, -1 };
    int bestScore = 0;
    int score = 0;
    for (byte suit = 0; suit < this.tileCounts[player].length - 1; ++suit) {
      // A single rank 0 scores 10 to 15 when rank 1 is empty, plus 10 if rank 2 is also empty, or
      // when rank 1 is held but rank 2 is empty. Example: counts 1, 0, 0 give 20 to 25.
      if (this.tileCounts[player][suit][0] == 1) {
        if (this.tileCounts[player][suit][1] == 0) {
          score = 10 + Math.abs(random.nextInt() % 6);
          if (this.tileCounts[player][suit][2] == 0) {
            score += 10;
          }
          if (bestScore < score) {
            bestScore = score;
            result[0] = suit;
            result[1] = 0;
          }
        }
        else if (this.tileCounts[player][suit][2] == 0) {
          score = 10 + Math.abs(random.nextInt() % 6);
          if (bestScore < score) {
            bestScore = score;
            result[0] = suit;
            result[1] = 0;
          }
        }
      }
      // A single rank 1 with ranks 0 and 2 empty scores 6 to 11, plus 10 if rank 3 is empty.
      if (this.tileCounts[player][suit][1] == 1 && this.tileCounts[player][suit][0] == 0 && this.tileCounts[player][suit][2] == 0) {
        score = 6 + Math.abs(random.nextInt() % 6);
        if (this.tileCounts[player][suit][3] == 0) {
          score += 10;
        }
        if (bestScore < score) {
          bestScore = score;
          result[0] = suit;
          result[1] = 1;
        }
      }
      // Ranks 2 to 6 held once with both neighbours empty score their distance from rank 4, plus 5
      // for each empty rank two away. Example: rank 2 with ranks 0 and 4 empty scores 2 + jitter +
      // 10, that is 12 to 17.
      for (byte rank = 2; rank < this.tileCounts[player][suit].length - 2; ++rank) {
        if (this.tileCounts[player][suit][rank] == 1 && this.tileCounts[player][suit][rank - 1] == 0 && this.tileCounts[player][suit][rank + 1] == 0) {
          score = Math.abs(rank - 4) + Math.abs(random.nextInt() % 6);
          if (this.tileCounts[player][suit][rank - 2] == 0) {
            score += 5;
          }
          if (this.tileCounts[player][suit][rank + 2] == 0) {
            score += 5;
          }
          if (bestScore < score) {
            bestScore = score;
            result[0] = suit;
            result[1] = rank;
          }
        }
      }
      // Mirror of the rank 1 rule for rank 7, looking at ranks 6, 8 and 5.
      if (this.tileCounts[player][suit][7] == 1 && this.tileCounts[player][suit][6] == 0 && this.tileCounts[player][suit][8] == 0) {
        score = 6 + Math.abs(random.nextInt() % 6);
        if (this.tileCounts[player][suit][5] == 0) {
          score += 10;
        }
        if (bestScore < score) {
          bestScore = score;
          result[0] = suit;
          result[1] = 7;
        }
      }
      // Mirror of the rank 0 rule for rank 8, looking at ranks 7 and 6.
      if (this.tileCounts[player][suit][8] == 1) {
        if (this.tileCounts[player][suit][7] == 0) {
          score = 10 + Math.abs(random.nextInt() % 6);
          if (this.tileCounts[player][suit][6] == 0) {
            score += 10;
          }
          if (bestScore < score) {
            bestScore = score;
            result[0] = suit;
            result[1] = 8;
          }
        }
        else if (this.tileCounts[player][suit][6] == 0) {
          score = 10 + Math.abs(random.nextInt() % 6);
          if (bestScore < score) {
            bestScore = score;
            result[0] = suit;
            result[1] = 8;
          }
        }
      }
    }
    // Only honors held exactly once score.
    for (byte honor = 0; honor < this.scanLimit; ++honor) {
      switch (this.tileCounts[player][3][honor]) {
        case 1: {
          score = 22 + Math.abs(random.nextInt() % 6);
          if (bestScore < score) {
            bestScore = score;
            result[0] = 3;
            result[1] = honor;
          }
          break;
        }
      }
    }
    return result;
  }
  /**
   * Returns the first kind held exactly twice, scanning honors first and then suits 2, 1 and 0, so
   * that one copy breaks the pair; returns {-1, -1} if there is none.
   */
  private int[] findPairTile(final byte player) {
    final int[] result = { -1, -1 };
    for (int suit = this.tileCounts[player].length - 1; suit >= 0; --suit) {
      for (byte rank = 0; rank < this.tileCounts[player][suit].length; ++rank) {
        if (this.tileCounts[player][suit][rank] == 2) {
          result[0] = suit;
          result[1] = rank;
          return result;
        }
      }
    }
    return result;
  }
  /**
   * For suits 0 to 2, finds each group of two or more consecutive held ranks that starts at rank 0
   * to 6, totals its tiles, and asks scoreRun for a lone tile to discard. Returns {suit, rank}
   * from the first group that has one, else {-1, -1}.
   */
  private int[] findRunTile(final int player) {
    for (byte suit = 0; suit < 3; ++suit) {
      byte pos = 0;
      do {
        if (this.tileCounts[player][suit][pos] != 0 && this.tileCounts[player][suit][pos + 1] != 0) {
          final byte start = pos;
          int total = this.tileCounts[player][suit][pos] + this.tileCounts[player][suit][pos + 1];
          // extend the group over all following non-empty ranks
          pos = (byte)(start + 2);
          while (pos < this.tileCounts[player][suit].length && this.tileCounts[player][suit][pos] != 0) {
            total += this.tileCounts[player][suit][pos];
            ++pos;
          }
          final int[] scored;
          if ((scored = scoreRun(this.tileCounts[player][suit], start, pos - 1, total))[1] != -1) {
            scored[0] = suit;
            return scored;
          }
        }
        else {
          ++pos;
        }
      } while (pos < this.tileCounts[player][suit].length - 2);
    }
    final int[] result = { -1, -1 };
    return result;
  }
  /**
   * Splits counts[start..end] and returns {best score, rank of the lone tile it leaves}, with rank
   * -1 if the best split leaves none. Each offset first strips runs from that offset upward, then
   * scores what remains from the low end: a run, triplet or four scores 30, adjacent singles 12
   * (30 if they make a run), a pair 11, gapped singles 7. The first offset with the highest score
   * wins. Example: ranks 3 to 6 held once each give {30, 6}.
   */
  private static int[] scoreRun(final byte[] counts, final int start, final int end, final int total) {
    final int[] best = { -1, -1 };
    final int length = end - start + 1;
    for (byte offset = 0; offset < length; ++offset) {
      int remaining = total;
      int score = 0;
      int discard = -1;
      final byte[] work = new byte[length];
      System.arraycopy(counts, start, work, 0, work.length);
      // first take out complete runs starting from the offset
      byte pos = offset;
      // pos skips past an adjacent pair that cannot extend and past a gap, so runs are only taken
      // from the offset upward.
      while (pos < work.length - 2) {
        if (work[pos] != 0) {
          if (work[pos + 1] != 0) {
            if (work[pos + 2] != 0) {
              --work[pos];
              --work[pos + 1];
              --work[pos + 2];
              remaining -= 3;
              score += 30;
              continue;
            }
            pos += 3;
          }
          else {
            pos += 2;
          }
        }
        else {
          ++pos;
        }
      }
      // then score partial groups, remembering the last lone tile
      pos = 0;
      // A decrement followed by continue re-reads the same pos, so several copies at one rank are
      // consumed one at a time.
      while (pos < length - 2) {
        switch (work[pos]) {
          case 0: {
            break;
          }
          case 1: {
            if (work[pos + 1] != 0) {
              score += 12;
              --work[pos + 1];
              --work[pos];
              remaining -= 2;
              if (work[pos + 2] != 0) {
                --work[pos + 2];
                --remaining;
                score += 18;
              }
              continue;
            }
            if (work[pos + 2] != 0) {
              score += 7;
              --work[pos];
              --work[pos + 2];
              remaining -= 2;
              continue;
            }
            --remaining;
            discard = pos;
            break;
          }
          case 2: {
            score += 11;
            remaining -= 2;
            work[pos] -= 2;
            break;
          }
          case 3: {
            score += 30;
            remaining -= 3;
            work[pos] -= 3;
            break;
          }
          case 4: {
            score += 30;
            remaining -= 4;
            work[pos] -= 4;
            break;
          }
          default: {
            continue;
          }
        }
        ++pos;
      }
      // The last two ranks lie beyond the loop bound and are settled here.
      if (remaining > 0) {
        switch (work[length - 2]) {
          case 1: {
            if (work[length - 1] != 0) {
              --work[length - 1];
              --work[length - 2];
              score += 12;
              break;
            }
            discard = length - 2;
            break;
          }
          case 2: {
            score += 11;
            work[length - 2] -= 2;
            break;
          }
          case 3:
          case 4: {
            score += 30;
            work[length - 2] -= 3;
            break;
          }
        }
      }
      switch (work[length - 1]) {
        case 1: {
          discard = length - 1;
          break;
        }
        case 2: {
          score += 11;
          work[length - 1] -= 2;
          break;
        }
        case 3: {
          score += 30;
          work[length - 1] -= 3;
          break;
        }
        case 4: {
          score += 30;
          work[length - 1] -= 4;
          break;
        }
      }
      if (best[0] < score) {
        best[0] = score;
        best[1] = discard;
      }
    }
    // discard was relative to start; adding start gives the rank in the suit row.
    if (best[1] != -1) {
      best[1] += start;
    }
    return best;
  }
  /**
   * Returns how many counted tiles come before kind (suit, rank) in suit-then-rank order, which is
   * the offset of its first copy in the layout rebuildHand writes, or -1 if the kind is not in
   * counts. Example: suit 0 counts {2, 0, 1, ...} give rank 2 index 2.
   */
  private static byte tileIndex(final byte[][] counts, final int suit, final int rank) {
    byte index = 0;
    for (byte row = 0; row < counts.length; ++row) {
      for (byte col = 0; col < counts[row].length; ++col) {
        if (row == suit && col == rank) {
          return index;
        }
        index += counts[row][col];
      }
    }
    return -1;
  }
  /**
   * Takes the win automatically for seat 0 when it has declared and its menu offers a win, setting
   * code 4 and making seat 0 current.
   */
  private boolean tryTsumo() {
    if (this.declared[0] && this.moves[0][0] == 4) {
      this.scores[0][0] = 4;
      MahjongBot.currentPlayer = 0;
      this.acted[0] = false;
      return true;
    }
    return false;
  }
  /**
   * Only for seats 1 to 3, since players is indexed by player - 1. While muted is nonzero
   * the seat acts without analysis. The count drops only in phase 12, once per draw.
   */
  private boolean hasClaim(final int player) {
    if (MahjongCanvas.players[player - 1].muted != 0) {
      if (this.phase == 12) {
        MahjongCanvas.players[player - 1].muted--;
      }
      return true;
    }
    return false;
  }
  
  /**
   * Advances the round by one step per call, branching on phase. Waiting phases just return until
   * tick or confirmPressed lets them move on.
   */
  public final void updateState() {
    switch (this.phase) {
      // Seat 0 chooses a discard with the cursor.
      case 0: {
        this.pending[0] = true;
        this.inRound = true;
        // Runs once per turn because canCheck is cleared; a qualifying discard enables the key-0
        // declaration.
        if (!this.declared[0] && this.canCheck) {
          this.canCheck = false;
          if (this.pickBestDiscard(0)[1] != -1) {
            this.awaitingDiscard = true;
          }
        }
        // A declaration is recorded as code 8 and goes through phase 6, which returns to phase 0
        // for the actual discard.
        if (this.declared[0] && this.claimPending) {
          this.claimPending = false;
          this.scores[0][0] = 8;
          this.phase = 6;
        }
        if (this.confirmPressed) {
          this.confirmPressed = false;
          this.canCheck = true;
          this.awaitingDiscard = false;
          // The highlighted slot is the discard. The count drops before rebuildHand, which closes
          // the gap and empties slot 13.
          MahjongBot.currentTile = this.hands[0][this.cursorPos];
          this.lastTile[0] = MahjongBot.currentTile;
          this.discards[MahjongBot.currentPlayer] = this.appendDiscard(MahjongBot.currentPlayer);
          --this.tileCounts[0][MahjongBot.currentTile / 9][MahjongBot.currentTile % 9];
          // After the discard, a declared hand that no longer waits on any tile loses its
          // declaration; otherwise ronFlags[0] limits seat 0 to wins on others' discards.
          if (this.declared[0]) {
            if (!this.canWinWithDraw(0)) {
              this.declared[0] = false;
              this.awaitingDiscard = false;
              this.ronFlags[0] = false;
            }
            else {
              this.ronFlags[0] = true;
            }
          }
          this.rebuildHand(0);
          this.pending[MahjongBot.currentPlayer] = false;
          this.cursorPos = this.handSize - 1;
          this.phase = 3;
        }
        // The highlight is redrawn on every update: concealed markers are cleared and only the
        // cursor slot is marked.
        this.meldTypes[0] = clearFrom(this.meldTypes[0], this.handLen[0]);
        this.meldTypes[0][this.cursorPos] = -5;
        return;
      }
      // Bot discard every third update. A muted bot discards its draw slot without analysis;
      // otherwise resolveAction decides and returns the next phase.
      case 1: {
        ++this.tick;
        if (this.tick == 3) {
          this.tick = 0;
          if (this.hasClaim(MahjongBot.currentPlayer)) {
            MahjongBot.currentTile = this.hands[MahjongBot.currentPlayer][this.hands[MahjongBot.currentPlayer].length - 1];
            --this.tileCounts[MahjongBot.currentPlayer][MahjongBot.currentTile / 9][MahjongBot.currentTile % 9];
            this.lastTile[MahjongBot.currentPlayer] = MahjongBot.currentTile;
            this.discards[MahjongBot.currentPlayer] = this.appendDiscard(MahjongBot.currentPlayer);
            this.pending[MahjongBot.currentPlayer] = false;
            this.phase = 3;
            return;
          }
          this.phase = this.resolveAction(MahjongBot.currentPlayer);
        }
        return;
      }
      // Offers the discard to the other seats, and bestSeat fills in their scores. The best seat
      // holds the highest code, so 0 there means nobody claims and play passes to the next seat's
      // draw.
      case 3: {
        this.lastPlayer = MahjongBot.currentPlayer;
        final byte seat = this.bestSeat(MahjongBot.currentPlayer, MahjongBot.currentTile);
        if (this.scores[seat][0] == 0) {
          MahjongBot.currentPlayer = nextPlayer();
          this.acted[MahjongBot.currentPlayer] = false;
          this.phase = 5;
          return;
        }
        // Seat 0 gets the claim menu in phase 4 unless a declared win is taken at once; a bot goes
        // straight to phase 6.
        switch (seat) {
          case 0: {
            if (this.tryTsumo()) {
              this.phase = 6;
              return;
            }
            this.cursor = this.selectFirstPlayable();
            MahjongCanvas.setState((byte)1);
            this.phase = 4;
            return;
          }
          default: {
            MahjongBot.currentPlayer = seat;
            this.acted[MahjongBot.currentPlayer] = false;
            this.phase = 6;
            return;
          }
        }
      }
      // Waits for FIRE, then turns the chosen menu row into a code with setResult and routes on
      // it.
      case 4: {
        if (this.confirmPressed) {
          clearFrom(this.selection, 0);
          MahjongCanvas.resetPanelY();
          this.confirmPressed = false;
          switch (this.setResult(this.cursor)) {
            // Chow: with only one possible pair it is taken at once; otherwise phase 8 starts the
            // cursor on the first available chow slot.
            case 1: {
              if (this.tryFinalMeld()) {
                this.phase = 9;
                break;
              }
              for (byte pos = 1; pos < this.moves[3].length - 1; ++pos) {
                if (this.moves[3][pos] != -1) {
                  this.cursorPos = pos;
                  break;
                }
              }
              this.phase = 8;
              break;
            }
            // Kan: options is only set for own-turn kans by prepareOptions, and evaluateOwnTile
            // clears it, so null means an open kan on a discard. With one option, a nonzero
            // splitIndex means it is an added kan (7) and 0 means a concealed kan (5); several
            // options go to phase 11.
            case 2: {
              if (this.options != null) {
                if (this.options.length != 1) {
                  this.cursorPos = 0;
                  this.phase = 11;
                  break;
                }
                if (this.splitIndex != 0) {
                  this.scores[0][0] = 7;
                  MahjongBot.currentTile = this.hands[0][this.options[0]];
                  this.acted[MahjongBot.currentPlayer] = false;
                  this.phase = 6;
                  break;
                }
                this.scores[0][0] = 5;
                MahjongBot.currentTile = this.hands[0][this.options[0]];
                this.acted[MahjongBot.currentPlayer] = false;
                this.phase = 6;
                break;
              }
              MahjongBot.currentPlayer = 0;
              this.acted[MahjongBot.currentPlayer] = false;
              this.phase = 6;
              break;
            }
            case 4: {
              MahjongBot.currentPlayer = 0;
              this.acted[MahjongBot.currentPlayer] = false;
              this.phase = 6;
              break;
            }
            default: {
              // On seat 0's own turn this returns to discarding; on someone's discard, phase 9
              // compares seat 0's code with the other seats.
              if (MahjongBot.currentPlayer == 0) {
                this.phase = 0;
                this.cursorPos = this.hands[MahjongBot.currentPlayer].length - 1;
                break;
              }
              this.phase = 9;
              break;
            }
          }
          this.selection = null;
        }
        return;
      }
      // Draw every seventh update. The round ends as a draw when wallPos + 1 reaches wall.length -
      // 14, before drawing, so index wall.length - 15 and later are never drawn forward.
      case 5: {
        ++this.tick;
        if (this.tick == 7) {
          this.tick = 0;
          if (this.wallPos + 1 == this.wall.length - 14) {
            this.drawn = true;
            this.phase = 14;
            MahjongCanvas.screenState = 12;
            return;
          }
          this.lastPlayer = MahjongBot.currentPlayer;
          this.acted[MahjongBot.currentPlayer] = false;
          this.drawTile(MahjongBot.currentPlayer);
          this.phase = 12;
        }
        return;
      }
      // Applies the current seat's code. A claimed discard is first marked in the discarder's row
      // and then built into a meld; an open kan continues with a replacement draw in phase 7.
      case 6: {
        this.pending[MahjongBot.currentPlayer] = true;
        switch (this.scores[MahjongBot.currentPlayer][0]) {
          case 1: {
            this.discards[this.lastPlayer] = this.removeLastDiscard(this.lastPlayer);
            this.applyChow(MahjongBot.currentPlayer, (byte)MahjongBot.currentTile);
            break;
          }
          case 2: {
            this.discards[this.lastPlayer] = this.removeLastDiscard(this.lastPlayer);
            this.applyKan(MahjongBot.currentPlayer, (byte)MahjongBot.currentTile);
            this.phase = 7;
            this.acted[this.lastPlayer] = false;
            this.acted[MahjongBot.currentPlayer] = false;
            this.pending[MahjongBot.currentPlayer] = false;
            return;
          }
          case 3: {
            this.discards[this.lastPlayer] = this.removeLastDiscard(this.lastPlayer);
            this.applyPong(MahjongBot.currentPlayer, (byte)MahjongBot.currentTile);
            break;
          }
          // Win: the winning tile fills the draw slot, and the counts are rebuilt from every slot
          // from handLen on, so they include it. savedCount keeps the real handLen before handLen
          // is set to handSize - 1.
          case 4: {
            this.hands[MahjongBot.currentPlayer][this.hands[MahjongBot.currentPlayer].length - 1] = (byte)MahjongBot.currentTile;
            this.acted[this.lastPlayer] = false;
            this.savedCount = this.handLen[MahjongBot.currentPlayer];
            for (byte suit = 0; suit < this.tileCounts[MahjongBot.currentPlayer].length; ++suit) {
              for (byte rank = 0; rank < this.tileCounts[MahjongBot.currentPlayer][suit].length; ++rank) {
                this.tileCounts[MahjongBot.currentPlayer][suit][rank] = 0;
              }
            }
            for (byte pos = this.handLen[MahjongBot.currentPlayer]; pos < this.hands[MahjongBot.currentPlayer].length; ++pos) {
              ++this.tileCounts[MahjongBot.currentPlayer][this.hands[MahjongBot.currentPlayer][pos] / 9][this.hands[MahjongBot.currentPlayer][pos] % 9];
            }
            this.handLen[MahjongBot.currentPlayer] = (byte)(this.handSize - 1);
            // The winner is also the last seat to draw, as after winning on its own draw.
            if (this.lastPlayer == MahjongBot.currentPlayer) {
              this.roundEnded = true;
            }
            this.pending[MahjongBot.currentPlayer] = true;
            this.phase = 10;
            return;
          }
          case 5: {
            this.applyConcealedKan(MahjongBot.currentPlayer, (byte)MahjongBot.currentTile);
            this.pending[MahjongBot.currentPlayer] = false;
            this.phase = 7;
            return;
          }
          case 7: {
            this.applyAddedKan(MahjongBot.currentPlayer, (byte)MahjongBot.currentTile);
            this.pending[MahjongBot.currentPlayer] = false;
            this.phase = 7;
            return;
          }
          case 8: {
            switch (MahjongBot.currentPlayer) {
              case 0: {
                this.phase = 0;
                return;
              }
              default: {
                if (this.declared[MahjongBot.currentPlayer]) {
                  this.phase = 15;
                  return;
                }
                this.phase = 1;
                return;
              }
            }
          }
        }
        // After a chow or pong the claimer discards: seat 0 in phase 0 with the cursor on the last
        // slot, a declared bot in phase 15, and any other bot in phase 1.
        this.acted[this.lastPlayer] = false;
        this.acted[MahjongBot.currentPlayer] = false;
        switch (MahjongBot.currentPlayer) {
          case 0: {
            this.cursorPos = this.hands[0].length - 1;
            this.phase = 0;
            return;
          }
          default: {
            if (this.declared[MahjongBot.currentPlayer]) {
              this.phase = 15;
              return;
            }
            this.phase = 1;
            return;
          }
        }
      }
      // Replacement draw from the wall's end after three updates, then the usual post-draw checks
      // in phase 12.
      case 7: {
        ++this.tick;
        if (this.tick == 3) {
          this.tick = 0;
          this.pending[MahjongBot.currentPlayer] = true;
          this.drawFromWallEnd(MahjongBot.currentPlayer);
          this.phase = 12;
        }
        return;
      }
      // Highlights the chow pair's two hand slots at cursorPos and cursorPos + 1, and stores them
      // on FIRE for applyChow.
      case 8: {
        this.meldTypes[0] = clearFrom(this.meldTypes[0], this.handLen[0]);
        this.meldTypes[0][this.moves[3][this.cursorPos]] = -5;
        this.meldTypes[0][this.moves[3][this.cursorPos + 1]] = -5;
        if (this.confirmPressed) {
          this.confirmPressed = false;
          this.scores[0][1] = this.moves[3][this.cursorPos];
          this.scores[0][2] = this.moves[3][this.cursorPos + 1];
          this.phase = 9;
        }
        return;
      }
      // After seat 0 answers the menu, picks the highest code among the seats other than the
      // discarder, in turn order, with earlier seats winning ties as in bestSeat. When
      // currentPlayer is 0, seat 0 is used without comparison.
      case 9: {
        byte seat = 0;
        switch (MahjongBot.currentPlayer) {
          case 1: {
            seat = 2;
            if (this.scores[2][0] < this.scores[3][0]) {
              seat = 3;
            }
            if (this.scores[seat][0] < this.scores[0][0]) {
              seat = 0;
            }
            break;
          }
          case 2: {
            seat = 3;
            if (this.scores[3][0] < this.scores[0][0]) {
              seat = 0;
            }
            if (this.scores[seat][0] < this.scores[1][0]) {
              seat = 1;
            }
            break;
          }
          case 3: {
            seat = 0;
            if (this.scores[0][0] < this.scores[1][0]) {
              seat = 1;
            }
            if (this.scores[seat][0] < this.scores[2][0]) {
              seat = 2;
            }
            break;
          }
        }
        MahjongBot.currentPlayer = seat;
        this.acted[MahjongBot.currentPlayer] = false;
        switch (this.scores[seat][0]) {
          case 0: {
            this.phase = 5;
            return;
          }
          default: {
            this.phase = 6;
            return;
          }
        }
      }
      // Goes straight to phase 14, which starts the next round.
      case 10: {
        this.phase = 14;
        return;
      }
      // Seat 0 chooses among several own-turn kans: options before splitIndex are added kans (7)
      // and the rest concealed kans (5). Until FIRE, every slot holding the chosen tile is
      // highlighted.
      case 11: {
        if (this.confirmPressed) {
          this.confirmPressed = false;
          MahjongBot.currentTile = this.hands[0][this.options[this.cursorPos]];
          if (this.cursorPos < this.splitIndex) {
            this.scores[0][0] = 7;
          }
          else {
            this.scores[0][0] = 5;
          }
          this.acted[MahjongBot.currentPlayer] = false;
          this.phase = 6;
          this.meldTypes[0] = clearFrom(this.meldTypes[0], this.handLen[0]);
          return;
        }
        this.meldTypes[0] = clearFrom(this.meldTypes[0], this.handLen[0]);
        for (byte pos = this.handLen[0]; pos < this.hands[0].length; ++pos) {
          if (this.hands[0][pos] == this.hands[0][this.options[this.cursorPos]]) {
            this.meldTypes[0][pos] = -5;
          }
        }
        return;
      }
      // Post-draw check. Seat 0 gets a menu when prepareOptions finds a win or kan; otherwise it
      // discards in phase 0, or in phase 15 when declared. A muted bot discards at once; any other
      // bot may win or kan through checkSpecialMeld before discarding.
      case 12: {
        switch (MahjongBot.currentPlayer) {
          case 0: {
            this.inRound = false;
            if (this.prepareOptions(MahjongBot.currentPlayer)) {
              if (this.tryTsumo()) {
                this.phase = 6;
                return;
              }
              this.cursor = this.selectFirstPlayable();
              MahjongCanvas.setState((byte)1);
              this.pending[0] = true;
              this.phase = 4;
              this.cursorPos = 0;
              return;
            }
            if (this.declared[0]) {
              this.phase = 15;
              return;
            }
            this.canCheck = true;
            this.awaitingDiscard = false;
            this.phase = 0;
            return;
          }
          default: {
            this.pending[MahjongBot.currentPlayer] = true;
            if (this.hasClaim(MahjongBot.currentPlayer)) {
              // hasClaim may have just counted muted down to 0; a declared bot then discards
              // through phase 15.
              if (MahjongCanvas.players[MahjongBot.currentPlayer - 1].muted == 0 && this.declared[MahjongBot.currentPlayer]) {
                this.phase = 15;
                return;
              }
              this.phase = 1;
              return;
            }
            if (this.checkSpecialMeld(MahjongBot.currentPlayer) != -1) {
              this.phase = 6;
              return;
            }
            if (this.declared[MahjongBot.currentPlayer]) {
              this.phase = 15;
              return;
            }
            this.phase = 1;
            return;
          }
        }
      }
      // Dealing animation; tickDraw returns 13 until the deal is done and then 5.
      case 13: {
        this.phase = this.tickDraw();
        return;
      }
      // Starts the next round, generating the wall from MahjongCanvas.chosenPrice.
      case 14: {
        this.startRound(MahjongCanvas.chosenPrice);
        this.phase = 13;
        return;
      }
      // A declared seat waits 13 updates, then discards whatever is in its draw slot.
      case 15: {
        this.pending[MahjongBot.currentPlayer] = true;
        if (++this.tick == 13) { 
          this.tick = 0;
          MahjongBot.currentTile = this.hands[MahjongBot.currentPlayer][this.hands[MahjongBot.currentPlayer].length - 1];
          this.lastTile[MahjongBot.currentPlayer] = MahjongBot.currentTile;
          this.discards[MahjongBot.currentPlayer] = this.appendDiscard(MahjongBot.currentPlayer);
          --this.tileCounts[MahjongBot.currentPlayer][MahjongBot.currentTile / 9][MahjongBot.currentTile % 9];
          this.rebuildHand(MahjongBot.currentPlayer);
          this.pending[MahjongBot.currentPlayer] = false;
          this.cursorPos = this.handSize - 1;
          if (MahjongBot.currentPlayer == 0) {
            this.revealed[0] = false;
            this.revealed[1] = false;
            this.revealed[2] = false;
            this.revealed[3] = false;
          }
          this.phase = 3;
        }
        return;
      }
      default: {
        return;
      }
    }
  }

  
  /**
   * Steps the deal on every third call. Each step adds 4 to the current seat's turnCounts and
   * moves to the next seat; once the seat before the dealer reaches 12, steps add 1 until it
   * reaches 13, and then hands are rebuilt and phase 5 begins. Example with dealer 0: three rounds
   * of 4 bring seat 3 to 12, then seats 0 to 3 get one each and seat 0 draws first.
   */
  private byte tickDraw() {
    ++this.tick;
    if (this.tick == 3) {
      this.tick = 0;
      if (this.finalRound) {
        this.turnCounts[MahjongBot.currentPlayer]++;
        MahjongBot.currentPlayer = (byte)(++MahjongBot.currentPlayer % this.playerCount);
        // hands[...].length - 1 is 13, the dealt hand size.
        if (this.turnCounts[(dealer + (playerCount - 1)) % playerCount] == this.hands[(dealer + (playerCount - 1)) % playerCount].length - 1) {
          for (byte player = 0; player < this.hands.length; ++player) {
            this.rebuildHand(player);
          }
          this.finalRound = false;
          return 5;
        }
        return 13;
      }
      this.turnCounts[MahjongBot.currentPlayer] += 4;
      MahjongBot.currentPlayer = (byte)(++MahjongBot.currentPlayer % this.playerCount);
      if (this.turnCounts[(dealer + (playerCount - 1)) % playerCount] == this.hands[(dealer + (playerCount - 1)) % playerCount].length - 2) {
        this.finalRound = true;
      }
    }
    return 13;
  }
  /**
   * A bot's own-turn check after a draw: a win sets code 4. Undeclared bots on plan 1 or 2 print a
   * notice and take no kan. Other bots may take an added kan (7) or a concealed kan (5), but only
   * when the drawn tile's suit, computed before hasKanTile changes currentTile, is 3.
   */
  private byte checkSpecialMeld(final byte player) {
    if (this.checkWin(player) == 4) {
      this.scores[player][0] = 4;
      return 4;
    }
    if (!this.declared[player]) {
      switch (this.playerKind[player]) {
        case 1:
        case 2: {
          System.out.println(new StringBuffer().append("玩家  ").append(player).append("处在 十三幺  或者 7对 的打法 中").toString());
          return -1;
        }
        default: {
          final int suit = MahjongBot.currentTile / 9;
          if (this.hasPongTile(player)) {
            switch (suit) {
              case 3: {
                this.scores[player][0] = 7;
                return 7;
              }
            }
          }
          if (this.hasKanTile(player)) {
            switch (suit) {
              case 3: {
                this.scores[player][0] = 5;
                return 5;
              }
            }
          }
          break;
        }
      }
    }
    return -1;
  }
  

  /**
   * Builds seat 0's own-turn menu in moves after a draw and returns whether any entry is
   * available; a declared seat is only offered a win. Otherwise added-kan and concealed-kan slots
   * both enable row 2 and are joined in options, added kans first, with splitIndex at the
   * boundary. Example: one upgradable pong and one four of a kind give options {pong slot, kan
   * slot} and splitIndex 1.
   */
  private boolean prepareOptions(final byte player) {
    boolean available = false;
    this.moves = new byte[][] { { -1 }, { -1 }, { -1 }, { -1, -1, -1, -1, -1 }, { -1 }, { 0 } };
    if (this.declared[player]) {
      if (this.checkWin(player) == 4) {
        this.moves[0][0] = 4;
        available = true;
      }
      return available;
    }
    int optionCount = 0;
    final byte[] pongTiles;
    if ((pongTiles = this.collectPongTiles(player)) != null) {
      optionCount += pongTiles.length;
      this.moves[2][0] = 2;
      available = true;
    }
    final byte[] kanTiles;
    if ((kanTiles = this.collectKanTiles(player)) != null) {
      optionCount += kanTiles.length;
      this.moves[2][0] = 2;
      available = true;
    }
    if (optionCount != 0) {
      this.options = new byte[optionCount];
      this.splitIndex = 0;
      if (pongTiles != null) {
        System.arraycopy(pongTiles, 0, this.options, 0, pongTiles.length);
        this.splitIndex = (byte)pongTiles.length;
      }
      if (kanTiles != null) {
        System.arraycopy(kanTiles, 0, this.options, this.splitIndex, kanTiles.length);
      }
    }
    if (this.checkWin(player) == 4) {
      this.moves[0][0] = 4;
      available = true;
    }
    return available;
  }
  
  /**
   * For each exposed pong, returns the concealed slot of the first held tile matching it, or null
   * when there is none or the seat is on plan 1 or 2.
   */
  private byte[] collectPongTiles(final byte player) {
    switch (this.playerKind[player]) {
      case 1:
      case 2: {
        return null;
      }
      default: {
        final byte[] found = new byte[4];
        byte index = 0;
        byte count = 0;
        for (byte meld = 1; meld < this.handLen[player]; meld += 3) {
          if (this.meldTypes[player][meld] == 3) {
            for (byte pos = this.handLen[player]; pos < this.hands[player].length; ++pos) {
              if (this.hands[player][meld] == this.hands[player][pos]) {
                found[index] = pos;
                ++index;
                ++count;
                break;
              }
            }
          }
        }
        if (count == 0) {
          return null;
        }
        final byte[] result = new byte[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
      }
    }
  }
  
  /**
   * Returns the hand slot of the first copy of each kind held four times. Each slot is handLen
   * plus the counts of all earlier kinds, matching the order rebuildHand writes. Returns null when
   * there is none.
   */
  private byte[] collectKanTiles(final byte player) {
    byte position = this.handLen[player];
    final byte[] found = new byte[4];
    byte count = 0;
    for (byte suit = 0; suit < this.tileCounts[player].length; ++suit) {
      for (byte rank = 0; rank < this.tileCounts[player][suit].length; ++rank) {
        if (this.tileCounts[player][suit][rank] != 0) {
          if (this.tileCounts[player][suit][rank] == 4) {
            found[count] = position;
            ++count;
          }
          position += this.tileCounts[player][suit][rank];
        }
      }
    }
    if (count == 0) {
      return null;
    }
    final byte[] result = new byte[count];
    System.arraycopy(found, 0, result, 0, result.length);
    return result;
  }
  
  /**
   * True when the draw-slot tile matches an exposed meld whose middle slot carries the pong
   * marker.
   */
  private boolean hasPongTile(final byte player) {
    for (byte meld = 1; meld < this.handLen[player]; meld += 3) {
      if (this.hands[player][meld] == this.hands[player][this.hands[player].length - 1] && this.meldTypes[player][meld] == 3) {
        return true;
      }
    }
    return false;
  }
  /**
   * Finds the first kind in suits 0 to 2 held four times and stores its code in currentTile;
   * honors are not checked.
   */
  private boolean hasKanTile(final byte player) {
    for (byte suit = 0; suit < this.tileCounts[player].length - 1; ++suit) {
      for (byte rank = 0; rank < this.tileCounts[player][suit].length; ++rank) {
        if (this.tileCounts[player][suit][rank] == 4) {
          MahjongBot.currentTile = suit * 9 + rank;
          return true;
        }
      }
    }
    return false;
  }
  /**
   * Maps a menu row to an action code in scores[0][0] and returns it: 0 gives 4, 1 gives 3, 2
   * gives 2, 3 gives 1, 4 gives -1 and 5 gives 0. Any other value leaves the code unchanged.
   */
  private byte setResult(final byte option) {
    switch (option) {
      case 0: {
        this.scores[0][0] = 4;
        break;
      }
      case 1: {
        this.scores[0][0] = 3;
        break;
      }
      case 2: {
        this.scores[0][0] = 2;
        break;
      }
      case 3: {
        this.scores[0][0] = 1;
        break;
      }
      case 4: {
        this.scores[0][0] = -1;
        break;
      }
      case 5: {
        this.scores[0][0] = 0;
        break;
      }
    }
    return this.scores[0][0];
  }
  /**
   * Scores a discard for the three other seats and returns the one with the highest code. Only the
   * seat after the discarder may chow. Seats are compared in turn order and a later seat must
   * score strictly higher, so ties go to the nearest seat. Example: seat 2 discards, seat 3 scores
   * 1 and seat 0 scores 3, so seat 0 is returned.
   */
  private byte bestSeat(final byte discarder, final int tile) {
    final int suit = tile / 9;
    final int rank = tile % 9;
    switch (discarder) {
      case 0: {
        this.scores[1] = this.evaluateTile(1, suit, rank, true);
        this.scores[2] = this.evaluateTile(2, suit, rank, false);
        this.scores[3] = this.evaluateTile(3, suit, rank, false);
        int seat = 1;
        if (this.scores[1][0] < this.scores[2][0]) {
          seat = 2;
        }
        if (this.scores[seat][0] < this.scores[3][0]) {
          seat = 3;
        }
        return (byte)seat;
      }
      case 1: {
        this.scores[2] = this.evaluateTile(2, suit, rank, true);
        this.scores[3] = this.evaluateTile(3, suit, rank, false);
        this.scores[0] = this.evaluateOwnTile(suit, rank, false);
        int seat = 2;
        if (this.scores[2][0] < this.scores[3][0]) {
          seat = 3;
        }
        if (this.scores[seat][0] < this.scores[0][0]) {
          seat = 0;
        }
        return (byte)seat;
      }
      case 2: {
        this.scores[3] = this.evaluateTile(3, suit, rank, true);
        this.scores[0] = this.evaluateOwnTile(suit, rank, false);
        this.scores[1] = this.evaluateTile(1, suit, rank, false);
        int seat = 3;
        if (this.scores[3][0] < this.scores[0][0]) {
          seat = 0;
        }
        if (this.scores[seat][0] < this.scores[1][0]) {
          seat = 1;
        }
        return (byte)seat;
      }
      case 3: {
        this.scores[0] = this.evaluateOwnTile(suit, rank, true);
        this.scores[1] = this.evaluateTile(1, suit, rank, false);
        this.scores[2] = this.evaluateTile(2, suit, rank, false);
        int seat = 0;
        if (this.scores[0][0] < this.scores[1][0]) {
          seat = 1;
        }
        if (this.scores[seat][0] < this.scores[2][0]) {
          seat = 2;
        }
        return (byte)seat;
      }
      // Only reached for a discarder outside 0 to 3.
      default: {
        return (byte)((discarder + 1) % 4);
      }
    }
  }
  
  /**
   * Action code of the current seat, as left by the last evaluation or menu choice.
   */
  public final byte getResult() {
    return this.scores[MahjongBot.currentPlayer][0];
  }
  /**
   * Fills scores[player] with this seat's claim on the discard; for a chow, slots 1 and 2 hold the
   * ranks of the two held tiles. A trial increment of the counts is used to test for a win. A seat
   * with muted left never claims. Declared seats and seats of playerKind 1 or 2 claim only a
   * win. Pong and kan replace a chow only when their score beats the chow's.
   */
  private byte[] evaluateTile(final int player, final int suit, final int rank, final boolean canChow) {
    this.scores[player][0] = 0;
    this.scores[player][1] = 0;
    this.scores[player][2] = 0;
    if (this.hasClaim(player)) {
      return this.scores[player];
    }
    // The trial tile is counted only for the win checks and is removed on every path below.
    ++this.tileCounts[player][suit][rank];
    if (this.declared[player] && this.checkWin(player) == 4) {
      this.scores[player][0] = 4;
      --this.tileCounts[player][suit][rank];
      return this.scores[player];
    }
    if (this.checkWin(player) == 4) {
      --this.tileCounts[player][suit][rank];
      this.scores[player][0] = 4;
      return this.scores[player];
    }
    --this.tileCounts[player][suit][rank];
    byte[] best = { -1, -1, -1 };
    if (!this.declared[player]) {
      switch (this.playerKind[player]) {
        case 1:
        case 2: {
          return this.scores[player];
        }
        default: {
          final byte[] chow;
          // best starts at -1, so any chow candidate is taken. Pong and kan must then beat its
          // score, and kan, which scores 100 when three are held, is tested last, so it replaces a
          // pong.
          if (canChow && (chow = this.scoreRunCandidates(player, suit, rank)) != null && chow[0] > best[0]) {
            best = chow;
            this.scores[player][0] = 1;
            this.scores[player][1] = chow[1];
            this.scores[player][2] = chow[2];
          }
          if (this.scorePong(player, suit, rank) > best[0]) {
            this.scores[player][0] = 3;
          }
          if (this.scoreKan(player, suit, rank) > best[0]) {
            this.scores[player][0] = 2;
          }
          break;
        }
      }
    }
    return this.scores[player];
  }
  /**
   * Seat 0's counterpart of evaluateTile: builds the claim menu in moves and sets scores[0][0] to
   * the first code found in the order win, pong, kan, chow.
   */
  private byte[] evaluateOwnTile(final int suit, final int rank, final boolean canChow) {
    final byte[][] options = { { -1 }, { -1 }, { -1 }, { -1, -1, -1, -1, -1 }, { -1 }, { 0 } };
    this.scores[0][0] = 0;
    this.scores[0][1] = 0;
    this.scores[0][2] = 0;
    // A kan on a discard is an open kan: own-turn kan slots from an earlier draw no longer apply.
    this.options = null;
    ++this.tileCounts[0][suit][rank];
    // With ronFlags set only a win is offered, and moves is replaced only when that win exists.
    if (this.ronFlags[0]) {
      if (this.checkWin(0) == 4) {
        options[0][0] = 4;
        this.moves = options;
        this.scores[0][0] = 4;
      }
      --this.tileCounts[0][suit][rank];
      return this.scores[0];
    }
    if (this.checkWin(0) == 4) {
      options[0][0] = 4;
      this.scores[0][0] = 4;
    }
    // The counts include the trial tile, so more than 2 means two were held and 4 means three were
    // held.
    options[1][0] = this.isPongable(0, suit, rank);
    if (options[1][0] != -1 && this.scores[0][0] == 0) {
      this.scores[0][0] = 3;
    }
    options[2][0] = this.isKanable(0, suit, rank);
    if (options[2][0] != -1 && this.scores[0][0] == 0) {
      this.scores[0][0] = 2;
    }
    if (canChow) {
      options[3] = this.findRunCandidates(0, suit, rank);
      if (options[3][0] != -1 && this.scores[0][0] == 0) {
        this.scores[0][0] = 1;
      }
    }
    --this.tileCounts[0][suit][rank];
    this.moves = options;
    return this.scores[0];
  }
  /**
   * For a rank, marks with 0 each chow shape the row supports (otherwise -1): [0] uses rank - 2
   * and rank - 1, [1] uses rank - 1 and rank + 1, [2] uses rank + 1 and rank + 2.
   */
  private static byte[] checkSequenceNeighbors(final byte[] row, final int rank) {
    final byte[] result = { -1, -1, -1 };
    if (rank - 2 >= 0 && row[rank - 1] != 0 && row[rank - 2] != 0) {
      result[0] = 0;
    }
    if (rank - 1 >= 0 && rank + 1 < row.length && row[rank - 1] != 0 && row[rank + 1] != 0) {
      result[1] = 0;
    }
    if (rank + 2 < row.length && row[rank + 1] != 0 && row[rank + 2] != 0) {
      result[2] = 0;
    }
    return result;
  }
  /**
   * Judges a pong for a held pair. It returns 100 when the pair is not inside a group spanning
   * three or more ranks, which is always so for honors. Otherwise the group is rescored without
   * the pair, and that score is returned if it is higher, or equal with fewer singles; else -1.
   */
  private int scorePong(final int player, final int suit, final int rank) {
    if (this.tileCounts[player][suit][rank] == 2) {
      final int[] range = getSequenceRange(this.tileCounts[player][suit], suit, rank);
      if (range == null) {
        return 100;
      }
      final int[] before = getSequenceRange(this.tileCounts[player][suit], range[0], range[1], range[2]);
      this.tileCounts[player][suit][rank] -= 2;
      final int[] after = getSequenceRange(this.tileCounts[player][suit], range[0], range[1], range[2]);
      this.tileCounts[player][suit][rank] += 2;
      if (after[0] > before[0] || (after[0] == before[0] && after[1] < before[1])) {
        return after[0];
      }
    }
    return -1;
  }
  /**
   * Returns 100 when three are held, so the discard would make four, else -1.
   */
  private int scoreKan(final int player, final int suit, final int rank) {
    if (this.tileCounts[player][suit][rank] == 3) {
      return 100;
    }
    return -1;
  }
  /**
   * Chooses a bot's best chow as {score, first rank, second rank}, the two held ranks to meld.
   * Returns null for honors, for a group that is already complete sets, or when no shape beats the
   * group's score without the tile. Each shape scores the rest of the widened group plus 30 for
   * the chow.
   */
  private byte[] scoreRunCandidates(final int player, final int suit, final int rank) {
    if (suit == 3) {
      return null;
    }
    final int[] range = getSequenceRange(this.tileCounts[player][suit], suit, rank);
    int[] best = { -1, -1 };
    if (range != null) {
      best = getSequenceRange(this.tileCounts[player][suit], range[0], range[1], range[2]);
    }
    // A multiple of 30 with fewer than two singles means the group needs nothing. With no group,
    // best is {-1, -1}, and -1 % 30 is -1, so the check passes.
    if (best[0] % 30 == 0 && best[1] < 2) {
      return null;
    }
    // The tile is added for the shape tests and removed once at the end; each shape's temporary
    // removals are undone before the next shape.
    ++this.tileCounts[player][suit][rank];
    final int[] widened = getSequenceRange(this.tileCounts[player][suit], suit, rank);
    final byte[] neighbors = checkSequenceNeighbors(this.tileCounts[player][suit], rank);
    int first = -1;
    int second = -1;
    if (neighbors[0] == 0) {
      --this.tileCounts[player][suit][rank];
      --this.tileCounts[player][suit][rank - 1];
      --this.tileCounts[player][suit][rank - 2];
      final int[] rest = getSequenceRange(this.tileCounts[player][suit], widened[0], widened[1], widened[2]);
      rest[0] += 30;
      if (rest[0] > best[0] || (rest[0] == best[0] && rest[1] < best[1])) {
        best[0] = rest[0];
        best[1] = rest[1];
        first = rank - 2;
        second = rank - 1;
      }
      ++this.tileCounts[player][suit][rank];
      ++this.tileCounts[player][suit][rank - 1];
      ++this.tileCounts[player][suit][rank - 2];
    }
    if (neighbors[1] == 0) {
      --this.tileCounts[player][suit][rank - 1];
      --this.tileCounts[player][suit][rank];
      --this.tileCounts[player][suit][rank + 1];
      final int[] rest = getSequenceRange(this.tileCounts[player][suit], widened[0], widened[1], widened[2]);
      rest[0] += 30;
      if (rest[0] > best[0] || (rest[0] == best[0] && rest[1] < best[1])) {
        best[0] = rest[0];
        best[1] = rest[1];
        first = rank - 1;
        second = rank + 1;
      }
      ++this.tileCounts[player][suit][rank - 1];
      ++this.tileCounts[player][suit][rank];
      ++this.tileCounts[player][suit][rank + 1];
    }
    if (neighbors[2] == 0) {
      --this.tileCounts[player][suit][rank];
      --this.tileCounts[player][suit][rank + 1];
      --this.tileCounts[player][suit][rank + 2];
      final int[] rest = getSequenceRange(this.tileCounts[player][suit], widened[0], widened[1], widened[2]);
      rest[0] += 30;
      if (rest[0] > best[0] || (rest[0] == best[0] && rest[1] < best[1])) {
        best[0] = rest[0];
        best[1] = rest[1];
        first = rank + 1;
        second = rank + 2;
      }
      ++this.tileCounts[player][suit][rank];
      ++this.tileCounts[player][suit][rank + 1];
      ++this.tileCounts[player][suit][rank + 2];
    }
    --this.tileCounts[player][suit][rank];
    if (first != -1 && second != -1) {
      return new byte[] { (byte)best[0], (byte)first, (byte)second };
    }
    return null;
  }
  /**
   * Lists seat 0's chow options as hand slots, with the trial tile already counted. position is
   * where that tile would sit, so rank - 1 copies end at position - 1 and rank - 2 copies end just
   * before those. Only counts[rank] - 1 copies of rank are held, so rank + 1 starts at position +
   * counts[rank] - 1. Example: ranks 0 and 1 held once, handLen 0, claiming rank 2: {1, 0, 1, -1,
   * -1}.
   */
  private byte[] findRunCandidates(final int player, final int suit, final int rank) {
    final int position = tileIndex(this.tileCounts[player], suit, rank) + this.handLen[player];
    final byte[] result = { -1, -1, -1, -1, -1 };
    if (suit < 3) {
      if (rank - 1 >= 0 && this.tileCounts[player][suit][rank - 1] != 0) {
        if (rank - 2 >= 0 && this.tileCounts[player][suit][rank - 2] != 0) {
          result[0] = 1;
          result[1] = (byte)(position - this.tileCounts[player][suit][rank - 1] - 1);
          result[2] = (byte)(position - 1);
        }
        if (rank + 1 < this.tileCounts[player][suit].length && this.tileCounts[player][suit][rank + 1] != 0) {
          result[0] = 1;
          result[2] = (byte)(position - 1);
          result[3] = (byte)(position + this.tileCounts[player][suit][rank] - 1);
        }
      }
      if (rank + 1 < this.tileCounts[player][suit].length && this.tileCounts[player][suit][rank + 1] != 0 && rank + 2 < this.tileCounts[player][suit].length && this.tileCounts[player][suit][rank + 2] != 0) {
        result[0] = 1;
        result[3] = (byte)(position + this.tileCounts[player][suit][rank] - 1);
        result[4] = (byte)(result[3] + this.tileCounts[player][suit][rank + 1]);
      }
    }
    return result;
  }
  /**
   * Returns 1 when two or more were held before the trial tile, else -1.
   */
  private byte isPongable(final int player, final int suit, final int rank) {
    if (this.tileCounts[player][suit][rank] > 2) {
      return 1;
    }
    return -1;
  }
  /**
   * Returns 1 when three were held before the trial tile, else -1.
   */
  private byte isKanable(final int player, final int suit, final int rank) {
    if (this.tileCounts[player][suit][rank] == 4) {
      return 1;
    }
    return -1;
  }
  /**
   * Moves a chow into the meld area: the two held tiles and the claimed tile take the next three
   * slots, the middle one is marked 1, and then the three are sorted and the concealed area
   * rebuilt. Seat 0's tiles come from the hand slots in scores[0][1] and [2], a bot's from ranks.
   * The claimed discard was never counted, so only two counts drop.
   */
  private void applyChow(final byte player, final byte tile) {
    final int suit = tile / 9;
    switch (MahjongBot.currentPlayer) {
      case 0: {
        --this.tileCounts[player][suit][this.hands[player][this.scores[player][1]] % 9];
        --this.tileCounts[player][suit][this.hands[player][this.scores[player][2]] % 9];
        this.hands[player][this.handLen[player]] = this.hands[player][this.scores[player][1]];
        ++this.handLen[player];
        this.hands[player][this.handLen[player]] = this.hands[player][this.scores[player][2]];
        this.meldTypes[player][this.handLen[player]] = 1;
        ++this.handLen[player];
        this.hands[player][this.handLen[player]] = tile;
        ++this.handLen[player];
        // Clears seat 0's highlight markers and places one on the draw slot.
        for (byte pos = this.handLen[0]; pos < this.meldTypes[0].length - 1; ++pos) {
          this.meldTypes[0][pos] = 0;
        }
        this.meldTypes[0][this.meldTypes[0].length - 1] = -5;
        sortRange(this.hands[player], this.handLen[player] - 3, this.handLen[player]);
        this.rebuildHand(player);
        return;
      }
      default: {
        --this.tileCounts[player][suit][this.scores[player][1]];
        --this.tileCounts[player][suit][this.scores[player][2]];
        this.hands[player][this.handLen[player]] = (byte)(suit * 9 + this.scores[player][1]);
        ++this.handLen[player];
        this.hands[player][this.handLen[player]] = (byte)(suit * 9 + this.scores[player][2]);
        this.meldTypes[player][this.handLen[player]] = 1;
        ++this.handLen[player];
        this.hands[player][this.handLen[player]] = tile;
        ++this.handLen[player];
        break;
      }
    }
    sortRange(this.hands[player], this.handLen[player] - 3, this.handLen[player]);
    this.rebuildHand(player);
  }
  /**
   * Two held copies leave the counts, and three meld slots receive the tile, with the middle one
   * marked 3.
   */
  private void applyPong(final byte player, final byte tile) {
    final int suit = tile / 9;
    final int rank = tile % 9;
    this.tileCounts[player][suit][rank] -= 2;
    this.hands[player][this.handLen[player]] = tile;
    ++this.handLen[player];
    this.hands[player][this.handLen[player]] = tile;
    this.meldTypes[player][this.handLen[player]] = 3;
    ++this.handLen[player];
    this.hands[player][this.handLen[player]] = tile;
    ++this.handLen[player];
    this.rebuildHand(player);
  }
  /**
   * Open kan on a discard: three held copies leave the counts, but the meld uses three slots like
   * a pong, marked 2. options is dropped and the cursor moves to the draw slot.
   */
  private void applyKan(final byte player, final byte tile) {
    final int suit = tile / 9;
    final int rank = tile % 9;
    this.tileCounts[player][suit][rank] -= 3;
    this.hands[player][this.handLen[player]] = tile;
    ++this.handLen[player];
    this.hands[player][this.handLen[player]] = tile;
    this.meldTypes[player][this.handLen[player]] = 2;
    ++this.handLen[player];
    this.hands[player][this.handLen[player]] = tile;
    ++this.handLen[player];
    this.rebuildHand(player);
    this.options = null;
    this.cursorPos = this.hands[MahjongBot.currentPlayer].length - 1;
  }

  /**
   * Concealed kan: all four copies leave the counts, and three slots are marked 5, 6, 5.
   */
  private void applyConcealedKan(final byte player, final byte tile) {
    final int suit = tile / 9;
    final int rank = tile % 9;
    this.tileCounts[player][suit][rank] = 0;
    this.hands[player][this.handLen[player]] = tile;
    this.meldTypes[player][this.handLen[player]] = 5;
    ++this.handLen[player];
    this.hands[player][this.handLen[player]] = tile;
    this.meldTypes[player][this.handLen[player]] = 6;
    ++this.handLen[player];
    this.hands[player][this.handLen[player]] = tile;
    this.meldTypes[player][this.handLen[player]] = 5;
    ++this.handLen[player];
    this.options = null;
    this.rebuildHand(player);
    this.cursorPos = this.hands[MahjongBot.currentPlayer].length - 1;
  }

  /**
   * Upgrades the matching pong marker to 2 and removes the held fourth copy from the counts; the
   * meld's hand slots stay as they are.
   */
  private void applyAddedKan(final byte player, final byte tile) {
    for (byte meld = 1; meld < this.handLen[player]; meld += 3) {
      if (this.hands[player][meld] == tile && this.meldTypes[player][meld] == 3) {
        this.meldTypes[player][meld] = 2;
      }
    }
    this.tileCounts[player][tile / 9][tile % 9] = 0;
    this.options = null;
    this.rebuildHand(player);
    this.cursorPos = this.hands[MahjongBot.currentPlayer].length - 1;
  }
  /**
   * Zeroes the draw slot, then writes the counted tiles in suit-then-rank order from handLen
   * onward, so the concealed area is always sorted.
   */
  private void rebuildHand(final int player) {
    byte pos = this.handLen[player];
    this.hands[player][this.handSize - 1] = 0;
    for (byte suit = 0; suit < this.tileCounts[player].length; ++suit) {
      for (byte rank = 0; rank < this.tileCounts[player][suit].length; ++rank) {
        if (this.tileCounts[player][suit][rank] > 0) {
          for (byte copy = 0; copy < this.tileCounts[player][suit][rank]; ++copy) {
            this.hands[player][pos] = (byte)(suit * 9 + rank);
            ++pos;
          }
        }
      }
    }
  }
  // the last slot of a discard row holds the number of discards
  private byte[] appendDiscard(final byte player) {
    // Example: a count of 5 stores the tile at index 5 and raises the count to 6.
    this.discards[player][this.discards[player][this.discards[player].length - 1]] = (byte)MahjongBot.currentTile;
    ++this.discards[player][this.discards[player].length - 1];
    return this.discards[player];
  }
  // marks the latest discard as claimed by storing it negated
  private byte[] removeLastDiscard(final byte player) {
    // Example: tile 12 becomes -13 and tile 0 becomes -1, so a claimed tile 0 stays distinct from
    // an unclaimed one.
    this.discards[player][this.discards[player][this.discards[player].length - 1] - 1] = (byte)(-(this.discards[player][this.discards[player][this.discards[player].length - 1] - 1] + 1));
    return this.discards[player];
  }
  /**
   * Returns {low rank, high rank, tile total} for the consecutive held ranks around rank,
   * including rank itself even when its count is 0. Returns null for honors or a span of fewer
   * than three ranks. Example: row {0,1,1,0,0,...} at rank 3 gives {1, 3, 2}.
   */
  private static int[] getSequenceRange(final byte[] row, final int suit, final int rank) {
    if (suit == 3) {
      return null;
    }
    final int[] range = { rank, rank, row[rank] };
    int low = rank - 1;
    while (low >= 0 && row[low] != 0) {
      range[2] += row[low];
      --low;
    }
    if (low != rank - 1) {
      range[0] = low + 1;
    }
    int high = rank + 1;
    while (high < row.length && row[high] != 0) {
      range[2] += row[high];
      ++high;
    }
    if (high != rank + 1) {
      range[1] = high - 1;
    }
    if (range[1] - range[0] > 1) {
      return range;
    }
    return null;
  }
  /**
   * Best split score of row[start..end] over offsets 0 to 2, using the same stripping and scoring
   * as scoreRun but returning {score, lone tiles}; among equal scores, fewer lone tiles wins.
   */
  private static int[] getSequenceRange(final byte[] row, final int start, final int end, final int total) {
    final int[] best = { -1, -1 };
    for (byte offset = 0; offset < 3; ++offset) {
      int remaining = total;
      int score = 0;
      int singles = 0;
      final byte[] work = new byte[end - start + 1];
      System.arraycopy(row, start, work, 0, work.length);
      byte pos = offset;
      while (pos < work.length - 2) {
        if (work[pos] != 0) {
          if (work[pos + 1] != 0) {
            if (work[pos + 2] != 0) {
              --work[pos];
              --work[pos + 1];
              --work[pos + 2];
              remaining -= 3;
              score += 30;
              continue;
            }
            pos += 3;
          }
          else {
            pos += 2;
          }
        }
        else {
          ++pos;
        }
      }
      pos = 0;
      while (pos < work.length - 2) {
        switch (work[pos]) {
          case 0: {
            break;
          }
          case 1: {
            if (work[pos + 1] != 0) {
              score += 12;
              --work[pos + 1];
              --work[pos];
              remaining -= 2;
              if (work[pos + 2] != 0) {
                --work[pos + 2];
                --remaining;
                score += 18;
              }
              continue;
            }
            if (work[pos + 2] != 0) {
              score += 7;
              --work[pos];
              --work[pos + 2];
              remaining -= 2;
              continue;
            }
            --remaining;
            ++singles;
            break;
          }
          case 2: {
            score += 11;
            remaining -= 2;
            work[pos] -= 2;
            break;
          }
          case 3: {
            score += 30;
            remaining -= 3;
            work[pos] -= 3;
            break;
          }
          case 4: {
            score += 30;
            remaining -= 4;
            work[pos] -= 4;
            break;
          }
          default: {
            continue;
          }
        }
        ++pos;
      }
      if (remaining > 0) {
        switch (work[work.length - 2]) {
          case 1: {
            if (work[work.length - 1] != 0) {
              --work[work.length - 1];
              --work[work.length - 2];
              score += 12;
              break;
            }
            ++singles;
            break;
          }
          case 2: {
            score += 11;
            work[work.length - 2] -= 2;
            break;
          }
          case 3:
          case 4: {
            score += 30;
            work[work.length - 2] -= 3;
            break;
          }
        }
      }
      switch (work[work.length - 1]) {
        case 1: {
          ++singles;
          break;
        }
        case 2: {
          score += 11;
          work[work.length - 1] -= 2;
          break;
        }
        case 3: {
          score += 30;
          work[work.length - 1] -= 3;
          break;
        }
        case 4: {
          score += 30;
          work[work.length - 1] -= 4;
          break;
        }
      }
      if (best[0] < score || (best[0] == score && singles < best[1])) {
        best[0] = score;
        best[1] = singles;
      }
    }
    return best;
  }
  /**
   * Total of all counts in the table.
   */
  private static byte sumTiles(final byte[][] counts) {
    byte sum = 0;
    for (byte suit = 0; suit < counts.length; ++suit) {
      for (byte rank = 0; rank < counts[suit].length; ++rank) {
        sum += counts[suit][rank];
      }
    }
    return sum;
  }
  /**
   * Stops the wall search and clears its countdown.
   */
  private void clearTimer() {
    this.timerActive = false;
    this.delay = 0;
  }
  /**
   * Arms the wall search so it acts on seat 0's first, second or third draw from now.
   */
  public final void startTimer() {
    this.delay = (byte)(Math.abs(MahjongBot.random.nextInt() % 3) + 1);
    this.timerActive = true;
  }
  /**
   * Looks for a kind that completes the seat's hand per checkWin and still lies between wallPos
   * and wallEnd, trying kinds suit by suit and rank by rank. Returns that tile code, or -1, with
   * the counts restored either way.
   */
  private byte findWinningTileInWall(final int player) {
    for (byte suit = 0; suit < this.tileCounts[player].length; ++suit) {
      for (byte rank = 0; rank < this.tileCounts[player][suit].length; ++rank) {
        switch (this.tileCounts[player][suit][rank]) {
          case 0:
          case 1:
          case 2: {
            ++this.tileCounts[player][suit][rank];
            if (this.checkWin(player) == 4) {
              final int tile = suit * 9 + rank;
              for (int pos = this.wallPos; pos <= this.wallEnd; ++pos) {
                if (this.wall[pos] == tile) {
                  --this.tileCounts[player][suit][rank];
                  return this.wall[pos];
                }
              }
            }
            --this.tileCounts[player][suit][rank];
            break;
          }
        }
      }
    }
    return -1;
  }
}
