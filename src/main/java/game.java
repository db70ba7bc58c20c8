/*
 * MIDlet entry point: the first startApp builds a GameCanvas and starts its loop, and later
 * startApp calls only put the canvas back on the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class game extends MIDlet {

    public static Display display;

    private GameCanvas canvas;

    public static int startCount = 0; // startApp 调用计数

    public game() {

    }

    public void pauseApp() {
    }

    public void startApp() throws MIDletStateChangeException {

        // startCount reaches 1 after the first start and stays there, so every later startApp,
        // such as a resume after pauseApp, takes the else branch.
        if (startCount == 0) {
            GameCanvas c = new GameCanvas(this,  0,0); // 创建画面
            c.startLoop(); // 启动主循环

            startCount++;
        } else {
            this.showScreen();
        }


    }


    public void destroyApp(boolean b) throws MIDletStateChangeException {
    }

    public void createScreen() {

        this.display = Display.getDisplay(this);
        this.canvas = new GameCanvas(this.display, this);
    }

    /**
     * Shows this.canvas, which only createScreen assigns, so initialize must have run before the
     * first showScreen.
     */
    public void showScreen() throws MIDletStateChangeException {

        this.display.getDisplay(this).setCurrent(this.canvas);
    }

    public void initialize() {

        this.createScreen();
    }

    public void resume() throws MIDletStateChangeException {
        this.showScreen();
    }
}
