package ACT_1;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one GameCanvas, shows it and runs its loop on a thread.
 */
public class Start extends MIDlet {
    static Start instance;
    static GameCanvas gameCanvas;

    protected void startApp() {
        if (gameCanvas == null) {
            instance = this;
            gameCanvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(gameCanvas);
            new Thread(gameCanvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
