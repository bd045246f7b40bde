package ACT_1;

import static ACT_1.GameDriver.*;
import org.junit.Test;

public class ScratchTest {
    static void show(String tag) {
        Actor p = GameCanvas.player;
        StringBuilder e = new StringBuilder();
        for (Enemy en : GameCanvas.enemies) if (en.state != -1) e.append(" [k" + en.kind + " s" + en.state + " x" + en.posX + " y" + en.posY + " d" + en.depth + " h" + en.health + " b" + en.behavior + "]");
        System.out.println(tag + " gs=" + GameCanvas.gameState + " mode=" + GameCanvas.mode + " p(s" + p.state + " x" + p.posX + " y" + p.posY + " d" + p.depth + " h" + p.health + " e" + p.energy + " f" + p.frameNum + ") cam=" + GameCanvas.cameraX + "/" + GameCanvas.cameraMinX + "-" + GameCanvas.cameraMaxX + " ec=" + GameCanvas.enemyCount + " arrow=" + GameCanvas.showGoArrow + e);
    }
    @Test
    public void explore() throws Exception {
        toStage1();
        show("start");
        frames(20); show("walkin");
        canvas.keyPressed(54);
        for (int i = 0; i < 60; i++) { frame(); if (GameCanvas.mode != GameCanvas.MODE_PLAY) { show("mode"); while (GameCanvas.mode == GameCanvas.MODE_DIALOG) { tap(FIRE); } canvas.keyPressed(54);} if (i % 5 == 0) show("r" + i); }
        canvas.keyReleased(54);
        for (int i = 0; i < 60; i++) { tap(53); frame(); if (i % 5 == 0) show("a" + i); }
    }
}
