import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The start class: shows the menu, hands the opponents that its grid picked to a new game, and
 * brings the menu back when a game ends.
 */
public final class Midlet extends MIDlet {
    public static Midlet instance;
    private MenuCanvas menu;

    public Midlet() {
        instance = this;
    }

    protected void startApp() {
        if (menu == null) {
            // NpcGrid shuffles with MahjongBot.random, which this constructor sets.
            new ByteSequenceGenerator();
            // MenuCanvas.paint sets DialogText.font before any DialogText exists.
            DialogText.initFont();
            exitToMenu();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exitToMenu() {
        show(menu = new MenuCanvas(this));
    }

    /**
     * After a cleared stage: the grid draws the next three opponents.
     */
    public void showGame() {
        show(menu = new MenuCanvas(this, false));
    }

    public void startNewGame() {
        show(new MahjongCanvas(this, menu.npcIds));
    }

    public void resumeGame() {
        show(new MahjongCanvas(this));
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    private void show(Displayable screen) {
        Display.getDisplay(this).setCurrent(screen);
    }
}
