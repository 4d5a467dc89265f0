public final class Sprite {

    public int slot;
    public int slot2;

    public int posX;
    public int posY;
    public int posZ;

    public int velX;
    public int velY;
    public int velZ;

    public int targetX;
    public int targetY;
    public int groupId;

    public static int cursorX;

    public static short[] commandQueue = new short[20];
    public static int clickCount;
    public static int frameTick;
    public static int finalStage;
    public static int actionFlag;
    public static int difficulty;
    public static int bounceCount;

    public static int clipX;
    public static int clipY;
    public static int clipZ;

    public static int fireCooldown;
    public static int reloadTimer;
    public static int altitude;
    public static int fallStep;
    public static int driftX;
    public static int driftZ;

    public int distance;
    public int frameRate;
    public int age;
    public int state;
    public int flags;

    public int level;
    public int laneKey;
    public int ammo;

    public int speed;

    public boolean halved;
    public boolean active;

    public boolean active3;

    public int[] animState;

    public int spareRounds;

    public static int targetIndex = -1;
    public static int countdown;
    public static int blockCount;
    public static int frameCounter2;

    public static int buildQueue;
    public static int boost;
    public static int aggression;
    public static int fleeChance;
    public static int historyIndex;
    public static byte[] byteBuf = new byte[5];
    public static int defaultSpeed = 64;

    public static Sprite player;
    public static int[] pathBuffer = new int[2];

    public int rank;
    public int attackCooldown;
    public int facing;
    public int drag;

    public static LayoutManager display;

    public final int getStage() {
        // The first match wins, so level 4 in lane 1 takes priority.
        if (level == 4 && laneKey == 1) return 1;
        if (level == 1 && canvas.countAhead(this) > 0) return 2;
        if (level == 2 && canvas.countAhead(this) > 1) return 3;
        if (level == 3 && canvas.countAhead(this) > 2) return 4;
        return 0;
    }

    public final int getZone() {
        // Manhattan distance under 10 units (1280 = 10 << 7). The centres match the targets used
        // in moveTo and resetPosition.
        if (Math.abs(posX - 18560) + Math.abs(posY - -19456) < 1280) {
            return 1;
        }

        if (Math.abs(posX) + Math.abs(posY - -38400) < 1280) {
            return 2;
        }

        if (Math.abs(posX - -18560) + Math.abs(posY - -19456) < 1280) {
            return 3;
        }

        if (Math.abs(posX) + Math.abs(posY) < 1280) {
            return 4;
        }

        if (Math.abs(posX) + Math.abs(posY - -17920) < 1280) {
            return 5;
        }

        return 0;

    }

    public final int getRank() {
        // Only these exact speeds rank; anything else gives 0.
        if (speed == 128) {
            return 1;
        }
        if (speed == 256) {
            return 2;
        }
        if (speed == 384) {
            return 3;
        }
        if (speed == 512) {
            return 4;
        }
        return 0;

    }

    private boolean isSpecialSlot() {
        if (slot >= 7 && slot <= 9) {
            return true;
        }
        return false;
    }

    private static boolean inRect(int x, int y, int left, int top, int width, int height) {
        if (y < top || y > top + height || x < left || x > left + width) {
            return false;
        } else {
            return true;
        }
    }

    private boolean inCenterRect(int x, int y) {
        return inRect(x, y, -384, 768, 768, 1280);
    }

    private void initRound(int base) {
        if (state == 6) {
            for (int index = 0; index < 20; index++) {
                commandQueue[index] = (short) Math.abs(canvas.random2.nextInt() % 3);
            }
        }

        if (canvas.isPlayerTurn) {
            if (canvas.pitchCenter) {
                targetX = 0;
                targetY = 0;
                groupId = 1408;
            } else if (canvas.difficulty2 == 5) {
                targetX = 0;
                targetY = 0;
                groupId = 1408;
            } else {
                resetState();
            }
        }

        int flightTime = scaleDelay(base);

        // Display values are shifted into the same 7-bit fixed point as the positions.
        posX = display.getValue(
                (canvas.bossSprite.facing == 1) ? 439 : 440) << 7;
        posY = (display.getValue(433) << 7)
                + (display.getValue(442) << 7);
        posZ = display.getValue(441) << 7;

        targetY = 0;

        if (canvas.difficulty2 != 5) {
            buildQueue = canvas.digitCounts[state];

            if (canvas.isPlayerTurn) {
                if (canvas.pitchTypeChanged) {
                    buildQueue = 20;
                }
            }

            int chargeRate;
            if ((chargeRate = canvas.computeChargeRate(state)) <= 96) {
                // For example, chargeRate 60 subtracts 3 + 36/6 = 9.
                buildQueue -= 3 + (96 - chargeRate) / 6;
            } else if (chargeRate <= 115) {
                buildQueue -= 1;
            }

            if (canvas.isPlayerTurn) {
                canvas.knockback = 0;
                canvas.activeLevel = (byte) (canvas.random2.nextInt() % 6 - 3);
            }

            if (canvas.animationPhase == 0) {
                buildQueue += (!canvas.isPlayerTurn) ? 1 : -1;
            } else if (canvas.animationPhase == 2) {
                buildQueue += (canvas.isPlayerTurn) ? 1 : -1;
            } else if (canvas.animationPhase == 3) {
                buildQueue += (canvas.isPlayerTurn) ? 2 : -1;
            }

            blockCount = base + buildQueue + canvas.activeLevel + (canvas.random2.nextInt() % 4 - 1);
            flightTime = scaleDelay(blockCount);

            if ((canvas.aimX & 2) != 0) {
                // Scales by 141/128, about 1.10; for example, 128 becomes 141.
                flightTime = ((flightTime * 141) >> 7);
            }

            // scatter the target when the total falls short of 20
            if (!canvas.isPlayerTurn && buildQueue + canvas.knockback < 20) {
                // The total is under 20 here, so gap >= 1 and % gap is defined.
                int gap = 20 - (buildQueue + canvas.knockback);
                int cell = ((canvas.aimX & 4) != 0) ? 32 : 58;
                // abs keeps the remainder of a negative nextInt non-negative. The offset is in
                // [gap, 2*gap - 1] cells; for example, gap 4 and cell 58 give 232 to 406.
                int offsetX = (gap + Math.abs(canvas.random2.nextInt() % gap)) * cell;
                int offsetY = (gap + Math.abs(canvas.random2.nextInt() % gap)) * cell;
                if (Math.abs(canvas.random2.nextInt() & 1) == 0) {
                    offsetX = -offsetX;
                }
                if (Math.abs(canvas.random2.nextInt() & 1) == 0) {
                    offsetY = -offsetY;
                }
                targetX += offsetX;
                groupId += offsetY;
            }
        }

        computeAim(flightTime);

        // 1.75 * velX spread over frameRate frames. For example, 800 and 20 give (800 + 600)/20 =
        // 70. This must come before the >>= 3 below, which turns 800 into 100.
        fireCooldown = (velX + (velX * 6 >> 3)) / frameRate;
        reloadTimer = (velY + (velY * 6 >> 3)) / frameRate;
        velX >>= 3;
        velY >>= 3;
        velZ = (groupId - posZ) / frameRate;

        altitude = (velZ + (velZ * 6 >> 3)) / frameRate;
        velZ >>= 3;

        countdown = (768) / frameRate;

        // Set before simulate so the dry run sees the player as active.
        player.active = true;
        flags = 2;
        simulate();

        countFramesToFloor();

        actionFlag = 0;
    }

    private void resetTimer() {
        frameCounter2 = (frameRate) >> 1;
    }

    private void tickHalfway() {
        // Fires once, after frameRate/2 + 1 calls; halved stops it repeating.
        if (!halved && frameCounter2-- == 0) {
            halved = true;
            reloadTimer >>= 1;
            altitude >>= 1;
            fireCooldown >>= 1;
            velY >>= 1;
            velZ >>= 1;
            velX >>= 1;
            countdown >>= 1;
        }
    }

    private void startRise() {
        frameCounter2 = (frameRate) >> 1;
        // Example: buildQueue 10, frameRate 20, half = 10: (20<<7)/20/10 = 12. frameRate must be
        // at least 2 or the second division is by zero. A negative buildQueue is clamped to 0.
        fallStep = (Math.max(buildQueue, 0) * 2 << 7) / frameRate / frameCounter2;

        velX = 0;
        // Runs half + 1 times, so velX starts at 11*12 = 132. fallStep then has the opposite sign,
        // so stepRise bleeds it back toward zero.
        for (int i = frameCounter2; i >= 0; i--) {
            velX += fallStep;
        }
        if (facing == 1) {
            fallStep = -fallStep;
        } else {
            velX = -velX;
        }
    }

    private void stepRise() {
        velX += fallStep;
    }

    private void startFall() {
        frameCounter2 = (frameRate) >> 1;
        fallStep = (Math.max(buildQueue, 0) * 1 << 7) / frameRate / frameCounter2;

        velZ = 0;
        for (int i = frameCounter2; i >= 0; i--) {
            velZ += fallStep;
        }
        fallStep = -fallStep;
    }

    private void stepFall() {
        velZ += fallStep;
    }

    private void startWave() {
        frameCounter2 = (frameRate) >> 1;
        fallStep = (Math.max(buildQueue, 0) * 3 << 7) / frameRate / frameCounter2;

        velZ = 0;
        for (int i = frameCounter2; i >= 0; i--) {
            // Only a quarter of fallStep accumulates here, matching the quarter that stepWave adds
            // back each frame.
            velZ += fallStep >> 2;
        }
        fallStep = -fallStep;
        clickCount = 0;
    }

    private void stepWave() {
        // Acts every other frame. Entry 0 moves left, 1 moves right, and 2 does nothing.
        // clickCount indexes the 20-entry commandQueue.
        if ((frameCounter2--) % 2 == 0) {
            switch (commandQueue[clickCount]) {
                case 0:
                    posX -= fallStep;
                    break;
                case 1:
                    posX += fallStep;
                    break;
            }
            clickCount++;
        }
        velZ += (fallStep >> 2);
    }

    private void startSlide() {
        frameCounter2 = (frameRate) >> 1;
        fallStep = (Math.max(buildQueue, 0) * 1 << 7) / frameRate / frameCounter2;
        fallStep = -fallStep;
    }

    private void stepSlide() {
        // Velocity is held for the first half, then ramps by fallStep every frame.
        if ((frameCounter2--) <= 0) {
            velZ += fallStep;
        }
    }

    private void startDrop() {
        frameCounter2 = (frameRate) >> 1;
        fallStep = (Math.max(buildQueue, 0) * 2 << 7) / frameRate / frameCounter2;

        velX = 0;
        for (int i = frameCounter2; i >= 0; i--) {
            velX += fallStep;
        }
        // Same ramp as startRise, but the sign follows the boss's facing and is reversed from
        // facing == 1 there.
        if (canvas.bossSprite.facing == 0) {
            fallStep = -fallStep;
        } else {
            velX = -velX;
        }
    }

    private void stepDrop() {
        velX += fallStep;
    }

    private int countFramesToFloor() {
        // Works on local copies so the real flight state is untouched.
        int vy = velY;
        int y = posY;
        int fy = reloadTimer;
        int counter = 0;
        int drop_time = (frameRate) >> 1;
        finalStage = -1;
        frameTick = -1;

        do {
            // finalStage ends as the last frame still at or below the upper band edge. frameTick
            // is the first frame above the lower edge. The band is 14 or 11 units in fixed point.
            if (y <= 0 + (((canvas.animationPhase == 0) ? 14 : 11) << 7)) {
                finalStage = counter;
            }

            if (y > 0 - (((canvas.animationPhase == 0) ? 14 : 11) << 7)
                    && frameTick == -1) {
                frameTick = counter;
            }

            // Mirrors tickHalfway's halving for state 3 so the count matches the real flight.
            if ((drop_time--) == 0 && state == 3) {
                fy >>= 1;
                vy >>= 1;
            }

            vy += (fy);

            y += vy;
            counter++;
        } while (y <= display.getValue(448) << 7);

        finalStage -= 3;
        frameTick -= 5;

        if (canvas.animationPhase == 0) {
            frameTick--;
            finalStage++;
        }

        return counter;
    }

    private void simulate() {
        canvas.isDebugGreen = false;

        // Dry run: every field saved here is put back at the end. Only driftX/driftZ and the AI
        // fields (aggression, fleeChance, boost, history) outlive the call.
        int save_vx = velX;
        int save_vy = velY;
        int save_vz = velZ;
        int save_x = posX;
        int save_y = posY;
        int save_z = posZ;
        int save_fx = fireCooldown;
        int save_fy = reloadTimer;
        int save_fz = altitude;
        int save_time = frameRate;
        int save_click_counter = clickCount;

        frameCounter2 = (frameRate) >> 1;
        switch (state) {
            case 1:
                startRise();
                break;
            case 2:
                startFall();
                break;
            case 3:
                resetTimer();
                break;
            case 5:
                startDrop();
                break;
            case 6:
                startWave();
                break;
            case 7:
                startSlide();
                break;
        }

        int steps = 0;
        // Drift is zeroed so the trial flight is measured without correction; the result becomes
        // the correction.
        driftX = 0;
        driftZ = 0;

        int x_prev = 0;
        int y_prev = 0;
        int z_prev = 0;

        while (posY < 0) {
            switch (state) {
                case 1:
                    stepRise();
                    break;
                case 2:
                    stepFall();
                    break;
                case 3:
                    tickHalfway();
                    break;
                case 5:
                    stepDrop();
                    break;
                case 6:
                    stepWave();
                    break;
                case 7:
                    stepSlide();
                    break;
            }

            // save previous positions
            x_prev = posX;
            y_prev = posY;
            z_prev = posZ;

            advance();

            steps++;
        }

        // interpolate the crossing point of y == 0 from the last step
        int x_new = posX - ((posX - x_prev) * (posY - 0) / (posY - y_prev));
        int z_new = posZ - ((posZ - z_prev) * (posY - 0) / (posY - y_prev));

        // Spreads the miss evenly over every simulated step, so advance() adds it each frame. For
        // example, targetX 1000, x_new 400 and 30 steps give driftX 20. This needs at least one
        // step, so posY must start below zero.
        driftX = (targetX - x_new) / steps;
        driftZ = (groupId - z_new) / steps;


        canvas.animTick = targetX;
        canvas.boardHeight = 0;
        canvas.colorG = groupId;

        canvas.isDebugGreen = inCenterRect(canvas.animTick, canvas.colorG);

        int zone;
        if (!canvas.isPlayerTurn) {
            boost = 0;

            // Nested rectangles from smallest to largest; the first match wins.
            if (inRect(targetX, groupId, -128, 1152, 256, 512)) {
                aggression = 90;
                byteBuf[historyIndex] = 16;
                zone = 'a';
            } else if (inRect(targetX, groupId, -256, 896, 512, 1024)) {
                aggression = 80;
                byteBuf[historyIndex] = 16;
                zone = 'b';
            } else if (inRect(targetX, groupId, -384, 768, 768, 1280)) {
                // Phase 0 or 2 gives 70; any other phase gives 75.
                aggression = (canvas.animationPhase == 0) ? 70 : (canvas.animationPhase == 1
                        || canvas.animationPhase != 2) ? 75 : 70;
                byteBuf[historyIndex] = 16;
                zone = 'c';
            } else if (inRect(targetX, groupId, -576, 576, 1152, 1664)) {
                aggression = (canvas.animationPhase == 0) ? 40
                        : (canvas.animationPhase == 1) ? 33
                        : (canvas.animationPhase == 2) ? 30 : 25;
                zone = 'd';
            } else if (inRect(targetX, groupId, -768, 448, 1536, 1920)) {
                aggression = 10;
                zone = 'e';
            } else {
                aggression = 0;
                zone = 'f';
            }

            if (canvas.attackPower == 3 && canvas.allyCount == 0) {
                aggression -= 50;
            }

            // history byte: bit 4 inner target, bits 5-6 state, bits 0-3 cell
            byteBuf[historyIndex] |= ((state - 1) << 5);
            byteBuf[historyIndex] |= classifyCell(targetX, groupId);

            // Same cell twice in a row. Inner then outer adds 20, two inner before gives 100, two
            // outer before gives 0, otherwise plus or minus 10 depending on whether this one is
            // inner.
            if (historyIndex > 0 && (byteBuf[historyIndex - 1] & 0xf) == (byteBuf[historyIndex] & 0xf)) {
                aggression = ((byteBuf[historyIndex - 1] & 0x10) != (0) && (byteBuf[historyIndex] & 0x10) == (0)) ? aggression + 20
                        : (historyIndex > 1 && (byteBuf[historyIndex - 2] & 0x10) != (0)
                        && (byteBuf[historyIndex - 1] & 0x10) != (0)) ? 100
                        : (historyIndex > 1 && (byteBuf[historyIndex - 2] & 0x10) == (0)
                        && (byteBuf[historyIndex - 1] & 0x10) == (0)) ? 0
                        : ((byteBuf[historyIndex] & 0x10) != (0)) ? aggression + 10
                        : aggression - 10;
            }

            fleeChance = canvas.player.rank * 5;

            if ((byteBuf[historyIndex] & 0xf) == (5)) {
                fleeChance += 20;
            }

            if (historyIndex > 0) {
                if ((byteBuf[historyIndex] & 0x60) != (byteBuf[historyIndex - 1] & 0x60)) {
                    fleeChance -= ((canvas.animationPhase == 0) ? 15 : (canvas.animationPhase == 1) ? 12
                            : (canvas.animationPhase == 2) ? 10 : 7);
                } else {
                    fleeChance += (historyIndex > 1 && (byteBuf[historyIndex] & 0x60) != (byteBuf[historyIndex - 2] & 0x60)) ? 40
                            : ((canvas.animationPhase == 0) ? 10 : (canvas.animationPhase == 1) ? 15
                            : (canvas.animationPhase == 2) ? 20 : 25);
                }

                int rect;

                if ((rect = (byteBuf[historyIndex] & 0xf)) != (5)) {
                    int rect_prev = (byteBuf[historyIndex - 1] & 0xf);

                    // Cells 1-3 and 7-9 are opposite rows, and 1/4/7 versus 3/6/9 are opposite
                    // columns. Jumping across either costs 10. Staying in the same outer row adds
                    // 20, and the same outer column adds a phase bonus.
                    if ((rect <= 3) && rect_prev >= 7 || rect >= 7 && rect_prev <= 3) {
                        fleeChance -= 10;
                    } else if (!((rect == 1 || rect == 4 || rect == 7) && (rect_prev == 3 || rect_prev == 6 || rect_prev == 9)) && !((rect == 3 || rect == 6 || rect == 9) && (rect_prev == 1 || rect_prev == 4 || rect_prev == 7))) {
                        if (rect <= 3 && rect_prev <= 3 || rect >= 7 && rect_prev >= 7) {
                            fleeChance += 20;
                        } else if ((rect == 1 || rect == 4 || rect == 7) && (rect_prev == 1 || rect_prev == 4 || rect_prev == 7) || (rect == 3 || rect == 6 || rect == 9) && (rect_prev == 3 || rect_prev == 6 || rect_prev == 9)) {
                            fleeChance += (canvas.animationPhase == 0) ? 10 : (canvas.animationPhase == 1) ? 15 : (canvas.animationPhase == 2) ? 20 : 25;
                        }
                    } else {
                        fleeChance -= 10;
                    }
                }
            }

            // A-B-A-B pattern in the state bits over the last four entries.
            if (historyIndex > 2 && (byteBuf[historyIndex] & 0x60) == (byteBuf[historyIndex - 2] & 0x60) && (byteBuf[historyIndex - 1] & 0x60) == (byteBuf[historyIndex - 3] & 0x60)) {
                fleeChance += ((canvas.animationPhase == 0) ? 20 : (canvas.animationPhase == 1) ? 30
                        : (canvas.animationPhase == 2) ? 35 : 35);
                boost = (canvas.animationPhase == 0) ? 9 : (canvas.animationPhase == 1) ? 13
                        : (canvas.animationPhase == 2) ? 17 : 19;
            }

            fleeChance = (canvas.animationPhase == 0) ? fleeChance - 15
                    : (canvas.animationPhase == 1) ? fleeChance - 10
                    : (canvas.animationPhase == 2) ? fleeChance + 5 : fleeChance + 10;

            fleeChance -= canvas.aimY;

            // Zones a-c are floored at 15 (c after a further -10). Zone d can go negative, and
            // zones e/f are forced to 0.
            if (zone == 'c') {
                if ((fleeChance -= 10) < 15) {
                    fleeChance = 15;
                }
            } else if (zone == 'd') {
                fleeChance -= 80;
            } else {
                if (zone == 'e' || zone == 'f') {
                    fleeChance = 0;
                } else if (fleeChance < 15) {
                    fleeChance = 15;
                }
            }

            // The window holds 5 entries. Once full, the index stays at 4 and the oldest byte is
            // shifted out.
            if (++historyIndex == byteBuf.length) {
                historyIndex--;
                shiftHistory();
            }

        }
        velX = save_vx;
        velY = save_vy;
        velZ = save_vz;
        posX = save_x;
        posY = save_y;
        posZ = save_z;

        fireCooldown = save_fx;
        reloadTimer = save_fy;
        altitude = save_fz;
        frameRate = save_time;
        clickCount = save_click_counter;

    }


    private static void shiftHistory() {
        for (int index = 1; index < byteBuf.length; index++) {
            byteBuf[index - 1] = byteBuf[index];
        }
    }

    /**
     * 3x3 grid numbered row by row. Columns start at x -576, -192 and 192 and are 384 wide. Rows
     * cover y 576-1216, 1216-1600 and 1600-2240. Edges are inclusive, so a boundary point goes to
     * the lower number because it is checked first. 0 means outside.
     */
    private byte classifyCell(int x, int y) {
        if (inRect(x, y, -576, 576, 384, 640)) {
            return 1;
        }

        if (inRect(x, y, -192, 576, 384, 640)) {
            return 2;
        }

        if (inRect(x, y, 192, 576, 384, 640)) {
            return 3;
        }

        if (inRect(x, y, -576, 1216, 384, 384)) {
            return 4;
        }

        if (inRect(x, y, -192, 1216, 384, 384)) {
            return 5;
        }

        if (inRect(x, y, 192, 1216, 384, 384)) {
            return 6;
        }

        if (inRect(x, y, -576, 1600, 384, 640)) {
            return 7;
        }

        if (inRect(x, y, -192, 1600, 384, 640)) {
            return 8;
        }

        if (inRect(x, y, 192, 1600, 384, 640)) {
            return 9;
        }
        return 0;

    }

    private void advance() {
        velX += (fireCooldown);
        posX += (velX + driftX);
        velY += (reloadTimer);
        posY += (velY);
        velZ += (altitude);
        posZ += (velZ + driftZ);
    }

    public final int getAction(int x, int y) {
        return pickRoll();
    }

    private int pickRoll() {
        int mode = 8;
        // Reads animState[6], so animState needs at least 7 entries. The result is always 4.
        if (getZone() > 0 || animState[6] == 1 || animState[6] == 2) {
            mode = 9;
        }
        
        if ( animState[6] != mode ) {
            canvas.setSpriteSequence(animState, mode, false);
        }
        else {
            canvas.clearTable(animState);
        }


        return 4;
    }

    private void markPlaced() {
        state = 4;
        flags |= 0x200;
        targetIndex = slot;
        canvas.sprites2[slot].active4 = false;
        active3 = false;
        player.state = 10;
    }

    public final void moveTo(int zone) {
        Sprite blocker;
        if (canvas.isPlayerTurn &&
                (blocker = canvas.findPieceAtLevel((zone > 1) ? zone - 1 : 4,
                null)) != null
                && (blocker.flags & 0x3000)
                != 0) {
            return;
        }

        // Already in the zone: reset speed and stop.
        if (getZone() == zone) {
            defaultSpeed = 64;
            return;
        }

        int save_flags = player.flags;
        int tx;
        int ty;
        Sprite mover;
        int flagBits;
        switch (zone) {
            case 1:
                tx = 18560;
                ty = -19456;
                mover = player;
                flagBits = 8;
                break;
            case 2:
                tx = 0;
                ty = -38400;
                mover = player;
                flagBits = 16;
                break;
            case 3:
                tx = -18560;
                ty = -19456;
                mover = player;
                flagBits = 32;
                break;
            case 5:
                tx = 0;
                ty = -17920;
                mover = player;
                flagBits = 2048;
                break;
            // Zone 4 and any unlisted value go to the origin with flags 64.
            default:
                tx = 0;
                ty = 0;
                mover = player;
                flagBits = 64;
                break;
        }
        mover.flags = flagBits;
        int canMove = 0;
        if (canvas.findUnitWithId(zone) == 0) {
            canvas.frameCounter3 = 0;
            int blocked = 0;
            int distSq;
            // close enough (within 165 units) to go there directly
            if (slot == 3 && zone == 1
                    || (distSq = ((tx >> 7) - (posX >> 7)) * ((tx >> 7) - (posX >> 7)) + ((ty >> 7) - (posY >> 7)) * ((ty >> 7) - (posY >> 7))) < ((165) * (165))) {
                blocked = 1;
            }
            if (blocked != 0) {
                canMove = 1;
            }
        }

        int action = 0;
        if (canMove != 0) {
            // Only the direct-move path restores player.flags; the other path keeps flagBits.
            player.flags = save_flags;
            canvas.releaseOthers(false, -1);
            age = 0;
            setDirection(zone, true);
            frameRate -= 6;
            age = 13;
            active3 = false;
            return;
        }

        if (canvas.isPlayerTurn) {
            action = pickRoll();
        }

        markPlaced();

        int unitSlot;
        if (canvas.isPlayerTurn && ((unitSlot = canvas.findUnitWithId(zone)) != 0)) {
            canvas.startSequence(canvas.sprites2[unitSlot].animState, action);
            canvas.sprites2[unitSlot].state = 5;
        }
    }

    private void dispatchTo(int unit) {
        int result = spawnAt(canvas.sprites2[unit].posX, canvas.sprites2[unit].posY);
        canvas.startSequence(canvas.sprites2[unit].animState, result);
        canvas.sprites2[unit].state = 5;
    }

    private int spawnAt(int x, int y) {
        player.targetX = x;
        player.targetY = y;
        player.flags = 128;
        int action = pickRoll();
        markPlaced();
        return action;
    }

    public final void resetPosition() {
        Sprite sprite;
        int targetYValue;
        if (laneKey == 1) {
            targetX = 18560;
            sprite = this;
            targetYValue = -19456;
        } else if (laneKey == 2) {
            targetX = 0;
            sprite = this;
            targetYValue = -38400;
        } else if (laneKey == 3) {
            targetX = -18560;
            sprite = this;
            targetYValue = -19456;
        } else {
            targetX = 0;
            sprite = this;
            targetYValue = 0;
        }

        sprite.targetY = targetYValue;
        int[] buffer;
        int value;
        // A running sequence restarts at 0; otherwise -1 is passed.
        if (this.animState[6] != 0) {
            buffer = this.animState;
            value = 0;
        } else {
            buffer = this.animState;
            value = -1;
        }

        canvas.startSequence(buffer, value);

        computeAim(attackCooldown);

        if (canvas.isPlayerTurn && ammo < 30) {
            age = 13;
            return;
        }

        frameRate += 6;
    }

}
