/*
 * Runs a purchase screen that asks SmsSender to send a message built from the /sinfo string table.
 * A purchase takes two successful sends. pageIndex, kept as decimal text in record 1 of the
 * smsData store, tells which send comes next, and the prompt shows string 0 followed by that
 * number. handleKey starts a send from state 100 and waits in 101. onSmsResult takes the outcome
 * and moves to 102 or back to 100. paint draws the prompt and the key labels for the current
 * state.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class SmsScreen {
    private SmsSender sms = null;
    /**
     * 100 waits for a send, 101 is sending and ignores keys, and 102 shows a result until key -7
     * is pressed.
     */
    private byte state = 100;
    private DialogText textBox;
    private int pageIndex;
    public ResourceStringTable info;

    public SmsScreen() {
        pageIndex = loadPageIndex();
        try {
            sms = new SmsSender(this);
            sms.address = "sms://";
            info = ResourceStringTable.load("/sinfo", Midlet.instance);
            textBox = new DialogText(50, 50, RecordStoreHelper.screenWidth - 100, RecordStoreHelper.screenHeight - 100, false);
            textBox.text = info.getString(0) + (pageIndex + 1) + "\u6761";
        } catch (ClassNotFoundException e) {
            System.out.println(e.getMessage());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        System.out.println(info.getKey());
        System.out.println(info.text);
        String[] key = info.strings;
        for (int i = 0; i < key.length; i++) {
            System.out.println(key[i]);
        }
    }

    public final boolean handleKey(int key) {
        switch (state) {
            case 100:
                // Key -7 leaves only before the first send of a pair, because once pageIndex is 1
                // the second send must go out first; true is returned only for the -7 presses
                // handled here.
                if (key == -6) {
                    sendSms();
                    textBox.text = "\u6b63\u5728\u53d1\u9001......";
                    state = 101;
                    break;
                } else if (key == -7 && pageIndex == 0) {
                    return true;
                }
                break;
            case 102:
                if (key == -7) {
                    state = 100;
                    textBox.text = info.getString(0) + (pageIndex + 1) + "\u6761";
                    return true;
                }
                break;
        }
        return false;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
        g.setColor(165, 217, 219);
        g.fillRect(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
        g.setColor(23, 171, 233);
        g.drawRect(2, 2, RecordStoreHelper.screenWidth - 5, RecordStoreHelper.screenHeight - 4);
        // A bar along the bottom, one medium-font line plus 6 pixels tall, holds the key labels.
        g.fillRect(0, RecordStoreHelper.screenHeight - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight() - 4 - 2, RecordStoreHelper.screenWidth,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight() + 4 + 2);
        g.setColor(0);
        textBox.drawTextWithTabs(g);
        switch (state) {
            case 100:
                g.drawString("\u786e\u5b9a", 5, RecordStoreHelper.screenHeight - 5 - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight(), Graphics.LEFT | Graphics.TOP);
                // The right label is drawn only while -7 is accepted, which matches handleKey.
                if (pageIndex == 0) {
                    g.drawString("\u8fd4\u56de", RecordStoreHelper.screenWidth - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).stringWidth("\u8fd4\u56de") - 5,
                            RecordStoreHelper.screenHeight - 5 - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight(), Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 102:
                g.drawString("\u8fd4\u56de", RecordStoreHelper.screenWidth - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).stringWidth("\u8fd4\u56de") - 5,
                        RecordStoreHelper.screenHeight - 5 - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight(), Graphics.LEFT | Graphics.TOP);
                break;
        }
    }

    private void sendSms() {
        System.out.println(info.getKey() + "\t" + info.text);
        sms.send(info.getKey(), info.text, null);
    }

    public final void onSmsResult(boolean success) {
        if (success) {
            // Success flips pageIndex. From 0 it becomes 1 and the prompt asks for the second
            // send; from 1 it returns to 0, coins[0] gains 2000 and the success text shows.
            pageIndex = (pageIndex + 1) % 2;
            if (pageIndex != 1) {
                MahjongCanvas.coins[0] += 2000;
                textBox.text = "\u8d2d\u4e70\u6210\u529f\uff0c\u611f\u8c22\u60a8\u5bf9\u672c\u4ea7\u54c1\u7684\u652f\u6301";
                state = 102;
            } else {
                state = 100;
                textBox.text = info.getString(0) + (pageIndex + 1) + "\u6761";
            }
        } else {
            // Failure leaves pageIndex unchanged, so the same send is offered again after -7.
            state = 102;
            textBox.text = "\u53d1\u9001\u5931\u8d25\uff0c\u53ef\u80fd\u7531\u4ee5\u4e0b\u539f\u56e0\u5f15\u8d77\uff1a1\u3001\u624b\u673a\u5361\u4f59\u989d\u4e0d\u8db3\uff1b2\u3001\u77ed\u4fe1\u529f\u80fd\u8bbe\u7f6e\u4e0d\u5f53\uff1b3\u3001\u7f51\u7edc\u7e41\u5fd9\uff1a\u662f\u8bf7\u68c0\u67e5\u5e76\u91cd\u8bd5\u3002";
        }
        // The index is saved after every result, success or failure, so a restart resumes at the
        // same send.
        savePageIndex();
    }

    private static int loadPageIndex() {
        byte[] buffer = null;
        try {
            RecordStore rms = RecordStore.openRecordStore("smsData", true);
            // An empty store first gets the record "0", so record 1 exists and a first run starts
            // at pageIndex 0.
            if (rms.getNumRecords() == 0) {
                rms.addRecord("0".getBytes(), 0, "0".getBytes().length);
            }
            buffer = rms.getRecord(1);
            rms.closeRecordStore();
        } catch (RecordStoreFullException e) {
            System.out.println(e.getMessage());
        } catch (RecordStoreException e) {
            System.out.println(e.getMessage());
        }
        return Integer.parseInt(new String(buffer));
    }

    private void savePageIndex() {
        try {
            RecordStore rms = RecordStore.openRecordStore("smsData", true);
            if (rms.getNumRecords() == 0) {
                rms.addRecord("0".getBytes(), 0, "0".getBytes().length);
            }
            // Overwrites record 1 with the index as decimal text, the form loadPageIndex parses.
            byte[] buffer = String.valueOf(pageIndex).getBytes();
            rms.setRecord(1, buffer, 0, buffer.length);
            rms.closeRecordStore();
        } catch (RecordStoreFullException e) {
            System.out.println(e.getMessage());
        } catch (RecordStoreException e) {
            System.out.println(e.getMessage());
        }
    }
}
