/*
 * Builds shuffled 136-tile piles in which each code 0 to 33 appears four times, and for kinds 0 to
 * 13 puts a chosen group of tiles at the front. Each builder makes an ascending subset and passes
 * it to fillComplement, which returns a pile whose tail holds every remaining tile. The builder
 * then copies the subset, usually shuffled, into the empty front slots. Next it shuffles from a
 * cut index to the end, and often shuffles the first fourteen slots too. All shuffles draw from
 * the shared MahjongBot.random, which the constructor creates when it is missing.
 */
import java.util.Random;

public final class ByteSequenceGenerator
{
    /**
     * Equals the number of explicit cases in generate, 0 through 13; any other kind falls back to
     * a fully shuffled pile.
     */
    public byte kindCount = 14;
    
    public ByteSequenceGenerator()
    {
        // The static shuffleRange and buildDoubledTable read MahjongBot.random directly, so it
        // must be set before they run; constructing a generator ensures this without replacing a
        // Random that already exists.
        if (MahjongBot.random == null) MahjongBot.random = new Random();
    }

    /**
     * Creates a table containing the possible tile codes (34). Each code occurs four times; thus, the table
     * length is 4 * 34 = 136.
     */
    private static byte[] createBaseTable()
    {
        byte[] table = new byte[136];
        for (int i = 0; i < table.length; i++)
        {
            // Integer division gives four consecutive slots per code; for example, indices 8 to 11
            // all hold code 2.
            table[i] = (byte) (i / 4);
        }

        return table;
    }

    /**
     * Generates a tile pile. If there is no specific tile range for given kind, shuffles
     * throughout the complete code range.
     */
    public final byte[] generate(final byte kind)
    {
        byte[] result;

        switch (kind)
        {
            case 0:
                result = buildVariant0();
                break;

            case 1:
                result = buildVariant1();
                break;

            case 2:
                result = buildVariant2();
                break;

            case 3:
                result = buildVariant3();
                break;

            case 4:
                result = buildVariant4();
                break;

            case 5:
                result = buildVariant5();
                break;

            case 6:
                result = buildVariant6();
                break;

            case 7:
                result = buildVariant7();
                break;

            case 8:
                result = buildVariant8();
                break;

            case 9:
                result = buildVariant9();
                break;

            case 10:
                result = buildVariant10();
                break;

            case 11:
                result = buildVariant11();
                break;

            case 12:
                result = buildVariant12();
                break;

            case 13:
                result = buildVariant13();
                break;

            default:
                result = shuffledBaseTable();
        }

        return result;
    }

    public final byte[] shuffledBaseTable()
    {
        byte[] table = createBaseTable();
        // Shuffles the whole table in place, from index 0 to 135.
        return shuffleRange(table, 0, table.length - 1);
    }

    private byte[] buildVariant6()
    {
        final byte[] tilesSubset =
        {
            0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33
        };

        // fillComplement must run while the subset is still ascending, because shuffleRange
        // shuffles it in place and the matching depends on that order.
        byte[] result = fillComplement(tilesSubset);
        System.arraycopy(shuffleRange(tilesSubset, 0, tilesSubset.length - 1), 0, result, 0, tilesSubset.length);
        // Starting at 12 rather than 13 mixes the last copied subset tile into the remaining pile,
        // so only the first twelve slots are sure to hold subset codes.
        shuffleRange(result, 12, result.length - 1);

        return result;
    }

    private byte[] buildVariant13()
    {
        byte[] subset = buildDoubledTable();
        byte[] result = fillComplement(subset);
        System.arraycopy(subset, 0, result, 0, subset.length);
        // The last two of the twelve doubled tiles in slots 10 and 11 join the tail shuffle, which
        // leaves ten of them at the front.
        shuffleRange(result, 10, result.length - 1);
        // The front ten are shuffled separately, because buildDoubledTable returned them sorted.
        shuffleRange(result, 0, 10 - 1);

        return result;
    }

    private byte[] buildVariant5()
    {

        final byte[] result;
        final byte[] suitCodes =
        {
            0, 1, 2, 3, 4, 5, 6, 7, 8
        };

        // One random value is drawn and discarded before the start offset is chosen
        Math.abs(MahjongBot.random.nextInt() % 3);
        // start is 0 to 2, so start + 6 never goes past index 8 of the nine codes. For example,
        // start 1 gives 1,1,2,2,...,7,7.
        final int start = Math.abs(MahjongBot.random.nextInt() % 3);

        // Seven consecutive codes from the start offset, each one doubled
        final byte tilesSubset[] = new byte[14];
        int slot = 0;
        for (int pos = start; pos < start + 7; pos++)
        {
            tilesSubset[slot] = suitCodes[pos];
            tilesSubset[slot + 1] = suitCodes[pos];
            slot = slot + 2;
        }

        result = fillComplement(tilesSubset);
        System.arraycopy(tilesSubset, 0, result, 0, tilesSubset.length);
        // Slot 13 holds the fourteenth subset tile until this shuffle mixes it into the tail.
        shuffleRange(result, 13, result.length - 1);
        // Mixes the thirteen kept subset tiles with three tiles drawn from the shuffled tail.
        shuffleRange(result, 0, 15);

        return result;
    }

    private byte[] buildVariant0()
    {

        final byte[] tilesSubset =
        {
            27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30
        };

        byte[] result = fillComplement(tilesSubset);
        System.arraycopy(shuffleRange(tilesSubset, 0, tilesSubset.length - 1), 0, result, 0, tilesSubset.length);

        // Two of the twelve honour tiles go back into the tail shuffle, so slots 0 to 9 keep ten
        // of them.
        shuffleRange(result, 10, result.length - 1);

        return result;
    }

    private byte[] buildVariant8()
    {
        final byte[] tilesSubset =
        {
            27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30
        };

        byte[] result = fillComplement(tilesSubset);
        System.arraycopy(shuffleRange(tilesSubset, 0, tilesSubset.length - 1), 0, result, 0, tilesSubset.length);
        // Only eight of the twelve subset tiles stay in front here, compared with ten in
        // buildVariant0.
        shuffleRange(result, 8, result.length - 1);

        return result;
    }

    private byte[] buildVariant1()
    {
        final byte[] tilesSubset =
        {
            31, 31, 31, 32, 32, 32, 33, 33, 33
        };

        byte[] result = fillComplement(tilesSubset);
        System.arraycopy(shuffleRange(tilesSubset, 0, tilesSubset.length - 1), 0, result, 0, tilesSubset.length);
        shuffleRange(result, 8, result.length - 1);
        // Slots 0 to 7 hold eight of the nine subset tiles, and slots 8 to 13 come from the
        // shuffle; this second shuffle mixes all fourteen.
        shuffleRange(result, 0, 13);

        return result;
    }

    private byte[] buildVariant9()
    {
        final byte[] tilesSubset =
        {
            31, 31, 31, 32, 32, 32, 33, 33, 33
        };

        byte[] result = fillComplement(tilesSubset);
        System.arraycopy(shuffleRange(tilesSubset, 0, tilesSubset.length - 1), 0, result, 0, tilesSubset.length);
        // The cut at 7 keeps only seven subset tiles before the front fourteen are mixed.
        shuffleRange(result, 7, result.length - 1);
        shuffleRange(result, 0, 13);

        return result;
    }

    private byte[] buildVariant3()
    {
        final byte[] tilesSubset = new byte[13];

        tilesSubset[3] = 1;
        tilesSubset[4] = 2;
        tilesSubset[5] = 3;
        tilesSubset[6] = 4;
        tilesSubset[7] = 5;
        tilesSubset[8] = 6;
        tilesSubset[9] = 7;
        tilesSubset[10] = 8;
        tilesSubset[11] = 8;
        tilesSubset[12] = 8;

        // Random suit 0, 1 or 2, an offset of 0, 9 or 18
        final int suit = Math.abs(MahjongBot.random.nextInt() % 3);

        for (byte pos = 0; pos < tilesSubset.length; pos++)
        {
            // For example, suit 2 adds 18, which turns the subset into
            // 18,18,18,19,...,25,26,26,26; the array stays ascending.
            tilesSubset[pos] = (byte) (tilesSubset[pos] + (suit * 9));
        }

        final byte[] result = fillComplement(tilesSubset);
        System.arraycopy(shuffleRange(tilesSubset, 0, tilesSubset.length - 1), 0, result, 0, tilesSubset.length);
        // Eleven of the thirteen subset tiles remain fixed before the front fourteen are shuffled.
        shuffleRange(result, 11, result.length - 1);
        shuffleRange(result, 0, 13);

        return result;
    }

    private byte[] buildVariant2()
    {
        final byte[] tilesSubset =
        {
            19, 19, 20, 20, 21, 21, 23, 23, 25, 25, 32, 32
        };

        byte[] result = fillComplement(tilesSubset);
        System.arraycopy(shuffleRange(tilesSubset, 0, tilesSubset.length - 1), 0, result, 0, tilesSubset.length);
        shuffleRange(result, 11, result.length - 1);
        shuffleRange(result, 0, 13);

        return result;
    }

    private byte[] buildVariant7()
    {
        // The three untouched slots hold code 0, which keeps the fourteen codes ascending:
        // 0,0,0,8,8,8,9,9,17,17,18,18,26,26.
        final byte[] tilesSubset = new byte[14];

        tilesSubset[3] = 8;
        tilesSubset[4] = 8;
        tilesSubset[5] = 8;
        tilesSubset[6] = 9;
        tilesSubset[7] = 9;
        tilesSubset[8] = 17;
        tilesSubset[9] = 17;
        tilesSubset[10] = 18;
        tilesSubset[11] = 18;
        tilesSubset[12] = 26;
        tilesSubset[13] = 26;

        final byte[] result = fillComplement(tilesSubset);
        System.arraycopy(shuffleRange(tilesSubset, 0, tilesSubset.length - 1), 0, result, 0, tilesSubset.length);
        shuffleRange(result, 11, result.length - 1);
        shuffleRange(result, 0, 13);

        return result;
    }

    private byte[] buildVariant10()
    {

        final byte[] tilesSubset =
        {
            28, 28, 28, 29, 29, 29, 30, 30, 30, 31, 31, 31, 32, 32, 33, 33
        };

        final byte[] result = fillComplement(tilesSubset);
        System.arraycopy(shuffleRange(tilesSubset, 0, tilesSubset.length - 1), 0, result, 0, tilesSubset.length);
        // Only eleven of the sixteen subset tiles are kept ahead of the cut; the other five are
        // shuffled into the tail.
        shuffleRange(result, 11, result.length - 1);
        shuffleRange(result, 0, 13);

        return result;

    }

    private byte[] buildVariant12()
    {

        final byte[] tilesSubset = new byte[12];

        tilesSubset[2] = 1;
        tilesSubset[3] = 1;
        tilesSubset[4] = 2;
        tilesSubset[5] = 2;
        tilesSubset[6] = 6;
        tilesSubset[7] = 6;
        tilesSubset[8] = 7;
        tilesSubset[9] = 7;
        tilesSubset[10] = 8;
        tilesSubset[11] = 8;

        // Random suit 0, 1 or 2, an offset of 0, 9 or 18
        final int suit = Math.abs(MahjongBot.random.nextInt() % 3);

        for (byte pos = 0; pos < tilesSubset.length; pos++)
        {
            // For example, suit 1 gives 9,9,10,10,11,11,15,15,16,16,17,17.
            tilesSubset[pos] = (byte) (tilesSubset[pos] + (suit * 9));
        }

        final byte[] result = fillComplement(tilesSubset);
        System.arraycopy(shuffleRange(tilesSubset, 0, tilesSubset.length - 1), 0, result, 0, tilesSubset.length);
        shuffleRange(result, 11, result.length - 1);
        shuffleRange(result, 0, 13);

        return result;

    }

    private byte[] buildVariant4()
    {

        // Only codes 0 to 32 are candidates, so code 33 is never chosen here.
        final byte[] all = new byte[33];

        for (byte k = 0; k < all.length; k++)
        {
            all[k] = k;
        }

        shuffleRange(all, 0, all.length - 1);
        // The four distinct codes used below come from the front of all. fillComplement needs the
        // subset built from them to be ascending.
        MahjongBot.sortRange(all, 0, 4);
        final byte[] tilesSubset = new byte[12];

        //2 Pungs   
        for (byte pung = 0; pung < 2; pung++)
        {
            tilesSubset[pung * 3] = all[pung];
            tilesSubset[(pung * 3) + 1] = all[pung];
            tilesSubset[(pung * 3) + 2] = all[pung];

        }

        //One pair and one quartet
        tilesSubset[6] = all[2];
        tilesSubset[7] = all[2];
        // The quartet uses all four copies of all[3], so fillComplement leaves none of that code
        // in the tail.
        tilesSubset[8] = all[3];
        tilesSubset[9] = all[3];
        tilesSubset[10] = all[3];
        tilesSubset[11] = all[3];

        final byte[] result = fillComplement(tilesSubset);
        System.arraycopy(shuffleRange(tilesSubset, 0, tilesSubset.length - 1), 0, result, 0, tilesSubset.length);
        // The cut at 12 keeps all twelve subset tiles; the second shuffle mixes them with slots 12
        // and 13.
        shuffleRange(result, 12, result.length - 1);
        shuffleRange(result, 0, 13);

        return result;

    }

    private byte[] buildVariant11()
    {
        final byte[] all = new byte[33];

        for (byte k = 0; k < all.length; k++)
        {
            all[k] = k;
        }

        shuffleRange(all, 0, all.length - 1);
        MahjongBot.sortRange(all, 0, 4);
        final byte[] tilesSubset = new byte[11];

        //3 Pungs   
        for (byte pung = 0; pung < 3; pung++)
        {

            tilesSubset[pung * 3] = all[pung];
            tilesSubset[(pung * 3) + 1] = tilesSubset[pung * 3];
            tilesSubset[(pung * 3) + 2] = tilesSubset[pung * 3];

        }

        //Last pair
        tilesSubset[9] = all[3];
        tilesSubset[10] = all[3];

        final byte[] result = fillComplement(tilesSubset);
        // The subset is copied unshuffled, still ascending, because the shuffle of slots 0 to 13
        // that follows mixes it anyway.
        System.arraycopy(tilesSubset, 0, result, 0, tilesSubset.length);
        shuffleRange(result, 11, result.length - 1);
        shuffleRange(result, 0, 13);

        return result;

    }

    /**
     * Picks six random tile codes, doubles each of them and returns the sorted result.
     */
    private static byte[] buildDoubledTable()
    {
        final byte[] result = new byte[12];
        final byte[] codes = new byte[34];
        for (byte k = 0; k < codes.length; k++)
        {
            codes[k] = k;
        }
        // The first six shuffled entries are six distinct codes from 0 to 33, so each chosen code
        // appears exactly twice.
        shuffleRange(codes, 0, codes.length - 1);

        for (byte pos = 0; pos < 6; pos++)
        {
            result[pos * 2] = codes[pos];
            result[(pos * 2) + 1] = codes[pos];
        }

        return MahjongBot.sortRange(result, 0, result.length);
    }

    /**
     * Fills in a byte range with byte values that are not already used.
     * The first pile.length entries are left empty for the caller to fill.
     */
    private byte[] fillComplement(final byte[] pile)
    {
        // Precondition: pile is ascending and uses each code at most four times. If an entry is
        // never matched, more than 136 - pile.length codes are appended and a write runs past
        // index 135.
        final byte[] complementPile = new byte[136];

        // The index in the complement pile where next complementary index value is inserted.
        int complementPileIndex = pile.length;

        // pileIndex indexes the next pile entry still to be matched.
        byte pileIndex = 0;

        // Example with pile {27,27,27}: i = 108, 109 and 110 give code 27 and consume the three
        // entries. At i = 111, byteAtOr returns -1, so the fourth 27 is appended, and the tail
        // from slot 3 holds 133 codes in ascending order.
        for (int i = 0; i < complementPile.length; i++)
        {
            // A code matching the next pile entry is skipped
            if ((i / 4) == byteAtOr(pile, pileIndex))
            {
                pileIndex++;
            } // The complement index is inserted into the complement pile.
            else
            {
                complementPile[complementPileIndex] = (byte) (i / 4);
                complementPileIndex++;
            }
        }

        return complementPile;
    }

    public static byte[] shuffleRange(final byte[] bytes,
            final int left,
            final int right)
    {
        // When right is not greater than left, last is zero or negative and the loop leaves the
        // array unchanged. For example, left 0 and right 13 make thirteen swaps, one for each slot
        // from 13 down to 1.
        final int last = right - left;
        int pick;
        byte temp;

        for (int i = 0; i < last; i++)
        {
            // pick runs from left to right-i, so slot right-i may also keep its own byte.
            pick = Math.abs(MahjongBot.random.nextInt()) % (last - i + 1);
            pick += left;
            temp = bytes[pick];
            bytes[pick] = bytes[right - i];
            bytes[right - i] = temp;
        }

        return bytes;
    }

    private static byte byteAtOr(final byte[] bytes,
            final int index)
    {
        if (index < bytes.length)
        {
            return bytes[index];
        }

        // Returns -1, which never equals a code i / 4 in the range 0 to 33, so after the pile is
        // used up every later code goes into the complement.
        return -1;
    }
}
