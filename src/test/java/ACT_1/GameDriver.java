package ACT_1;

import javax.microedition.lcdui.Image;

/**
 * Starts the game's MIDlet under MicroEmulator headless, once per test JVM, and parks its run loop
 * (a frame delay longer than any test), so a test plays the game frame by frame the way run()
 * does: input, update, paint.
 */
class GameDriver {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameCanvas canvas;
    static Image screen;

    static GameCanvas start() throws InterruptedException {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "ACT_1.Start" });
            GameCanvas.frameDelay = Integer.MAX_VALUE;
            Thread.sleep(300);
            for (int i = 0; i < 50 && !loopAsleep(); i++) {
                Thread.sleep(100);
            }
            canvas = Start.gameCanvas;
        }
        return canvas;
    }

    /**
     * Whether the game's run loop sleeps between frames.
     */
    static boolean loopAsleep() {
        java.util.Iterator<StackTraceElement[]> stacks = Thread.getAllStackTraces().values().iterator();
        while (stacks.hasNext()) {
            StackTraceElement[] stack = stacks.next();
            for (int i = 1; i < stack.length; i++) {
                if (stack[i].getMethodName().equals("run") && stack[i].getClassName().equals("ACT_1.GameCanvas")) {
                    return stack[i - 1].getMethodName().equals("sleep");
                }
            }
        }
        return false;
    }

    static Image frame() {
        canvas.updateInput();
        canvas.updateFrame();
        screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        return screen;
    }

    /**
     * One frame of play, reading through a dialog that opens on it.
     */
    static void playOn() {
        frame();
        while (GameCanvas.mode == GameCanvas.MODE_DIALOG) {
            tap(FIRE);
        }
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /**
     * Presses a key for one frame; the key stays held, as on a phone, until released.
     */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        frame();
    }

    static void tap(int keyCode) {
        press(keyCode);
        canvas.keyReleased(keyCode);
    }

    /**
     * Plays frames until the game reaches the state and mode, at most limit frames; returns the
     * frames played.
     */
    static int until(int gameState, int mode, int limit) {
        for (int i = 0; i < limit; i++) {
            if (GameCanvas.gameState == gameState && (mode == -1 || GameCanvas.mode == mode)) {
                return i;
            }
            frame();
        }
        throw new AssertionError("state " + gameState + "/" + mode + " not reached; at " + GameCanvas.gameState
                + "/" + GameCanvas.mode);
    }

    /**
     * From the start or anywhere else: the main menu.
     */
    static void toMenu() throws InterruptedException {
        start();
        if (GameCanvas.gameState >= GameCanvas.STATE_LOGO && GameCanvas.gameState <= GameCanvas.STATE_SPLASH) {
            until(GameCanvas.STATE_SOUND_PROMPT, -1, 60);
            tap(RIGHT_SOFT);
            until(GameCanvas.STATE_MENU, -1, 80);
        }
        GameCanvas.setState(GameCanvas.STATE_MENU, -1, -1, 0);
        frame();
    }

    /**
     * A new game from the menu's Story item, skipped, through the intro and loading into stage 1,
     * with the wipe and the walk-in finished.
     */
    static void toStage1() throws InterruptedException {
        toMenu();
        tap(FIRE);
        frame();
        tap(FIRE);
        until(GameCanvas.STATE_GAME, GameCanvas.MODE_PLAY, 400);
        while (GameCanvas.transitioning || GameCanvas.player.sliding) {
            frame();
        }
    }

    static int[] region(Image image, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        return rgb;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
