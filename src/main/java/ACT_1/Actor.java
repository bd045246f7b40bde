/*
 * Runs a player-controlled fighter on top of Sprite. It turns input action codes into state
 * changes and movement, and steps the current state's animation once per update, with attack,
 * knockdown, charge and death logic driven by per-frame flags from Assets. It also paints the
 * actor and its HUD. steer and moveAlongPath instead replay state and direction bytes from
 * Assets.tiles and Assets.script, advancing GameCanvas.tilePos or scriptPos each time an animation
 * ends. update runs updateStates, which does the per-state work and ends by incrementing frameNum,
 * then ticks the blink, pause, combo, tap and charge timers. Static fields (charged, pausing,
 * chargeLimit, frameIndex) are shared by all instances, and paintHealthBar sets lowHealth, which
 * handleEvent and getTypes read.
 */
package ACT_1;

import javax.microedition.lcdui.Graphics;

public class Actor extends Sprite {
    
    /**
     * Only read by maxRank, where each level adds 40 to a base of 45.
     */
    byte level;
    /**
     * Kinds 0 and 1 let attacks and path state 9 enter shooting state 2 and pick the shot type;
     * getTypes also uses it to index Assets.sprites, at weaponKind and weaponKind + 3.
     */
    byte weaponKind;
    byte armor;
    int lives;
    /**
     * Decremented in state 2 on each flagged frame; update leaves weapon mode once it is 0.
     */
    byte ammo;
    /**
     * comboTimer is the window, in updates, for the next hit of the chain; combo is the step
     * reached (0 to 3). Both are set at the end of states 9 to 11 and read by handleEvent action
     * 5.
     */
    byte comboTimer;
    byte combo;
    
    /**
     * Kept at or below getMaxEnergy() (90) by addScore and the combo hits. Special attack 14
     * spends 20 of it, and low-health special 13 empties it.
     */
    int energy;
    int rank;
    /**
     * Counted down by tickBlink, which ends blinking when it reaches 0. A charge can start only
     * while it is 0.
     */
    int blinkTimer;
    byte mode;
    long totalScore;
    
    boolean weaponActive;
    boolean blinking;
    /**
     * Static, so one charge state is shared by every Actor; it changes attack frames, hit flag
     * rows and the special and release spawns.
     */
    static boolean charged;
    /**
     * Starts at 80 and drops by 5 on each update spent in state 4 or 5 while charged. From 80 that
     * takes 16 updates to reach 0; the 17th clears the charge and sets the limit to 100.
     */
    static int chargeLimit = 80;
    
    /**
     * Counts how many times moveAlongPath has held a zero-state script entry before consuming it.
     */
    int hitCount;
    /**
     * Path direction code from the script: 0 and 1 move along x, 2 and 3 move up, 4 and 5 move
     * down; facingOf turns it into facing.
     */
    byte direction;
    /**
     * 0 means no tap pending; otherwise it counts updates since the last horizontal press for the
     * double-tap dash.
     */
    byte tapTimer = 0;
    
    /**
     * While true, update calls tickWait each tick; shared by all instances.
     */
    static boolean pausing;
    static final int MAX_WAIT = 200;
    static int waitCounter;
    
    // last action taken
    int lastAction;
    /**
     * Counts consecutive handleEvent calls with the same action and returns to 0 when the action
     * changes.
     */
    byte repeatCount = 0;

    /**
     * Only touched while idle: ending idle or reaching full energy sets its state to -1. countIdle
     * enters idle only when target is non-null, so those uses have a target.
     */
    Effects target;
    int idleTicks;
    byte[] inventory = null;
    static final byte[] weaponOffsets = new byte[] { 20, -34, 26, -33, 31, -36 };
    /**
     * slideTicks counts handleEvent calls during a slide (it ends at 20), and slideDelta is added
     * to posX on each of them.
     */
    int slideTicks = 0;
    int slideDelta = 0;

    /**
     * Latest action passed to handleEvent; updateStates reads it so state 13 can steer during the
     * attack.
     */
    int action;
    /**
     * Ramps toward 5 while charged and toward 0 otherwise (see update). handleEvent releases a
     * charge only when it is 5 and starts one only when it is 0.
     */
    int chargeTicks = 0;
    /**
     * Required for action 7 to start charging; state 8 clears it on its last frame.
     */
    boolean onChargePad;
    boolean idle = false;
    
    /**
     * Shared countdown for all three power-ups; updateStates only decrements it or resets it to 0.
     */
    int promoteTicks = 0;
    /**
     * Set only by paintHealthBar: true at one third of max health (100) or below. It picks between
     * specials 14 and 13 and the frames for state 13.
     */
    boolean lowHealth;
    int blinkCount = 0;
    /**
     * Static and written in two places: the death state counts it up to 15, and paintEnergyBar
     * cycles it through 0 to 3.
     */
    static int frameIndex = 0;

    Actor() {
    }

    // ================================================================
    // PATH MOVEMENT
    // ================================================================

    final void steer(int dir) {
        // Steps the actor along the tile path for the current stage, moving 6 px on x or 2 px on y
        // per call while walking. The dir argument is not read.
        int dx = 0;
        int dy = 0;

        // The stage's tile array holds states in its first half and directions in its second. With
        // length 8, pathLength is 4, so tilePos 2 reads state bytes[2] and direction bytes[6].
        int pathLength = Assets.tiles[GameCanvas.stage + 1].length >> 1;
        switch (state) {
        case 1:
            switch (direction) {
            case 0:
                dx = -6;
                break;
            case 1:
                dx = 6;
                break;
            case 2:
            case 3:
                dy = -2;
                break;
            case 4:
            case 5:
                dy = 2;
                break;
            }

            // No break after this move: a walking step falls into case 0 so it also checks for the
            // end of the animation.
            if (GameCanvas.isInsideBounds(posX + dx, posY + dy))
                move(dx, 0, dy);
        case 0:
            // Only when the animation reaches its last frame is the next entry loaded. Past
            // pathLength, byteAt gives state -1.
            if (frameNum == lastFrame(animSet, state)) {
                state = byteAt(Assets.tiles[GameCanvas.stage + 1], GameCanvas.tilePos, pathLength);
                direction = Assets.tiles[GameCanvas.stage + 1][pathLength + GameCanvas.tilePos];
                facing = facingOf(direction);
                GameCanvas.tilePos++;

                frameNum = 0;

                switch (state) {
                // With weapon mode on and kind 0 or 1, a scripted state 9 is turned into the
                // shooting state 2.
                case 9:
                    if (weaponActive) {
                        switch (weaponKind) {
                        case 0:
                        case 1:
                            setAction(2);
                            break;
                        }
                    }
                    break;
                }
            }
            break;
        }
    }

    /**
     * Even direction codes 0, 2 and 4 give facing 0, odd codes 1, 3 and 5 give facing 1, and any
     * other code gives -1.
     */
    final byte facingOf(byte b) {
        switch (b) {
        case 0:
        case 2:
        case 4:
            return 0;
        case 1:
        case 3:
        case 5:
            return 1;
        }
        return -1;
    }

    /**
     * Only the first pathLength bytes of the array are read as states; later indices give -1.
     */
    final int byteAt(byte[] bytes, int index, int pathLength) {
        if (index < pathLength)
            return bytes[index];
        return -1;
    }

    /**
     * Like steer, but moves 4 px on x per walking step and reads Assets.script. Walking also falls
     * through into case 0.
     */
    final void moveAlongPath() {
        int dx = 0;
        int dy = 0;
        // The script is read in thirds: states from index 0 and directions from pathLength on. For
        // length 12, pathLength is 4, and entry 1 reads states[1] and direction script[5].
        int pathLength = Assets.script.length / 3;
        switch (state) {
        case 1:
            switch (direction) {
            case 0:
                dx = -4;
                break;
            case 1:
                dx = 4;
                break;
            case 2:
            case 3:
                dy = -2;
                break;
            case 4:
            case 5:
                dy = 2;
                break;
            }
           move(dx, 0, dy);
        case 0:
            // The end test here is frameNum equal to the frame count, one past the last index, not
            // lastFrame as in steer.
            if (frameNum == Assets.frames[animSet][state].length) {
                // A state-0 entry is a pause. Starting from hitCount 0, ten end checks replay
                // state 0 (hitCount 0 to 9), and the eleventh consumes the entry. hitCount is then
                // set to -1 and incremented back to 0 for the next pause.
                if (byteAt(Assets.script, GameCanvas.scriptPos, pathLength) == 0) {
                    if (hitCount == 10) {
                        state = byteAt(Assets.script, GameCanvas.scriptPos, pathLength);
                        direction = Assets.script[pathLength + GameCanvas.scriptPos];
                        facing = facingOf(direction);
                        GameCanvas.scriptPos++;
                        frameNum = 0;
                        hitCount = -1;
                    } else
                        setAction(0);
                    hitCount++;
                } else {
                    state = byteAt(Assets.script, GameCanvas.scriptPos, pathLength);
                    direction = Assets.script[pathLength + GameCanvas.scriptPos];
                    facing = facingOf(direction);
                    GameCanvas.scriptPos++;
                    frameNum = 0;
                }
            }
            break;
        }
    }

    // ================================================================
    // EVENT PROCESSING
    // ================================================================
    
    final void handleEvent(int action) {
        // Applies one input action to the current state: charge start or release first, then
        // state-specific transitions, then movement. Codes 2, 8, 4 and 6 move toward lower y,
        // higher y, lower x and higher x, 5 attacks, 3 is the special and 7 is the charge button.
        this.action = action;
        // Computed before lastAction is overwritten at the end, so it compares against the
        // previous call.
        boolean same = this.isSameAction(action);

        // Release needs chargeTicks at exactly 5; while charged, update alternates it between 5
        // and 6, so only about every other call qualifies.
        if (charged && action == 7 && this.chargeTicks == 5) 
        {
            // Release charged bomb
            charged = false;
            // Only the pass with i equal to 4 gets past the checks, so at most one type-39 object
            // is spawned at the actor's position, and only if stageObjects has more than 4 slots.
            for (int i = 0; i < GameCanvas.stageObjects.length; i++) {
                int slot = GameCanvas.findFreeIndex(GameCanvas.stageObjects);
                if (i != 4) {
                    continue;
                }
                if (slot == -1 || GameCanvas.stageObjects[slot].state != -1) {
                    continue;
                }
                GameCanvas.stageObjects[slot].init(slot, posX, depth, posY, 39, 0);
                GameCanvas.stageObjects[slot].facing = facing;
                GameCanvas.stageObjects[slot].setAction(4);
            }
        } else if (this.onChargePad && action == 7 && this.chargeTicks == 0 && this.blinkTimer == 0) 
        {
            // State 8 runs the charge animation; updateStates sets charged on its last frame.
            this.setAction(8);
        }

        int dx = 0;
        int dy = 0;
        switch (state) 
        {
        // From idle, presses start walking or attacking, and the movement switch below still moves
        // the actor on the same call.
        case 0:
            switch (action) {
            case 2:
              this.setAction(1);
                break;
            case 3:
                // A charged special first spawns a type-39 object in the first free slot, then
                // uses the charge up.
                if (charged) {
                    charged = false;
                    int slot = GameCanvas.findFreeIndex(GameCanvas.stageObjects);
                    
                    if (slot != -1) {
                        GameCanvas.stageObjects[slot].init(slot, posX, depth, posY, 39, 0);
                        GameCanvas.stageObjects[slot].facing = facing;
                        GameCanvas.stageObjects[slot].setAction(4);
                    }
                }
                // The normal special costs 20 energy, or 15 health if energy is below 20. For
                // example, health 40 and energy 10 leave health 25 and enter state 14.
                if (!lowHealth && health > 30) 
                {

                    if (energy >= 20) {
                        energy -= 20;
                    } else {
                        health -= 15;
                    }
                    setAction(14);
                } 
                else if (lowHealth && (health > 20 || energy == getMaxEnergy())) 
                {
                    // The low-health special needs health above 20 or full energy, and always
                    // empties energy.
                    energy = 0;
                    setAction(13);
                }
                break;
            case 4:
                if (facing == 1) {
                    facing = 0;
                    tapTimer = 0;
                }
                this.setAction(1);
                // A press sets tapTimer to 1, and update() counts it up and clears it at 6. A
                // second press in the same direction within that window gives state 24. A press
                // the other way resets tapTimer first, so it never counts. After a double tap,
                // tapTimer goes straight back to 1.
                if (tapTimer <= 7 && tapTimer != 0) {
                    setAction(24);
                    tapTimer = 0;
                }
                if (tapTimer == 0) {
                    tapTimer = 1;
                }
                break;
            case 5:
                // Combo chain: states 9 and 10 set combo and comboTimer on their last frame.
                // update() counts comboTimer down and resets combo to 0 when it reaches zero, so
                // each next hit must come inside that window.
                if (!weaponActive || charged) 
                {

                    switch (combo) {
                    case 0:
                        if (comboTimer == 0) {
                            setAction(9);
                        }
                        break;
                    case 1:
                        if (comboTimer != 0) {
                            this.setAction(10);
                        }
                        break;
                    case 2:
                        if (comboTimer != 0) {
                            this.setAction(11);
                        }
                        break;
                    case 3:
                        if (comboTimer != 0) {
                            this.setAction(12);
                        }
                        break;
                    }
                } 
                else 
                {

                    // With a weapon and no charge, kinds 0 and 1 start shooting only when the last
                    // action differed, so holding the button does not restart state 2 on every
                    // call.
                    switch (weaponKind) {
                    case 0:
                    case 1:
                        if (!same) {
                            setAction(2);
                        }
                        break;
                    }
                }
                break;
            case 6:
                if (facing == 0) {
                    facing = 1;
                    tapTimer = 0;
                }
                this.setAction(1);
                if (tapTimer <= 7 && tapTimer != 0) {
                    setAction(24);
                    tapTimer = 0;
                }
                if (tapTimer == 0) {
                    tapTimer = 1;
                }
                break;
            case 8:
                setAction(1);
                break;
            }

            // y is kept inside a band from stageStartY[stage + 20] with height stageStartY[stage].
            // With 130 and 80 the band is 130 to 210, so a step down from posY 208 is cut to 2.
            switch (action) 
            {
                case 8:
                    dy += 3 + boost;
                    if (posY + dy > Assets.stageStartY[GameCanvas.stage + 20] + Assets.stageStartY[GameCanvas.stage])  // limit down
                    {
                        dy = Assets.stageStartY[GameCanvas.stage + 20] + Assets.stageStartY[GameCanvas.stage] - posY;
                    }
                    break;
                case 2:
                    dy -= 3 + boost;
                    if (posY + dy < Assets.stageStartY[GameCanvas.stage + 20])  // limit up
                    {
                        dy = Assets.stageStartY[GameCanvas.stage + 20] - posY;
                    }
                    break;
                case 6:
                    facing = 1;
                    dx += 5 + boost;
                    break;
                case 4:
                    facing = 0;
                    dx -= 5 + boost;
                    break;
            }
            // x and y are checked together, so a blocked x move also drops the y move of the same
            // call.
            if (GameCanvas.isInsideBounds(posX + dx, posY + dy)) {
                this.move(dx, 0, dy);
            }
            break;
        case 1:
            // Walking moves as in idle. A slide overrides input until slideTicks reaches 20.
            if (!sliding) {
                switch (action) {
                case 8:
                    dy += 3 + boost;
                    if (posY + dy > Assets.stageStartY[GameCanvas.stage + 20] + Assets.stageStartY[GameCanvas.stage])  // limit down
                    {
                        dy = Assets.stageStartY[GameCanvas.stage + 20] + Assets.stageStartY[GameCanvas.stage] - posY;
                    }
                    break;
                case 2:
                    dy -= 3 + boost;
                    if (posY + dy < Assets.stageStartY[GameCanvas.stage + 20])  // limit up
                    {
                        dy = Assets.stageStartY[GameCanvas.stage + 20] - posY;
                    }
                    break;
                case 6:
                    facing = 1;
                    dx += 5 + boost;
                    break;
                case 4:
                    facing = 0;
                    dx -= 5 + boost;
                    break;
                }
                if (GameCanvas.isInsideBounds(posX + dx, posY + dy)) {
                    this.move(dx, 0, dy);
                }
                // Action -1 ends walking and returns to idle.
                if (action == -1) {
                    this.setAction(0);
                }
            } else {
                if (state != 1)
                {
                    setAction(1);
                }
                // The slide step is added straight to posX without the isInsideBounds check used
                // by normal moves.
                posX += slideDelta;
                slideTicks++;
                if (slideTicks >= 20) {
                    sliding = false;
                    slideTicks = 0;
                }
            }
            break;
        // Moves 6 px on y and 10 px on x per call, and clamps y to the range 0 to
        // stageStartY[stage] instead of the walking band.
        case 16:
            switch (action) {
            case 8:
                dy += 6 + boost;
                // With stageStartY[stage] at 80 and posY 78, the step is cut to 2.
                if (posY + dy > Assets.stageStartY[GameCanvas.stage]) {
                    dy = Assets.stageStartY[GameCanvas.stage] - posY;
                }
                break;
            case 2:
                dy -= 6 + boost;
                if (posY + dy < 0) {
                    dy = -posY;
                }
                break;
            case 6:
                facing = 1;
                dx += 10 + boost;
                break;
            case 4:
                facing = 0;
                dx -= 10 + boost;
                break;
            }
            if (GameCanvas.isInsideBounds(posX + dx, posY + dy)) {
                this.move(dx, 0, dy);
            }
            break;
        case 24:
            int dashStep = 0;

            
            // Dash moves 9 px per call in the facing direction. Up, down or the opposite direction
            // calls setAction(0), and action 5 calls setAction(25).
            switch (facing) {
                case 0:
                    dashStep = -9;
                    switch (action) {
                    case 2:
                    case 6:
                    case 8:
                        setAction(0);
                        break;
                    }
                    break;
                case 1:
                    dashStep = 9;
                    switch (action) {
                    case 2:
                    case 4:
                    case 8:
                        setAction(0);
                        break;
                    }
                    break;
            }

            if (action == 5) {
                setAction(25); 
            }

            if (GameCanvas.isInsideBounds(posX + dashStep, posY)) {
                move(dashStep, 0, 0);
            }
            break;
        case 25:
            dashStep = 0;

            
            // The dash attack keeps moving 10 px per call in the facing direction and ignores
            // input; the end check in updateStates returns it to idle.
            switch (facing) {
            case 0:
                dashStep = -10;
                break;
            case 1:
                dashStep = 10;
                break;
            }

            if (GameCanvas.isInsideBounds(posX + dashStep, posY)) {
                this.move(dashStep, 0, 0);
            }
            break;
        }
        // Only counts exact repeats; any change, including to -1, resets repeatCount.
        if (lastAction == action) {
            repeatCount++;
        } else {
            repeatCount = 0;
        }
        lastAction = action;
        // Any real input ends idle recovery; -1 does not.
        if (action != -1) {
            resetIdle();
        }
        if (state != 0 || action != -1 || pausing || energy >= getMaxEnergy()) {
            return;
        }
    }

    void resetIdle()
    {
        // Clearing idle also ends the target effect by setting its state to -1.
        idleTicks = 0;
        if (idle) {
            idle = false;
            target.state = -1;
        }
    }

    void countIdle() {
        // Idle starts on the 20th call without input, and only when a target exists.
        idleTicks++;
        if (idleTicks >= 20 && !idle && target != null) {
            idle = true;
        }
    }

    boolean isSameAction(int action) {
        // -1 never counts as a repeat, so releasing and pressing again is always seen as new.
        return lastAction == action && action != -1;
    }
    
    void startSlide(int slideDelta, int ignored) {
        // A slide adds slideDelta to posX on each of the next 20 handleEvent calls made in state
        // 1.
        this.slideDelta = slideDelta;
        sliding = true;
        slideTicks = 0;
        setAction(1);
    }

    /**
     * Energy is capped at getMaxEnergy(). Score and rank are not capped.
     */
    void addScore(int rankGain, int energyGain, int score) {
        rank += rankGain;
        totalScore += score;
        energy += energyGain;
        // Example: energy 85 plus a gain of 10 gives 95, which is cut to 90.
        if (energy > getMaxEnergy()) {
            energy = getMaxEnergy();
        }
    }

    final boolean isInDanger() {
        // Returns true when reserves are enough by any of four tests. Energy 20 with health 25
        // passes the third, while energy 20 with health 15 fails all four.
        if (energy >= 40) {
            return true;
        }
        if (energy > 30 && health > 15) {
            return true;
        }
        if (energy > 15 && health > 20) {
            return true;
        }
        if (health > 35) {
            return true;
        }
        return false;
    }

    final void tickBlink() {
        // Counts blinkTimer down by one per call. When it reaches 0 it ends blinking, drops the
        // shared charge and makes the actor visible.
        if (!blinking || blinkTimer == 0) { return; }
        blinkTimer--;
        if (blinkTimer == 0) {
            blinking = false;
            charged = false;
            visible = true;
        }
    }
    
    final void tickWait() {
        // For the first 200 calls blinking is re-armed at 200; on the 201st the pause ends. update
        // calls tickBlink first, so during a pause blinkTimer goes 200 to 199 and back and never
        // reaches 0 there.
        waitCounter++;
        if (waitCounter > MAX_WAIT) {
            waitCounter = 0;
            pausing = false;
            blinking = false;
            blinkTimer = 0;
            visible = true;
        } else {
            blinking = true;
            blinkTimer = MAX_WAIT;
        }
    }

    /**
     * Exceptions from the state logic are printed and swallowed, so the tapTimer and charge
     * counters below still advance.
     */
    final void update() {
        
        try {
            // State work runs first, so timers and combo reset act on the state it leaves.
            updateStates();
            if (blinking) {
                tickBlink();
            }
            if (pausing) {
                tickWait();
            }

            if (comboTimer != 0) {
                comboTimer--;
            } else {
                combo = 0;
            }

            // ammo drops once per flagged shooting frame. When it reaches 0, the weapon mode
            // ends.
            if (weaponActive && ammo == 0) {
                weaponActive = false;
                setAction(0);
            }
        } catch (Exception e) {
            System.out.println("actor updtate: " + e + " status: " + state + " nextFrame: " + frameNum);
        }
        if (tapTimer != 0) {
            tapTimer++;
            if (tapTimer >= 6) {
                tapTimer = 0;
            }
        }
        // While charged, the post-increment makes chargeTicks climb 0 to 6 and then alternate 5,
        // 6. When not charged it falls to -1 and then alternates 0, -1. handleEvent tests for
        // exactly 5 and 0.
        if (charged) {
            if (chargeTicks++ > 5) {
                chargeTicks = 5;
            }
        } else {
            if (chargeTicks-- < 0) {
                chargeTicks = 0;
            }
        }
        // objIndex is the stage object spawned by the state 5 release; it is cleared when
        // chargeLimit runs out.
        if ((state == 4 || state == 5) && charged) {
            if (chargeLimit <= 0)
            {
                charged = false;
                GameCanvas.stageObjects[objIndex].state = -1;
                chargeLimit = 100;
            } else {
                chargeLimit -= 5;
            }
        }
    }

    void updateStates() {
        if (GameCanvas.speedUp) {
            // promoteTicks only goes down, and Java's % gives 0 at 0, -7, -14 and so on. So the
            // shared promoteWidth advances once every 7 calls, and an effect ends when promoteWidth
            // was already 46 or more. All three effects share promoteTicks and promoteWidth.
            if (promoteTicks % 7 == 0) {
                if (GameCanvas.promoteWidth++ >= 46) {
                    GameCanvas.speedUp = false;
                    promoteTicks = 0;
                }
            }
            // boost adds 2 px to every movement step in handleEvent and to state 13 steering.
            boost = 2;
            promoteTicks--;
        } else {
            boost = 0;
        }
        if (GameCanvas.attackUp) {
            if (promoteTicks % 7 == 0) {
                if (GameCanvas.promoteWidth++ >= 46) {
                    GameCanvas.attackUp = false;
                    promoteTicks = 0;
                }
            }
            maxSpeed = 50;
            promoteTicks--;
        } else {
            maxSpeed = 8;
        }
        if (GameCanvas.defenseUp) {
            if (promoteTicks % 7 == 0) {
                if (GameCanvas.promoteWidth++ >= 46) {
                    GameCanvas.defenseUp = false;
                    promoteTicks = 0;
                }
            }
            pickupRange = 20;
            promoteTicks--;
        } else {
            pickupRange = 4;
        }

        // idle recovery
        if (idle && !(idleTicks % 3 != 0)) {
            if (energy < getMaxEnergy()) {
                energy += 2;
            } else {
                target.state = -1;
            }
        }
        // Spawn x for shots; it stays 0 unless a shot is created.
        int newPosX = 0;
        moveDx = 0;
        // One past the last frame, most states return to idle and clear Sprite.hit, while walking
        // (1) and dash (24) loop from frame 0. States 6 and 7 are left out and hold their own
        // frame.
        if (frameNum == lastFrame(animSet, state) + 1 && state != 7 && state != 6) 
        {
          try 
          {
              if (state != 1 && state != 24) 
              {
                  setAction(0);
                  Sprite.hit = false;
              }
              frameNum = 0;
          } catch (Exception e) {
              System.out.println("ex222222222222222222222222 = " + e);
          }
        } 
        else 
        {
              // Runs the per-frame work of the current state; any exception is printed and
              // frameNum still advances.
              try {
                switch (state) {
                case 0:
                    // Idle clears hurtTimer, so the hurt count starts fresh for the next hit.
                    hurtTimer = 0;
                    break;
                case 2: //shooting
                    try {
                          if (frameNum == 0) {
                              Sprite.hit = GameCanvas.collideWithProps(hitBox(Assets.hitBoxes[animSet][0]));
                          }
                          // Shots spawn only on frames flagged in row 8, and only if the frame-0
                          // hit test found nothing. ammo still drops when no shot slot is free.
                          if (Assets.flags[animSet][8][frameNum] == 1 && !Sprite.hit) {
                             int slot = GameCanvas.findFreeIndex(GameCanvas.playerShots);
                             if (slot != -1) 
                             {
                                // Shots start 15 px ahead in the facing direction, 30 above depth
                                // and 8 below posY.
                                int numOfEffect = -1;
                                if (this.facing == 0) {
                                     newPosX = posX - 15;
                                }
                                 else {
                                     newPosX = posX + 15;
                                 }
                                // Kind 0 gives effect 6 (shot type 36) and kind 1 gives effect 7
                                // (type 35). Only those two have a spawn case.
                                switch (weaponKind) {
                                    case 0:
                                         numOfEffect = 6;
                                         break;
                                    case 1:
                                         numOfEffect = 7;
                                         break;
                                    case 2:
                                         numOfEffect = 12;
                                     }
                                    switch (numOfEffect) 
                                    {
                                        case 6:
                                            GameCanvas.playerShots[slot].init(slot, newPosX, depth - 30, posY + 8, 36, 0);
                                            // A second init overload gets 15, 30, the facing and
                                            // the animSet.
                                            GameCanvas.playerShots[slot].init(15, 30, this.facing, animSet);
                                            break;

                                        case 7:
                                            GameCanvas.playerShots[slot].init(slot, newPosX, depth - 30, posY + 8, 35, 0);
                                            GameCanvas.playerShots[slot].init(15, 30, this.facing, animSet);
                                            break;
                                    }
                             }
                             // Sits inside the flag test but outside the slot test, so ammo drops
                             // even when no shot slot is free.
                             ammo--;
                          }
                    } 
                   catch (Exception e) 
                   {
                        System.out.println("33333333333333333333333333333333333333");
                   }
                   break;
                case 3:
                if (frameNum == 0) {
                    Sprite.hit = GameCanvas.collideWithProps(null);
                }
                        Sprite.hit = false;
                        break;
                case 4 :
                           // Hurt state: knockback by moveDx while hurtTimer is below 15 and
                           // health is above 0, then the fall state 5 with health clamped at 0.
                           if (state != 8) 
                           {
                               moveDelta(2);

                                if (GameCanvas.isInsideBounds(posX + moveDx, posY)) 
                                {
                                     move(moveDx, 0, 0);
                                }
                                  if (hurtTimer < 15 && health > 0) 
                                  {
                                    break;
                                  }
                                  hurtTimer = 0;
                                  if (health < 0) {
                                     health = 0;
                                  }
                                  setAction(5);
                                   recoil = 0;
                         }
                             break;
                case 5:
                        try 
                        {
                            // A fall while charged drops the charge and spawns one type-39 object,
                            // using the same i equal to 4 rule as handleEvent.
                            if (charged) {
                                charged = false;
                                objIndex = GameCanvas.findFreeIndex(GameCanvas.stageObjects);
                            // posY is clamped to 135 to 210 before the spawn, whether or not a
                            // slot is found.
                            if (posY < 135) {
                                posY = 135;
                            }
                            if (posY > 210) {
                                posY = 210;
                            }
                            for (int i = 0; i < GameCanvas.stageObjects.length; i++) {
                                objIndex = GameCanvas.findFreeIndex(GameCanvas.stageObjects);
                                if (i != 4) {
                                    continue;
                                }
                                if (objIndex == -1
                                        || GameCanvas.stageObjects[objIndex].state != -1) {
                                    continue;
                                }
                                GameCanvas.stageObjects[objIndex].init(objIndex, posX, depth, posY, 39, 0);
                                GameCanvas.stageObjects[objIndex].facing = facing;
                                GameCanvas.stageObjects[objIndex].setAction(4);
                                break;
                            }
                        }
                            // depth follows the per-frame offsets in Assets.steps[0] while
                            // moveDelta(0) sets the x step.
                            depth += Assets.steps[0][frameNum];
                            moveDelta(0);
                            if (GameCanvas.isInsideBounds(posX + moveDx, posY)) 
                            {
                                move(moveDx, 0, 0);
                            }
                        // After the fall step, x is kept between 0 and mapWidth minus the frame
                        // width.
                        if (posX < 0) 
                        {
                            posX = 0;
                        } else if (posX + Assets.widths[animSet][0] > GameCanvas.mapWidth) 
                        {
                            posX = GameCanvas.mapWidth - Assets.widths[animSet][0];
                        }
                         // On the last fall frame a living actor blinks for 5 ticks and returns to
                         // idle; at 0 health it enters death state 6.
                         if (frameNum == lastFrame(animSet, state)) {
                            if (health > 0) {
                                blinking = true;
                                blinkTimer = 5;
                                frameNum = 0;
                                setAction(0);
                            } 
                            else 
                            {
                                setAction(6);
                            }
                            // Set to -1 so the frameNum++ at the end of updateStates brings it to
                            // 0.
                            frameNum = -1;
                        }
                    } catch (Exception e) {
                        System.out.println("Actor_LOST_CONTROL--------------> = " + e);

                        }
                        break;
                case 6:
                // The death state holds frame 0 and counts the shared frameIndex; once it reaches
                // 15, state becomes -1.
                if (frameIndex >= 15) {
                    frameIndex = -1;
                    state = -1;
                }
                frameNum = -1;
                frameIndex++;
                break;
                case 7:
                // depth rises by 20 per update until it reaches 0, then idle. From -50: -30, -10,
                // then 10, which is clamped to 0.
                if (depth != 0) {
                    depth += 20;
                }
                if (depth >= 0) {
                    depth = 0;
                    setAction(0);
                }
                frameNum = -1;
                break;
                case 8: // charging
                // Blinking is re-armed at 300 on every update. depth drops 5 per update until the
                // last frame, then charged is set and onChargePad cleared.
                blinking = true;
                blinkTimer = 300;
                if (frameNum < Assets.frames[0][8].length - 1) {
                    depth -= 5;
                } else {
                    onChargePad = false;
                    charged = true;
                }
                break;
                case 9:
                    // First combo hit: the prop test runs on frame 0 unless paused, and damage
                    // uses flag row 0, or row 6 when charged.
                    if (frameNum == 0) {
                    if (GameCanvas.mode != GameCanvas.MODE_PAUSE) 
                    {
                        Sprite.hit = GameCanvas.collideWithProps(hitBox(Assets.hitBoxes[animSet][0]));
                     }
                    }
                    if (!charged) 
                    {
                         if (Assets.flags[animSet][0][frameNum] == 1) {
                          Sprite.hit = GameCanvas.hitEnemies(hitBox(Assets.hitBoxes[animSet][0]), attackDamage(0), false);
                        }
                    } else if (Assets.flags[animSet][6][frameNum] == 1)// charged
                    {
                        Sprite.hit = GameCanvas.hitEnemies(hitBox(Assets.hitBoxes[animSet][0]), attackDamage(0), false);
                    }
                    // Only a hit that is still recorded on the last frame opens the 7-update
                    // window for state 10.
                    if (frameNum == lastFrame(animSet, state) && Sprite.hit) 
                    {
                        combo = 1;
                        comboTimer = 7;
                    }
                    break;
                case 10:
                        // Uncharged, the second hit steps 1 px forward per frame, but only while
                        // more than 20 px inside the camera limits.
                        if (!charged) 
                        {
                            if (posX > GameCanvas.cameraMinX + 20 && posX < GameCanvas.cameraMaxX - 20)
                            {
                                if (this.facing == 0) {
                                    posX--;
                                } else {
                                    posX++;
                                }
                            }
                        }
                        // Each flagged hit frame adds 1 energy below the cap, whether or not an
                        // enemy is struck.
                        if (Assets.flags[animSet][1][frameNum] == 1) 
                        {
                            GameCanvas.hitEnemies(hitBox(Assets.hitBoxes[animSet][1]), attackDamage(1), false);
                            if (energy < getMaxEnergy()) {
                                energy++;
                            }
                        }

                        if (frameNum == lastFrame(animSet, state)) {
                            combo = 2;
                            comboTimer = 5;
                        }

                    break;
                case 11: 
                // The third hit steps 2 px per frame under the same camera margin, and its last
                // frame resets the chain.
                if (!charged) {
                    if (posX > GameCanvas.cameraMinX + 20 && posX < GameCanvas.cameraMaxX - 20) 
                    {
                        if (facing == 0) 
                        {
                            this.posX -= 2;
                        } else 
                        {
                            posX += 2;
                        }
                    }
                }
                if (Assets.flags[animSet][2][frameNum] == 1) 
                {
                    GameCanvas.hitEnemies(hitBox(Assets.hitBoxes[animSet][2]), attackDamage(2), false);
                    if (energy < getMaxEnergy()) {
                        energy++;
                    }
                }
                if (frameNum == lastFrame(animSet, state)) 
                {
                    combo = 0;
                    comboTimer = 0;
                }

               break;
                case 12:
                // Uses flag row 3, hit box 2 and damage level 3; the enemy test is skipped while
                // paused.
                if (Assets.flags[animSet][3][frameNum] == 1) {
                    if (GameCanvas.mode != GameCanvas.MODE_PAUSE) 
                     {
                         GameCanvas.hitEnemies(hitBox(Assets.hitBoxes[animSet][2]), attackDamage(3), false);
                     }
                }
                if (frameNum == lastFrame(animSet, state)) {
                    combo = 0;
                    comboTimer = 0;
                }
                break;
                case 13:
                    // During the low-health special the last action keeps steering. The band limit
                    // is checked before moving, so a step can pass it and be snapped back only on
                    // the next call (top 130, posY 131, up gives 128, then 130).
                    switch (action) {
                    case 2:
                        if (posY < Assets.stageStartY[GameCanvas.stage + 20]) {
                            posY = Assets.stageStartY[GameCanvas.stage + 20];
                        } else {
                            posY -= 3 + boost;
                        }
                        break;
                    case 6:
                        facing = 1;
                        if (posX > GameCanvas.cameraMinX + 20 && posX < GameCanvas.cameraMaxX - 20) {
                            posX += 5 + boost;
                        }
                        break;
                    case 4:
                        facing = 0;
                        if (posX > GameCanvas.cameraMinX + 20 && posX < GameCanvas.cameraMaxX - 20) {
                            posX -= 5 + boost;
                        }
                        break;
                    case 8:
                        if (posY > Assets.stageStartY[GameCanvas.stage + 20] + Assets.stageStartY[GameCanvas.stage]) {
                            posY = Assets.stageStartY[GameCanvas.stage + 20] + Assets.stageStartY[GameCanvas.stage];
                        } else {
                            posY += 3 + boost;
                        }
                        break;

                }
                // Damage uses flag row 4 with hit box 3.
                if (Assets.flags[animSet][4][frameNum] == 1) {
                    GameCanvas.hitEnemies(hitBox(Assets.hitBoxes[animSet][3]), attackDamage(2), false);
                }
                break;
                case 14:
                    // Tests enemies on every frame of the special with hit box 4, passing true as
                    // the last argument.
                    GameCanvas.hitEnemies(hitBox(Assets.hitBoxes[animSet][4]), attackDamage(2), true);
                break;
                case 25:
                // The dash attack uses flag row 3 when uncharged and row 7 when charged. The
                // second condition is true whenever charged is.
                if (!charged) {
                    if (Assets.flags[animSet][3][frameNum] == 1) 
                    {
                        GameCanvas.hitEnemies(hitBox(Assets.hitBoxes[animSet][2]), attackDamage(2), true);
                    }
                }
                if (weaponActive && charged || charged)
                {
                    if (Assets.flags[animSet][7][frameNum] == 1) 
                    {
                        GameCanvas.hitEnemies(hitBox(Assets.hitBoxes[animSet][2]), attackDamage(2), true);
                    }
                }
                // The prop test runs on every dash-attack frame and overwrites Sprite.hit.
                Sprite.hit = GameCanvas.collideWithProps(hitBox(Assets.hitBoxes[animSet][0]));
                break;
                }
              } 
            catch (Exception e) 
            {
                System.out.println("ex3 = " + e.toString() + " status = " + state);
            }
        }
          // Runs after every branch, including the caught exceptions, so frameNum always advances.
          frameNum++;
    }

    /**
     * Example: level 2 gives 45 + 80 = 125.
     */
    final int maxRank() {
        return 45 + level * 40;
    }

    /**
     * Fixed cap used by every energy check and by the energy bar scale.
     */
    final int getMaxEnergy() {
        return 90;
    }

    /**
     * Sets the health bar scale and the thirds that decide lowHealth.
     */
    final int getMaxHealth() {
        return 300;
    }
    
    final void paintHud(Graphics graphics) {
        // Resets the clip to the full 240 by 320 area, draws the HUD image at the top-left anchor
        // (TOP | LEFT is 20), then the two bars and the score.
        graphics.setClip(0, 0, 240, 320);
        
        graphics.drawImage(Assets.images[1], 0, 0, 20);
        
        paintHealthBar(graphics);
        paintEnergyBar(graphics, 0);
        
        Assets.drawText(graphics, String.valueOf(totalScore), 0, 20, 3);
    }

    final void paintHealthBar(Graphics graphics) {
        // With max 300: at 200 or more the bar uses one colour, from 101 to 199 another, and at
        // 100 or below lowHealth turns on.
        if (health >= 2 * getMaxHealth() / 3) 
        {
            lowHealth = false;
            graphics.setColor(14098978);
        } 
        else if (health < 2 * getMaxHealth() / 3 && health > getMaxHealth() / 3) 
        {
            lowHealth = false;
            blinkCount = 0;
            graphics.setColor(15767808);
        } 
        else if (health <= getMaxHealth() / 3) 
        {
            lowHealth = true;
            graphics.setColor(15740453);
        }
        
        if (!lowHealth) 
        {
            // Width is scaled to 47 px, so health 150 draws 23 px.
            Assets.drawBar(graphics, 0, 0, health * 47 / getMaxHealth(), 3, 19, 3, 0, Assets.images[2]);
        } 
        else 
        {
            // At low health the bar is drawn on every second paint only, so it flashes.
            blinkCount++;
            if (blinkCount % 2 == 0) 
            {
                Assets.drawBar(graphics, 0, 0, health * 47 / getMaxHealth(), 3, 19, 3, 0, Assets.images[2]);
            }
        }
    }

    final void paintEnergyBar(Graphics graphics, int param) {
        // Width is scaled to 40 px, so energy 45 draws 20 px. The local name shadows the field.
        int energy = this.energy * 40 / getMaxEnergy();
        // param is 0 from paintHud, so each paint cycles the shared frameIndex through 0 to 3.
        if (param < 3) 
        {
            if (frameIndex < 3) 
            {
                frameIndex++;
            } 
            else 
            {
                frameIndex = 0;
            }
        }
        Assets.drawBar(graphics, 0, 3, energy, 3, 17, 9, 0, Assets.images[2]);
    }

    void paintActor(Graphics graphics) {
        try {
            // Once the charge state has run past its last frame, the object at objIndex is
            // cleared.
            if (visible) {
                drawFrame(graphics, frameNum);
                if (state == 8 && frameNum > Assets.frames[0][8].length - 1) {
                    GameCanvas.stageObjects[objIndex].state = -1;
                }
            }
        } 
        catch (Exception e) 
        {
            System.out.println("actor paint: " + e + " status: " + state);
        }
    }

    byte[] getTypes(int setIndex, int stateIndex) {
        // Chooses the frame array for a state. Weapon mode without a charge uses the weapon
        // sprites for states 0, 1, 2 and 24.
        if (weaponActive && !charged) {
            switch (stateIndex) {
                case 0:
                    return Assets.sprites[weaponKind];
                case 1:
                    return Assets.sprites[weaponKind + 3];
                case 2:
                    return Assets.sprites[6];
                case 24:
                    return Assets.frames[0][24];
                    
            }
        }
        // The condition reduces to charged; charged states use Assets.charFrames, and any other
        // state falls through to the checks below.
        if (charged && weaponActive || charged) {
            switch (stateIndex) {
                case 0:
                    return Assets.charFrames[0];
                case 1:
                    return Assets.charFrames[1];
                case 4:
                    return Assets.charFrames[4];
                case 9:
                case 10:
                case 11:
                    return Assets.charFrames[3];
                case 24:
                    return Assets.charFrames[2];
                case 25:
                    return Assets.charFrames[5];
                case 15:
                    return Assets.charFrames[6];
            }
        }
        // At low health, state 13 shows frame set 16.
        if (lowHealth) {
            switch (stateIndex) {
                case 13:
                    return Assets.frames[setIndex][16];
            }
        }
        // Every other case uses the normal frames for the set and state.
        return Assets.frames[setIndex][stateIndex];
    }

    
}
