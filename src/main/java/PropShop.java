/*
 * Runs an in-game shop for five props, whose owned counts live in the static counts array, as a
 * small state machine on the state byte that handleKey, update and paint each switch on. In state
 * 0, update slides the panel down until ready, and then keys browse the props, open the buy popup
 * (state 1) or open the use confirmation (state 2). State 1 spends MahjongCanvas.coins[0]. When
 * coins are short, state 100 passes keys to the shared SmsScreen. Using prop 2 or 3 leads to state
 * 3 or 4, where an arrow picks one of three players. Text panels are built lazily by update, and
 * the paint and key paths skip their work until those panels exist.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PropShop {
    /**
     * One image with a row of prop icons, each cellWidth by cellHeight, on top of the panel
     * background. paintMain passes source offsets 0,cellHeight for the background and
     * cellWidth*i,0 for icon i.
     */
    private Image propBlockImage;
    /**
     * Index 0..4 into counts. It wraps in handleMainKey and is read by the buy, use and paint
     * paths.
     */
    private byte selected;//当前选择的策略
    public short blockWidth;
    /**
     * Panel height on screen, which is the image height minus the icon row. For example, an image
     * 185 tall with cellHeight 25 gives 160.
     */
    public short visibleHeight;
    private byte cellWidth;
    private byte cellHeight;
    
    //策略对应数值
    public static byte[] counts = new byte[5];
    //策略面板的滑动y值
    public short slideY;
    /**
     * Left edge that centres the panel. For example, screenWidth 240 and blockWidth 166 give
     * (240-166)/2 = 37.
     */
    public short startX;
    private boolean ready;//策略面板滑动完毕的标志
    private String propName;
    private String countText;
    private String description;
    /**
     * The description, name and count panels are all created by animateIn once the slide ends, so
     * they stay null until ready is true.
     */
    private DialogText descPanel;
    private DialogText namePanel;
    private DialogText countPanel;
    public MahjongBot bot;
    public MahjongCanvas canvas;
    private DialogText tipPanel;
    private Font font;
    private int lineHeight;
    /**
     * Screen mode: 0 browse, 1 buy popup, 2 use confirmation, 3 and 4 target selection, 100
     * SmsScreen.
     */
    private byte state;
    /**
     * Static, so one SmsScreen is shared by every PropShop.
     */
    public static SmsScreen smsScreen = new SmsScreen();
    /**
     * Target player 0..2 in states 3 and 4. It indexes MahjongCanvas.players directly.
     */
    private byte tabIndex;
    public String noMoneyText = "您的余额不足";
    public boolean exitRequested;
    /**
     * Counts confirmations in states 3 and 4. A nonzero value hides the arrow in paintTabArrow and
     * makes the next FIRE in handleInfoKey leave.
     */
    private byte actionCount;
    private Image arrowImage;
    /**
     * When true, paintInfoArrow draws overlay instead of the arrow.
     */
    private boolean hasOverlay;
    private Bubble overlay;
    /**
     * Vertical bob of the target arrow, cycling 0..3 in update outside states 0 and 1.
     */
    private byte arrowOffset;
    /**
     * Countdown run by update in state 1. When it reaches 0, the count panel colour and text are
     * restored.
     */
    private byte delayFrames;
    /**
     * Full-screen text panel for the buy screen. It is null until update or showPopup creates it,
     * and -7 in handleBuyKey clears it again.
     */
    private DialogText popupPanel;
    public String popupText;
    public String backLabel = "\u8FD4\u56DE";
    public String buyLabel = "\u8D2D\u4E70";

    /**
     * Builds the panel hidden above the screen, since slideY starts at minus visibleHeight.
     * animateIn then slides it down.
     */
    public PropShop(MahjongBot bot, MahjongCanvas canvas) {
        this.canvas = canvas;
        this.bot = bot;
        try {
            propBlockImage = Image.createImage("/prop_block.png");
            arrowImage = Image.createImage("/jiantoured.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        state = 0;
        cellHeight = 25;
        cellWidth = 25;
        blockWidth = (short) propBlockImage.getWidth();
        visibleHeight = (short) (propBlockImage.getHeight() - cellHeight);
        slideY = (short) (-visibleHeight);
        startX = (short) ((RecordStoreHelper.screenWidth - blockWidth) / 2);
        // This font supplies lineHeight for the popup bar and the character widths in textWidth.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
    }

    /**
     * Drops both image references and requests a collection. paintMain, paintBuyBox and both arrow
     * painters read these images, so they must not run afterwards.
     */
    public final void releaseImages() {
        propBlockImage = null;
        arrowImage = null;
        System.gc();
    }

    //道具商店的技能说明面板输入按键的处理
    private void handleMainKey(int action, int keyCode) {
        // Keys are ignored until animateIn has built the panels, because every branch below writes
        // to namePanel, countPanel or descPanel.
        if (ready) {
            switch (action) {
                // LEFT moves the selection left and wraps from 0 to 4. RIGHT moves it right and
                // wraps from 4 to 0.
                case Canvas.LEFT:
                    selected--;
                    if (selected < 0) {
                        selected = 4;
                    }
                    // Refreshes propName, description and countText for the new index before they
                    // are copied into the panels.
                    setDescription(selected);
                    setCountText(selected);
                    countPanel.clearColor();
                    namePanel.text = propName;
                    countPanel.text = countText;
                    descPanel.text = description;
                    // Restores black text and scroll position, undoing the red warning the FIRE
                    // branch may have shown.
                    descPanel.setColor(0, 0, 0);
                    descPanel.resetScroll();
                    break;

                case Canvas.RIGHT:
                    selected++;
                    if (selected > 4) {
                        selected = 0;
                    }
                    setDescription(selected);
                    setCountText(selected);
                    countPanel.clearColor();
                    namePanel.text = propName;
                    countPanel.text = countText;
                    descPanel.text = description;
                    descPanel.setColor(0, 0, 0);
                    descPanel.resetScroll();
                    break;

                //Use命令
                case Canvas.FIRE:
                    //如果没有道具，跳转购买界面
                    if (counts[selected] <= 0) {
                        // State 1 opens the buy popup, and update builds popupPanel on its next
                        // call.
                        state = 1;
                        return;
                    }
                    //如果道具在当前情况不能使用
                    if (!canUse(selected)) {
                        // Warns in red in place of the description. The state stays 0, so another
                        // prop can be picked.
                        descPanel.text = "\u76EE\u524D\u4E0D\u80FD\u4F7F\u7528\u6B64\u9053\u5177";
                        descPanel.setColor(255, 0, 0);
                        descPanel.resetScroll();
                        return;
                    } else {
                        // State 2 shows the confirmation box drawn by paintBuyBox.
                        state = 2;
                        return;
                    }
            }
            // Also reached after LEFT and RIGHT break. FIRE returns before this point in every
            // branch. -6 repeats the use path of FIRE, and -7 leaves the shop.
            if (keyCode == -6) {
                if (counts[selected] <= 0) {
                    state = 1;
                    return;
                }

                //如果道具在当前情况不能使用
                if (!canUse(selected)) {
                    descPanel.text = "\u76EE\u524D\u4E0D\u80FD\u4F7F\u7528\u6B64\u9053\u5177";
                    descPanel.setColor(255, 0, 0);
                    descPanel.resetScroll();
                    return;
                } else {
                    state = 2;
                    return;
                }

            } else if (keyCode == -7) {
                // Closes the shop by setting the canvas screen state to 0 and raising
                // exitRequested for the caller.
                MahjongCanvas.screenState = 0;
                exitRequested = true;
                return;
            }
        }
    }

    /**
     * Adds getCountDelta units and deducts getPrice coins. For example, count 2 and 500 coins
     * become 3 and 300. It then rebuilds the count text and popup text so both show the new
     * totals. Callers check coins before calling. counts holds bytes, so a count past 127 wraps
     * negative.
     */
    private void buyProp(byte selectedIndex) {
        counts[selectedIndex] = (byte) (counts[selectedIndex] + getCountDelta(selectedIndex));
        MahjongCanvas.coins[0] -= getPrice(selectedIndex);
        setCountText(selectedIndex);
        countPanel.text = countText;
        popupText = buildInfoText(selectedIndex);
        popupPanel.text = popupText;
    }

    /**
     * Ignores keys until update has built popupPanel. FIRE or -6 buys if coins allow and otherwise
     * shows noMoneyText and moves to state 100. -7 discards the popup and returns to browsing, so
     * the next visit to state 1 rebuilds it.
     */
    private void handleBuyKey(int action, int keyCode) {
        if (popupPanel == null) {
            return;
        } else {
            switch (action) {
                case Canvas.FIRE:
                    // The comparison is strict, so holding exactly the price, 200 coins, is enough
                    // to buy.
                    if (MahjongCanvas.coins[0] < getPrice(selected)) {
                        popupPanel.text = noMoneyText;
                        state = 100;
                        return;
                    } else {
                        buyProp(selected);
                        return;
                    }
            }
            if (keyCode == -7) {
                popupPanel = null;
                buyLabel = "\u8D2D\u4E70";
                state = 0;
                return;
            } else if (keyCode == -6) {
                if (MahjongCanvas.coins[0] < getPrice(selected)) {
                    popupPanel.text = noMoneyText;
                    state = 100;
                    return;
                } else {
                    buyProp(selected);
                    return;
                }
            }
        }
    }

    /**
     * Confirmation only acts on FIRE or -6. This state has no cancel key.
     */
    private void handleUseKey(int action, int keyCode) {
        switch (action) {
            case Canvas.FIRE:
                // useProp changes state only for props 2 and 3. Props 0, 1 and 4 hand control
                // elsewhere while state stays 2.
                useProp(selected);
                return;
        }

        if (keyCode == -6) {
            useProp(selected);
        }
    }

    /**
     * Used for prop 2. Here LEFT increments tabIndex and RIGHT decrements it, the reverse of the
     * main panel. tabIndex stays within 0..2.
     */
    private void handleInfoKey(int action) {
        switch (action) {
            case Canvas.LEFT:
                tabIndex++;
                if (tabIndex > 2) {
                    tabIndex = 0;
                }
                return;

            case Canvas.RIGHT:
                tabIndex--;
                if (tabIndex < 0) {
                    tabIndex = 2;
                }
                return;

            case Canvas.FIRE:
                // The first FIRE mutes players[tabIndex] and shows the bubble. The next FIRE
                // returns the canvas to screen state 0.
                if (actionCount == 0) {
                    hasOverlay = true;
                    showInfoBubble();
                    actionCount++;
                } else {
                    MahjongCanvas.screenState = 0;
                }
                return;

            default:
                return;
        }
    }

    /**
     * Target choice for prop 3, with the same reversed LEFT and RIGHT wrap as handleInfoKey. One
     * FIRE marks the player revealed and leaves at once, and the raised actionCount hides the
     * arrow.
     */
    private void handleTabKey(int action) {
        switch (action) {
            case Canvas.LEFT:
                tabIndex++;
                if (tabIndex > 2) {
                    tabIndex = 0;
                }
                return;

            case Canvas.RIGHT:
                tabIndex--;
                if (tabIndex < 0) {
                    tabIndex = 2;
                }
                return;

            case Canvas.FIRE:
                MahjongCanvas.screenState = 0;
                hasOverlay = true;
                markRevealed();
                actionCount++;
                return;

            default:
                return;
        }
    }

    //道具商店界面的按键处理
    public final void handleKey(int action, int keyCode) {
        // Each state sends keys to its own handler. Any state not listed ignores keys.
        switch (state) {
            //策略面板的输入处理
            case 0:
                handleMainKey(action, keyCode);
                break;

            //策略面板中购买框的输入处理
            case 1:
                handleBuyKey(action, keyCode);
                break;

            //策略面板中策略框的输入处理
            case 2:
                handleUseKey(action, keyCode);
                break;

            //强力迷药：选择目标玩家
            case 3:
                handleInfoKey(action);
                break;

            //天开眼：选择要查看的玩家
            case 4:
                handleTabKey(action);
                break;

            case 100:
                //购买界面中，短信的输入处理
                if (smsScreen.handleKey(keyCode)) {
                    popupText = new StringBuffer("\u60A8\u53EF\u4EE5\u4F7F\u7528\u91D1\u5E01\u8D2D\u4E70\u9053\u5177\uFF1A\n\u540D\u79F0\uFF1A")
                            .append(propName).append("\n\u5355\u4EF7\uFF1A").append(getPrice(selected)).append("\u91D1\u5E01")
                            .append(getCountDelta(selected)).append("\u4E2A\n\u5F53\u524D\u6570\u91CF\uFF1A").append(counts[selected])
                            .append("\u4E2A\n\u73B0\u6709\u91D1\u5E01:").append(MahjongCanvas.coins[0]).toString();
                    popupPanel.text = popupText;
                    state = 1;
                }
                break;
        }
    }

//主界面
    private void paintMain(Graphics g) {
        // Full clip first, because the description clip below must not limit the frame and icon
        // drawing.
        g.setClip(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
        g.setColor(242, 169, 29);
        // Orange fill behind the text area, drawn before the frame image so the image is painted
        // over it.
        g.fillRect(startX + 22, slideY + 71, 119, 70);
        if (ready) {
            // Clips 4 pixels short of the panel bottom so scrolled description text stays inside.
            g.setClip(startX, slideY, blockWidth, visibleHeight - 4);
            descPanel.drawTextWithTabs(g);
            g.setClip(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
        }
        MahjongCanvas.drawClipped(g, propBlockImage, startX, slideY, blockWidth, visibleHeight, 0, cellHeight);

        // Slots are cellWidth+3 apart, starting 4 pixels in. For example, slot 2 starts at startX
        // + 4 + 28*2 = startX + 60. An icon is drawn only when its count is nonzero, but the red
        // outline marks the selected slot either way.
        for (byte i = 0; i < counts.length; i++) {
            if (counts[i] != 0) {
                MahjongCanvas.drawClipped(g, propBlockImage, startX + 4 + (cellWidth + 3) * i, slideY + 7, cellWidth, cellHeight, cellWidth * i, 0);
            }

            if (i == selected) {
                g.setColor(255, 0, 0);
                g.drawRect(startX + 4 + (cellWidth + 3) * i, slideY + 7, cellWidth, cellHeight);
            }
        }

        if (ready) {
            g.setColor(242, 169, 29);
            // Covers two text lines from slideY+37, where namePanel and countPanel draw, so they
            // sit on a plain background.
            g.fillRect(startX + 22, slideY + 37, 119, namePanel.lineHeight * 2 + 2);
            namePanel.drawTextWithTabs(g);
            countPanel.drawTextWithTabs(g);
        }
        canvas.paintTileStack(g);
    }

    //使用道具确认框
    private void paintBuyBox(Graphics g) {
        // The box is 100 pixels tall with its bottom at offsets[0][1], inset 40 pixels from each
        // side.
        int boxY = RecordStoreHelper.offsets[0][1] - 100;
        g.setColor(255, 255, 255);
        g.fillRoundRect(40, boxY, RecordStoreHelper.screenWidth - 80, 100, 10, 10);
        g.setColor(0, 0, 0);
        g.drawRoundRect(40, boxY, RecordStoreHelper.screenWidth - 80 - 1, 99, 10, 10);

        // The first paint only creates tipPanel and draws no text. Text appears from the next
        // frame on.
        if (tipPanel == null) {
            tipPanel = new DialogText(42, boxY, RecordStoreHelper.screenWidth - 80, 100 + font.getHeight(), true);
            tipPanel.text = description;
        } else {
            // Clips below the icon (cellHeight+4) so the text never overlaps the icon drawn at the
            // top.
            g.setClip(42, boxY + cellHeight + 4, RecordStoreHelper.screenWidth - 80, 100 - cellHeight - 4);
            tipPanel.drawTextWithTabs(g);
            g.setClip(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
        }
        // Icon of the selected prop, centred horizontally above the text.
        MahjongCanvas.drawClipped(g, propBlockImage, (RecordStoreHelper.screenWidth - cellWidth) / 2, boxY + 2, cellWidth, cellHeight, selected * cellWidth, 0);
    }

    /**
     * After the first confirmation in state 3, the bubble replaces the arrow.
     */
    private void paintInfoArrow(Graphics g) {
        if (hasOverlay) {
            if (overlay != null) {
                overlay.paint(g);
            }
        } else {
            // 箭头横坐标：下家靠左，对家居中，上家靠右
            int arrowX;
            switch (tabIndex) {
                case 0:
                    arrowX = MahjongCanvas.players[0].posX + 5;
                    break;
                case 1:
                    arrowX = (RecordStoreHelper.screenWidth - arrowImage.getWidth()) / 2;
                    break;
                case 2:
                    arrowX = MahjongCanvas.players[2].posX + MahjongCanvas.players[2].frameWidth - 5 - arrowImage.getWidth();
                    break;

                default:
                    return;
            }

            // The arrow sits under the chosen player's frame, shifted down by arrowOffset, 0..3
            // pixels.
            g.drawImage(arrowImage, arrowX, MahjongCanvas.players[tabIndex].posY + MahjongCanvas.players[tabIndex].frameHeight + arrowOffset, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Same arrow as paintInfoArrow, hidden once the player has confirmed a target.
     */
    private void paintTabArrow(Graphics g) {
        if (actionCount != 0) {
            return;
        }

        // 箭头横坐标：下家靠左，对家居中，上家靠右
        int arrowX;
        switch (tabIndex) {
            case 0:
                arrowX = MahjongCanvas.players[0].posX + 5;
                break;
            case 1:
                arrowX = (RecordStoreHelper.screenWidth - arrowImage.getWidth()) / 2;
                break;
            case 2:
                arrowX = MahjongCanvas.players[2].posX + MahjongCanvas.players[2].frameWidth - 5 - arrowImage.getWidth();
                break;
            default:
                return;
        }

        g.drawImage(arrowImage, arrowX, MahjongCanvas.players[tabIndex].posY + MahjongCanvas.players[tabIndex].frameHeight + arrowOffset, Graphics.LEFT | Graphics.TOP);
    }

    public final void paint(Graphics g) {
        // States 0 and 1 rely on objects built by update, so their painters check ready or
        // popupPanel first.
        switch (state) {
            case 0:
                paintMain(g);
                break;

            case 100:
                smsScreen.paint(g);
                break;

            case 1:
                if (popupPanel != null) {
                    paintPopup(g);
                }
                break;

            case 2:
                paintBuyBox(g);
                break;

            case 3:
                paintInfoArrow(g);
                break;

            case 4:
                paintTabArrow(g);
                break;
        }
    }

    /**
     * Sets propName and description together for index 0..4. Any other index leaves both
     * unchanged.
     */
    private void setDescription(byte selectedIndex) {
        switch (selectedIndex) {
            case 0:
                propName = "\u56DE\u6625\u6307";
                description = "\u542C\u724C\u4E4B\u540E\u4F7F\u7528,\u4F7F\u7528\u540E\u5982\u679C\u60A8\u542C\u7684\u724C\u8FD8\u6709,\u5C06\u5728\u63A5\u4E0B\u6765\u4E09\u6B21\u6478\u724C\u4E2D\u7684\u67D0\u4E00\u6B21\u81EA\u6478";
                return;

            case 1:
                propName = "\u5929\u5730\u56DE\u65CB";
                description = "\u91CD\u65B0\u53D1\u724C,\u5047\u5982\u60A8\u5403\u78B0\u6760\u542C\u8FC7\u4E0D\u80FD\u4F7F\u7528";
                return;

            case 2:
                propName = "\u5F3A\u529B\u8FF7\u836F";
                description = "\u4F7F\u67D0\u4EBA\u5728\u672A\u6765\u7684\u4E09\u8F6E\u4E2D,\u5904\u4E8E\u660F\u8FF7\u72B6\u6001,\u4E0D\u80FD\u5403\u80E1\u78B0\u6760";
                return;

            case 3:
                propName = "\u5929\u5F00\u773C";
                description = "\u67E5\u770B\u67D0\u73A9\u5BB6\u624B\u4E2D\u7684\u724C";
                return;

            case 4:
                propName = "\u5077\u724C";
                description = "\u628A\u81EA\u5DF1\u76841-3\u5F20\u724C\u6362\u8D70\uFF0C\u968F\u673A\u5F97\u5230\u4E09\u5F20,\u63098\u9009\u62E9\uff0c\u63095\u786E\u8BA4\u6362\u724C";
                return;
        }
    }

    /**
     * For example, a count of 3 produces a label with the number 3 followed by a unit suffix.
     */
    private void setCountText(byte selectedIndex) {
        countText = new StringBuffer("\u6570\u91CF: ").append(counts[selectedIndex]).append(" \u4E2A").toString();
    }

    /**
     * Units added per purchase: 1 for each prop 0..4, -1 for any other index.
     */
    private static byte getCountDelta(byte selectedIndex) {
        switch (selectedIndex) {
            case 0:
                // fall through
            case 1:
                // fall through
            case 2:
                return 1;

            case 3:
                // fall through
            case 4:
                return 1;
        }

        return -1;
    }

    /**
     * Coin price per purchase: 200 for each prop 0..4, -1 for any other index.
     */
    private static short getPrice(byte selectedIndex) {
        switch (selectedIndex) {
            case 0:
                // fall through
            case 1:
                return 200;

            case 2:
                // fall through
            case 3:
                // fall through
            case 4:
                return 200;
        }

        return -1;
    }

    /**
     * Popup text from propName, price, units per purchase, current count and coins[0]. propName
     * comes from the last setDescription call, which handleMainKey makes on each change of
     * selected.
     */
    private String buildInfoText(byte selectedIndex) {
        return new StringBuffer("\u60A8\u53EF\u4EE5\u4F7F\u7528\u91D1\u5E01\u8D2D\u4E70\u9053\u5177\uFF1A\n\u540D\u79F0\uFF1A")
                .append(propName).append("\n\u5355\u4EF7\uFF1A").append(getPrice(selectedIndex)).append("\u91D1\u5E01")
                .append(getCountDelta(selectedIndex)).append("\u4E2A\n\u5F53\u524D\u6570\u91CF\uFF1A").append(counts[selectedIndex])
                .append("\u4E2A\n\u73B0\u6709\u91D1\u5E01:").append(MahjongCanvas.coins[0]).toString();
    }

    private void animateIn() {
        // Each frame moves the panel down by getSlideStep() until it reaches the vertically centred
        // row, then clamps it there. For example, screenHeight 320 and visibleHeight 160 give a
        // resting slideY of 80.
        if (slideY < (RecordStoreHelper.screenHeight - visibleHeight) / 2) {
            slideY = (short) (slideY + RecordStoreHelper.getSlideStep());
            if (slideY >= (RecordStoreHelper.screenHeight - visibleHeight) / 2) {
                slideY = (short) ((RecordStoreHelper.screenHeight - visibleHeight) / 2);
                setDescription(selected);
                setCountText(selected);
                // Panels are built only after the slide stops, so their fixed coordinates match
                // the final panel position. The count and description panels start one name line
                // below namePanel.
                namePanel = new DialogText(startX + 23, slideY + 38, 117, 102, false);
                namePanel.text = propName;
                countPanel = new DialogText(startX + 23, slideY + 38 + namePanel.lineHeight, 117, 102, false);
                countPanel.text = countText;
                descPanel = new DialogText(startX + 23, slideY + 38 + namePanel.lineHeight, 117, 102, true);
                descPanel.text = description;
                // From here handleMainKey accepts keys and paintMain draws the text.
                ready = true;
            }

        }
    }

    //更新道具对于的数量和描述
    public final void update() {
        // State 0 runs the slide, state 1 builds the popup and runs the count delay, and every
        // other state bobs the arrow.
        switch (state) {
            case 0:
                animateIn();
                break;

            case 1:
                if (popupPanel == null) {
                    // Built on the first frame in state 1 and kept until -7 clears it.
                    popupPanel = new DialogText(6, 30, RecordStoreHelper.screenWidth - 12, RecordStoreHelper.screenHeight, false);
                    popupPanel.text = buildInfoText(selected);
                }

                if (delayFrames != 0) {
                    delayFrames--;

                    if (delayFrames == 0) {
                        countPanel.clearColor();
                        setCountText(selected);
                        countPanel.text = countText;
                    }
                }
                break;

            default:
                arrowOffset++;
                if (arrowOffset == 4) {
                    arrowOffset = 0;
                }
                break;
        }
    }

    /**
     * Prop 0 needs bot.ronFlags[0] set, prop 1 needs handLen[0] at 0 with the flag clear, and prop
     * 4 needs the flag clear. Props 2 and 3, and any other index, pass.
     */
    private boolean canUse(byte selectedIndex) {
        switch (selectedIndex) {
            case 0:
                if (!bot.ronFlags[0]) {
                    return false;
                }
                return true;

            case 1:
                if (bot.handLen[0] == 0 && !bot.ronFlags[0]) {
                    return true;
                }
                return false;

            case 2:
                // fall through
            case 3:
                break;

            case 4:
                if (bot.ronFlags[0]) {
                    return false;
                }
                return true;
        }
        return true;
    }

    private void useProp(byte selectedIndex) {
        // Dispatches to the effect for the chosen index. An out-of-range index does nothing.
        switch (selectedIndex) {
            case 0:
                useSelfDrawProp();
                break;

            case 1:
                useHandSwapProp();
                break;

            case 2:
                chooseMuteTarget();
                break;

            case 3:
                chooseRevealTarget();
                break;

            case 4:
                useBoardProp();
                break;
        }
    }

    /**
     * Consumes one, starts the bot's timer and closes the shop.
     */
    private void useSelfDrawProp() {
        counts[0] = (byte) (counts[0] - 1);
        bot.startTimer();
        MahjongCanvas.screenState = 0;
        exitRequested = true;
    }

    /**
     * Consumes one and passes control to an ArrangeTask under canvas screen state 8, with bot
     * phase 12.
     */
    private void useHandSwapProp() {
        counts[1] = (byte) (counts[1] - 1);
        canvas.arrangeTask = new ArrangeTask(1, bot);
        MahjongCanvas.screenState = 8;
        bot.phase = 12;
        exitRequested = true;
    }

    /**
     * Takes one only when the count is nonzero, then moves to target selection. With none, the
     * state stays 2.
     */
    private void chooseMuteTarget() {
        if (counts[2] != 0) {
            counts[2] = (byte) (counts[2] - 1);
            state = 3;
        }

    }

    private void showInfoBubble() {
        // muted is set first because the message text reads it back, giving 3.
        MahjongCanvas.players[tabIndex].muted = 3;
        String infoText = null;

        switch (tabIndex) {
            case 0:
                StringBuffer sb = new StringBuffer("\u4E0B\u5BB6\u5C06\u5728\u63A5\u4E0B\u6765\u7684");
                sb.append(MahjongCanvas.players[tabIndex].muted).append("\u8F6E\u5185\u5904\u4E8E\u660F\u8FF7\u72B6\u6001");
                infoText = sb.toString();
                break;

            case 1:
                StringBuffer sb1 = new StringBuffer("\u5BF9\u5BB6\u5C06\u5728\u63A5\u4E0B\u6765\u7684");
                sb1.append(MahjongCanvas.players[tabIndex].muted).append("\u8F6E\u5185\u5904\u4E8E\u660F\u8FF7\u72B6\u6001");
                infoText = sb1.toString();
                break;

            case 2:
                StringBuffer sb2 = new StringBuffer("\u4E0A\u5BB6\u5C06\u5728\u63A5\u4E0B\u6765\u7684");
                sb2.append(MahjongCanvas.players[tabIndex].muted).append("\u8F6E\u5185\u5904\u4E8E\u660F\u8FF7\u72B6\u6001");
                infoText = sb2.toString();
                break;
        }

        // The bubble is 150 pixels wide, centred horizontally, with its top 150 pixels above the
        // screen bottom.
        overlay = new Bubble(infoText, (RecordStoreHelper.screenWidth - 150) / 2, RecordStoreHelper.screenHeight - 150, 150);
    }

    private void markRevealed() {
        // revealed is offset by one from players, e.g. tabIndex 0 marks revealed[1].
        bot.revealed[tabIndex + 1] = true;
    }

    private void chooseRevealTarget() {
        // No count check here, unlike chooseMuteTarget.
        counts[3] = (byte) (counts[3] - 1);
        // State 4 sends keys to handleTabKey and painting to paintTabArrow.
        state = 4;
    }

    /**
     * With one owned, this consumes it and passes control to a BoardCursor under canvas screen
     * state 9 with bot phase 12. Otherwise it only loads the buy text into popupPanel, and the
     * state stays 2.
     */
    private void useBoardProp() {
        if (counts[4] != 0) {
            counts[4] = (byte) (counts[4] - 1);
            canvas.boardCursor = new BoardCursor(canvas, bot);
            MahjongCanvas.screenState = 9;
            bot.phase = 12;
        } else {
            popupText = buildInfoText(selected);
            showPopup(popupText);
        }
    }
    /**
     * Replaces any existing popupPanel with a fresh full-screen panel holding message.
     */
    private void showPopup(String message) {
        popupPanel = new DialogText(6, 30, RecordStoreHelper.screenWidth - 12, RecordStoreHelper.screenHeight, false);
        popupPanel.text = message;
    }

    /**
     * Full-screen light fill, an outline, and a bottom bar one line plus 6 pixels tall, with
     * backLabel aligned right and buyLabel aligned left.
     */
    private void paintPopup(Graphics g) {
        if (popupPanel != null) {
            g.setClip(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
            g.setColor(165, 217, 219);
            g.fillRect(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
            g.setColor(23, 171, 233);
            g.drawRect(2, 2, RecordStoreHelper.screenWidth - 5, RecordStoreHelper.screenHeight - 4);
            g.fillRect(0, RecordStoreHelper.screenHeight - lineHeight - 4 - 2, RecordStoreHelper.screenWidth, lineHeight + 4 + 2);
            g.setColor(0);
            int textWidth = textWidth(backLabel);
            g.drawString(backLabel, RecordStoreHelper.screenWidth - textWidth - 4, RecordStoreHelper.screenHeight - lineHeight - 4, Graphics.LEFT | Graphics.TOP);
            textWidth(buyLabel);
            g.drawString(buyLabel, 4, RecordStoreHelper.screenHeight - lineHeight - 4, Graphics.LEFT | Graphics.TOP);
            // Black text is set every frame, so a colour change elsewhere does not persist here.
            popupPanel.setColor(0, 0, 0);
            popupPanel.drawTextWithTabs(g);
        }
    }

    /**
     * Sums per-character widths in font. For example, two characters 12 wide each give 24. The
     * byte index limits it to strings shorter than 128 characters.
     */
    private int textWidth(String text) {
        int width = 0;
        for (byte charIndex = 0; charIndex < text.length(); charIndex++) {
            width += font.charWidth(text.charAt(charIndex));
        }
        return width;
    }
}
