package ACT_1;

/**
 * Per-stage resets on the stage-intro path, run right after the stage load has started.
 */
class StageSetup {
    /**
     * Rewinds the cursors that resetLevel leaves alone: the trigger record read every frame, the
     * two scripted-path positions and the crusher's retract target.
     */
    void prepare() {
        GameCanvas.triggerDataOffset = 0;
        GameCanvas.tilePos = 0;
        GameCanvas.scriptPos = 0;
        GameCanvas.specialObjectY = 0;
    }

    /**
     * Clears the charge-pad flash flags and restores the normal 70 ms frame, which a boss defeat
     * slows to 200 ms.
     */
    void apply() {
        Enemy.flashingA = false;
        Enemy.flashingB = false;
        GameCanvas.frameDelay = 70;
    }
}
