/*
 * Runs the game's front end on its own thread, choosing a logo splash, a one-row carousel main
 * menu, scrollable rules and about pages, a "more" page or an NpcGrid panel by the byte state.
 * keyPressed changes state from soft keys and game actions, run advances the timed states and
 * requests a repaint about every 33 ms, and paint draws whatever the current state names. Reaching
 * state 12 or 13 ends the loop: run drops the images and panel, then hands control to the MIDlet
 * to start a new game or resume one. The first constructor opens on the logo, the second goes
 * straight to the panel in state 11.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 菜单画布类 - 继承自Canvas并实现Runnable
 * 功能：显示游戏菜单和界面，处理用户输入和菜单导航
 */
public final class MenuCanvas extends Canvas implements Runnable {
    // 菜单相关属性
    private Midlet midlet; // MIDlet引用
    /**
     * menuX centres the option strip horizontally; rowHeight is the height of one row of that
     * strip, and only one row is shown at a time, at menuY.
     */
    private int menuX, rowHeight; // 菜单位置和行高
    private NpcGrid panel; // 面板引用
    private Image logoImage; // Logo图片
    private Image optionImage; // 选项图片
    private Image bgImage; // 背景图片
    private Image arrowImage; // 箭头图片

    /**
     * Set by run in states 12 and 13; the loop then finishes its current repaint and sleep and
     * exits.
     */
    private boolean stopped; // 线程停止标志
    private Thread gameThread; // 游戏线程
    /**
     * Values used here: 0 menu, 1 logo, 4 rules, 6 about, 7 more, 11 panel, 12 new game, 13
     * resume; it is public, so other classes can change it, and paint and run read it on every
     * frame.
     */
    public byte state; // 当前状态
    /**
     * Ranges over 0 to 5 and wraps at both ends.
     */
    private byte selectedIndex; // 选中的菜单项索引
    /**
     * The arrow image holds two frames side by side, frame 0 idle and frame 1 pressed, so the
     * frame width is half the image width.
     */
    private byte arrowFrameWidth; // 箭头图片帧宽度
    private byte arrowFrameHeight; // 箭头图片帧高度

    /**
     * Set to 1 by a LEFT or RIGHT press and used as the frame index when drawing that arrow.
     */
    private byte leftPressed; // 左键按下标志
    private byte rightPressed; // 右键按下标志

    public byte[] npcIds;

    // 容器对象
    private DialogText rulesDialog; // 规则对话框
    /**
     * Shared by the rules and about pages; whichever show method ran last decides its text.
     */
    private DialogText titleDialog; // 标题对话框
    private DialogText contactDialog; // 联系对话框
    private DialogText moreDialog; // 更多对话框
    private Image dialogImage; // 对话框图片

    /**
     * Fixed y of the menu row and of both arrows.
     */
    private int menuY = 245;

    /**
     * 构造函数
     * @param midlet MIDlet实例
     */
    public MenuCanvas(Midlet midlet) {
        super();                
        System.out.println("Menu_canvas111(Midlet midlet) {");
        
        setFullScreenMode(true); // 设置全屏模式
        this.midlet = midlet;

        loadImages(); // 加载图片资源

        // 计算箭头图片参数
        arrowFrameWidth = (byte)(arrowImage.getWidth() / 2);
        arrowFrameHeight = (byte)arrowImage.getHeight();

        // 计算菜单位置
        menuX = (RecordStoreHelper.screenWidth - optionImage.getWidth()) / 2;

        rowHeight = 21; // 菜单项高度
        // The second constructor passes false instead.
        panel = new NpcGrid(this, true); // 初始化面板
        // State 1 makes run hold the logo for 2500 ms before switching to the menu.
        state = 1; // 初始状态为Logo显示

        // 启动游戏线程
        gameThread = new Thread(this);
        // The thread is started last because run and paint read the fields set above as soon as it
        // runs.
        gameThread.start();
    }

    /**
     * Skips the logo and the menu layout and opens the panel directly in state 11.
     */
    public MenuCanvas(Midlet midlet,boolean b){
        super();   
        setFullScreenMode(true); // 设置全屏模式
        this.midlet = midlet;

        loadImages(); // 加载图片资源

        panel = new NpcGrid(this, false); // 初始化面板
        state = 11; 

        // 启动游戏线程
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * 按键按下事件处理
     * @param keyCode 按键码
     */
    public final void keyPressed(int keyCode) {
        // 处理软键
        if (keyCode == -6 || keyCode == -7) {
            // Left soft key (-6) on the menu acts like FIRE on the highlighted item; in other
            // states it falls through into the right soft key (-7) handling, so it also leaves the
            // rules, about and more pages.
            switch (keyCode) {
                case -6:
                    if (state == 0) {
                        switch (selectedIndex) {
                            case 0:
                                // 存档存在时进入状态13，否则进入状态11
                                System.out.println("%%%%%%%%%%%%%%%%%%%%%%%");
                                // A saved npcInfo record with element 3 non-zero means there is a
                                // game to resume, so state 13 makes run call resumeGame; no
                                // record, or a zero there, leads to state 11 and the panel.
                                int[] existingData = RecordStoreHelper.loadIntArray("npcInfo");
                       
                                if ( existingData != null && existingData[3] != 0) {
                                    state = 13;
                                    return;
                                }
                                state = 11;
                                break;
                            case 1:
                                // Item 1 flips the sound flag that paint shows as an on or off
                                // mark.
                                ItemBar.toggle();
                                return;
                            case 2:
                                state = 4; // 游戏玩法
                                if (rulesDialog == null) {
                                    showRulesDialog();
                                }
                                break;
                            case 3:
                                if (contactDialog == null) {
                                    showContactDialog();
                                }
                                state = 6; // 关于游戏
                                break;
                            case 4:
                                state = 7; // 更多
                                if (moreDialog == null) {
                                    showMoreDialog();
                                }
                                return;
                            case 5:
                                midlet.exit(); // 退出
                                break;
                        }
                        break;
                    }
                    if (state == 7) { // 更多界面的访问键
                        try {
                            // platformRequest returns true when the MIDlet must exit before the
                            // request can proceed, hence the exit.
                            if (Midlet.instance.platformRequest("http://games.example")) {
                                Midlet.instance.exit();
                            }
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // 非菜单状态下继续按返回键处理
                case -7:
                    // Overwriting keyCode makes the rest of the method treat a fall-through left
                    // soft key as the back key.
                    keyCode = -7;
                    if (state == 0) {
                        midlet.exit(); // 菜单界面退出应用
                    } else if (state == 4 || state == 6 || state == 7) {
                        // Dropping the dialogs makes the next visit rebuild them through the show
                        // methods.
                        rulesDialog = null;
                        contactDialog = null;
                        state = 0; // 返回菜单
                        return;
                    }
                    // Other states (logo, panel, resume) drop to the game-action switch below,
                    // whose default returns.
                    break;
            }
        }

        // 获取游戏动作
        int gameAction = getGameAction(keyCode);

        // 根据当前状态处理按键
        switch (state) {
            case 0: // 主菜单状态
                switch (gameAction) {
                    case RIGHT:
                        rightPressed = 1;
                        // Wrap example: from 5, RIGHT gives 6, which is reset to 0; from 0, LEFT
                        // gives -1, reset to 5.
                        selectedIndex++;
                        if (selectedIndex > 5) {
                            selectedIndex = 0;
                        }
                        return;
                    case LEFT:
                        leftPressed = 1;
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = 5;
                        }
                        return;
                    case FIRE: // 处理确认键
                        System.out.println(selectedIndex);
                        switch (selectedIndex) {
                            case 0:              
                                System.out.println("%%%%%%%%%%%%%%%%%%%%%%%");
                                int[] existingData = RecordStoreHelper.loadIntArray("npcInfo");
                       
                                if ( existingData != null && existingData[3] != 0) {
                                    state = 13;
                                } else {       
                                    state = 11;                                 
                                }          
                                break;
                            case 1:
                                ItemBar.toggle();
                                break;
                            case 2:
                                state = 4; // 游戏玩法
                                if (rulesDialog == null) {
                                    showRulesDialog();
                                }
                                break;
                            case 3:
                                state = 6; // 关于游戏
                                if (contactDialog == null) {
                                    showContactDialog();
                                }
                                break;
                            case 4:
                                state = 7; // 更多
                                if (moreDialog == null) {
                                    showMoreDialog();
                                }
                                break;
                            case 5:
                                midlet.exit(); // 退出
                                break;
                        }
                        return;
                }
                return;
            case 4: // 游戏玩法界面
                switch (gameAction) {
                    case UP:
                    case LEFT:
                        // rulesDialog is built whenever state 4 is entered, so it is present here.
                        rulesDialog.scrollUp();
                        return;
                    case RIGHT:
                    case DOWN:
                        rulesDialog.scrollDown();
                        return;
                }
                break;
            case 6: // 关于游戏界面
                break;
            case 7: // 更多界面
                if (keyCode == -6) {
                    try {
                        if (Midlet.instance.platformRequest("http://games.example")) {
                            Midlet.instance.exit();
                        }
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (keyCode == -7) {
                    state = 0; // 返回菜单
                }
                // Every other key is ignored on the more page.
                return;
            default:
                return;
        }
        // States 4 and 6 reach this point when the action was not a scroll.
        if (keyCode == -7) {
            rulesDialog = null;
            contactDialog = null;
            state = 0; // 返回菜单
        }
    }

    /**
     * 显示游戏规则对话框
     */
    private void showRulesDialog() {
        if (rulesDialog == null) {
            final String contentText = "  各具特色的京剧中的人物，和您一起打麻将,很新鲜吧，他们各个身怀绝技，享受无上乐趣。游戏中您可以购买各类道具，让您体验呼风唤雨的感觉。" + "\n\n<操作说明>" + "\n[4，6]:选择牌和操作项" + "\n[5]:出牌，确定。" + "\n[0]:听牌" + "\n[*]:显示已吃、碰、杠过的牌" + "\n[#]:显示已经出过的牌" + "\n[左软键]:道具栏" + "\n[右软键]:游戏菜单";
            final String titleText = "\f中国麻将国粹版\n\f=游戏介绍=\n";
            final int boxWidth = RecordStoreHelper.screenWidth - 40;
            final short boxHeight = RecordStoreHelper.screenHeight;
            titleDialog = new DialogText(titleText, 20, 20, boxWidth, boxHeight, false, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
            // The content box starts two title lines below the title so the two do not overlap;
            // with a line height of 16 it starts at y 52.
            rulesDialog = new DialogText(contentText, 20, 20 + titleDialog.lineHeight * 2, boxWidth, boxHeight, false, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
        }
        // The frame image is loaded once and shared by the rules and about pages; if loading fails
        // it stays null and paint skips it.
        if (dialogImage == null) {
            try {
                dialogImage = Image.createImage("/dialog.png");
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示联系对话框
     */
    private void showContactDialog() {
        if (contactDialog == null) {
            final String contactText = "客服邮件：\n" + "service@games.example\n\n\n\n\n";
            final String title = "\f=关于游戏=\n\n";
            final int boxWidth = RecordStoreHelper.screenWidth - 40;
            final short boxHeight = RecordStoreHelper.screenHeight;
            titleDialog = new DialogText(title, 20, 20, boxWidth, boxHeight, false, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
            // The contact text starts a quarter of the way down; on a 320-pixel-high screen that
            // is y 80.
            contactDialog = new DialogText(contactText, 20, RecordStoreHelper.screenHeight / 4, boxWidth, boxHeight, false, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
        }
        if (dialogImage == null) {
            try {
                dialogImage = Image.createImage("/dialog.png");
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示更多对话框
     */
    private void showMoreDialog() {
        final String moreText = "更多内容\n请访问\n专区内容";
        // Built fresh on every call, with its text assigned after construction.
        moreDialog = new DialogText(80, 50, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight, false);
        moreDialog.text = moreText;
    }

    /**
     * 加载图片资源
     */
    private void loadImages() {
        // One try covers all four loads, so a failure skips the remaining ones and leaves those
        // fields null.
        try {
            logoImage = Image.createImage("/Logo.png");
            optionImage = Image.createImage("/menu_option.png");
            bgImage = Image.createImage("/menu_bg.png");
            arrowImage = Image.createImage("/jiantou.png");
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // Called only from run as the menu hands over; paint has no case for states 12 and 13, so
        // the cleared images are not drawn afterwards.
        logoImage = null;
        optionImage = null;
        bgImage = null;
        arrowImage = null;
        panel = null;
        dialogImage = null;
    }

    /**
     * 绘制画布内容
     * @param g 图形对象
     */
    public final void paint(final Graphics g) {
        // The font is set on every paint so drawn text uses the same font DialogText measures
        // with.
        g.setFont(DialogText.font);
        switch (state) {
            case 1: // Logo显示状态
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
                // Centres the logo on a white screen.
                g.drawImage(logoImage, (RecordStoreHelper.screenWidth - logoImage.getWidth()) / 2, (RecordStoreHelper.screenHeight - logoImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                break;

            case 0: // 主菜单状态
                // 绘制背景
                g.drawImage(bgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                // 绘制右箭头
                MahjongCanvas.drawClipped(g, arrowImage, menuX + optionImage.getWidth() + 2, menuY + (rowHeight - arrowFrameHeight) / 2, arrowFrameWidth, arrowFrameHeight, rightPressed * arrowFrameWidth, 0);
                // 绘制左箭头（旋转180度）
                g.drawRegion(arrowImage, leftPressed * arrowFrameWidth, 0, arrowFrameWidth, arrowFrameHeight, Sprite.TRANS_ROT180, menuX - 2 - arrowFrameWidth, menuY + (rowHeight - arrowFrameHeight) / 2, Graphics.LEFT | Graphics.TOP);

                // 绘制菜单项
                if (selectedIndex == 4) {
                    // Strip rows are not in menu order: item 4 uses row 7 (y 147), item 5 row 4 (y
                    // 84), and the others use their own index, e.g. item 3 at y 63.
                    MahjongCanvas.drawClipped(g, optionImage, menuX, menuY, optionImage.getWidth(), rowHeight, 0, rowHeight * 7);
                } else if (selectedIndex == 5) {
                    MahjongCanvas.drawClipped(g, optionImage, menuX, menuY, optionImage.getWidth(), rowHeight, 0, rowHeight * 4);
                } else {
                    MahjongCanvas.drawClipped(g, optionImage, menuX, menuY, optionImage.getWidth(), rowHeight, 0, rowHeight * selectedIndex);
                }

                // 绘制菜单项1的开关标记
                if (selectedIndex == 1) {
                    if (ItemBar.soundOn) {
                        // The sound mark is a 31 by 22 cell at source y 190, drawn at the right
                        // end of the row; x 0 for on, x 31 for off.
                        MahjongCanvas.drawClipped(g, optionImage, menuX + optionImage.getWidth() - 31, menuY, 31, 22, 0, 190);
                    } else {
                        MahjongCanvas.drawClipped(g, optionImage, menuX + optionImage.getWidth() - 31, menuY, 31, 22, 31, 190);
                    }
                }
                
                // rightPressed and leftPressed select frame 1 of the arrow strip for exactly one
                // paint after a press. Clearing them here returns both arrows to frame 0 on the
                // next frame.
                rightPressed = 0;
                leftPressed = 0;
                break;

            case 4: // 游戏玩法界面
                // Content is drawn first, then covered by the title band, the title and the frame
                // image, in that order.
                if (rulesDialog != null) {
                    g.setColor(242, 169, 29);
                    g.fillRect(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
                    rulesDialog.setColor(0, 0, 0);
                    rulesDialog.drawTextWithTabs(g);

                    g.setColor(242, 169, 29);
                    // Repainting the background over the two title lines hides content that has
                    // scrolled up under the title.
                    g.fillRect(0, titleDialog.clipTop, RecordStoreHelper.screenWidth, titleDialog.lineHeight * 2);
                    titleDialog.setColor(0, 0, 0);
                    titleDialog.drawText(g);

                    if (dialogImage != null) {
                        g.drawImage(dialogImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    }
                }
                break;

            case 6: // 关于游戏界面
                // The about page has no covering band; its content starts a quarter of the way
                // down, below the title.
                if (contactDialog != null) {
                    g.setColor(242, 169, 29);
                    g.fillRect(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
                    contactDialog.setColor(0, 0, 0);
                    contactDialog.drawTextWithTabs(g);
                    titleDialog.setColor(0, 0, 0);
                    titleDialog.drawText(g);

                    if (dialogImage != null) {
                        g.drawImage(dialogImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    }
                }
                break;

            case 7: // 更多界面
                if (moreDialog != null) {
                    g.setColor(0);
                    g.fillRect(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
                    moreDialog.setColor(255, 255, 255);
                    moreDialog.drawText(g);
                }

                // 绘制软键文字
                g.setColor(255, 255, 255);
                // Labels for the left (visit) and right (back) soft keys are drawn even when
                // moreDialog is null.
                g.drawString("访问", 5, RecordStoreHelper.screenHeight - DialogText.font.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
                g.drawString("返回", RecordStoreHelper.screenWidth - DialogText.font.stringWidth("返回") - 5, RecordStoreHelper.screenHeight - DialogText.font.getHeight() - 5, Graphics.LEFT | Graphics.TOP);
                break;
            case 11:
               // The panel is null after resources are released.
               if (panel != null) {
                panel.paint(g);
               }

        }
        
    }

    /**
     * 线程运行方法
     */
    public final void run() {
        while (!stopped) {
            switch (state) {
                case 1: // Logo显示状态
                    try {
                        // Holds the logo state for 2500 ms, after which this pass's repaint draws
                        // the menu.
                        Thread.sleep(2500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    state = 0; // 切换到主菜单
                    break;

                case 12: // 结束菜单线程
                    // Setting stopped first ends the loop after this pass; the images and panel
                    // are released before the MIDlet takes over.
                    stopped = true;
                    releaseResources();
                    midlet.startNewGame();
                    break;
                case 13: // 结束菜单线程
                    stopped = true;
                    releaseResources();    
                    midlet.resumeGame();
                    break;
                case 11:
                    if (panel!=null) {
                     // The panel advances once per tick, about 30 times a second.
                     panel.update();
                    }
                 break;

            }
                repaint(); // 重绘画布
                try {
                    // 33 ms gives roughly 30 frames per second, not counting the time spent in
                    // each pass.
                    Thread.sleep(33); // 控制帧率
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
        }
    }
}
