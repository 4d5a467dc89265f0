public final class Sprite {

    public int slot;
    public int slot2;
    public int x;
    public int y;
    public int z;
    public int velocityX;
    public int velocityY;
    public int height;
    public int targetX;
    public int targetY;
    public int groupId;
    public int delay;
    public int mode;
    public static int cursorX;
    public static int cursorY;
    public static int stage;
    public static int round;
    public static int frameTick;
    public static int finalStage;
    public static int actionFlag;
    public static String statusText;
    public static int speedBoost;
    public static int targetLane;
    public int hitY;
    public int frameCounter;
    public int state;
    public int flags;
    public int lane;
    public int destY;
    public int level;
    public int direction;
    public int frameRate;
    public int savedVelocityY;
    public boolean active;
    public boolean active2;
    public boolean active3;
    public boolean active4;
    public boolean visible;
    public boolean invulnerable;
    public int[] animState;
    public float scale;
    public int baseAngle;
    public static int selection = 0;
    public static int targetIndex = -1;
    public static int pendingCount;
    public static int scrollX;
    public static int scrollY;
    public static int panX;
    public static int panZ;
    public static int changePane;
    public static boolean paused;
    public static int defaultSpeed = 64;
    public static Sprite player;
    public static int[] lastPosition = new int[2];
    public int attackPower;
    public int rank;
    public int rpm;
    public int maxAmmo;
    public int buildTime;
    public int baseSpeed;
    public int index;
    public int cardSlot;
    public int repairRate;
    public int drag;
    public static ScreenLayout display;

    private void pickTargetZone(int r1, int r2, int r3, int r4) {
        int i4 = 0;
        // Always 0..99, even for Integer.MIN_VALUE, because the remainder is taken before abs.
        int d = (Math.abs(GameCanvas.random2.nextInt() % 100));
        // attackPower is stat*47 (see loadStats), so this recovers the stat. Half of it moves from
        // the weights of zones 1 and 2 to zones 3 and 4. For example, stat 6 moves 3 from each.
        if (GameCanvas.difficulty != 0) {
            int damageBonus = GameCanvas.player.attackPower / 47;
            r1 -= damageBonus >> 1;
            r2 -= damageBonus >> 1;
            r3 += damageBonus >> 1;
            r4 += damageBonus >> 1;
        }
        // The weights are cumulative thresholds. Any roll past r1+r2+r3+r4 falls to zone 5.
        if (d < r1) {
            i4 = 1;
        } else if (d >= r1 && d < r1 + r2) {
            i4 = 2;
        } else if (d >= r1 + r2 && d < r1 + r2 + r3) {
            i4 = 3;
        } else if (d >= r1 + r2 + r3 && d < r1 + r2 + r3 + r4) {
            i4 = 4;
        } else {
            i4 = 5;
        }
        switch (i4) {
            case 1:
                // targetX is in -128..127 and groupId in 641..1152.
                this.targetX = -128 + (Math.abs(GameCanvas.random2.nextInt() % 256));
                this.groupId = 1152 - (Math.abs(GameCanvas.random2.nextInt() % 512));
                break;
            case 2:
                setTargetOffsets(-128, 1152, 256, 512, 512, 1024);
                break;
            case 3:
                setTargetOffsets(-256, 896, 512, 1024, 768, 1280);
                break;
            case 4:
                setTargetOffsets(-384, 768, 768, 1280, 1152, 1664);
                break;
            default:
                setTargetOffsets(-576, 576, 1152, 1664, 1536, 1920);
                break;
        }
    }

    /**
     * Each offset is a remainder in the open range (-half, +half). A positive remainder is pushed
     * out by bufMin, so positive picks skip an inner band. For example, X in case 2 has half =
     * 128: r=-50 gives -178 and r=50 gives 178. Each range width must be at least 2, or the
     * modulus divides by zero.
     */
    private void setTargetOffsets(int originX, int originY, int bufMinX, int bufMinY, int bufMaxX, int bufMaxY) {
        int mediumPercent_90to100Width = GameCanvas.random2.nextInt() % ((bufMaxX - bufMinX) >> 1);
        this.targetX = originX + mediumPercent_90to100Width;
        if (mediumPercent_90to100Width > 0) {
            this.targetX += bufMinX;
        }
        int mediumPercent_90to100Height = GameCanvas.random2.nextInt() % ((bufMaxY - bufMinY) >> 1);
        this.groupId = 0 + originY - mediumPercent_90to100Height;
        if (mediumPercent_90to100Height > 0) {
            this.groupId += bufMinY;
        }
    }

    public final void refreshSound() {
        int animState = 1;
        if (this.active4) {
            animState = 2;
        }
        GameCanvas.startSequence(this.animState, animState);
    }

    private void updateAnimClass() {
        // z below 2048 gives class 3, z below 3414 gives 4, otherwise 5. animState[8] is reset
        // only when the class changes.
        int greenDimension = player.z < 2048 ? 3 : (player.z < 3414 ? 4 : 5);
        if (this.animState[6] != greenDimension) {
            this.animState[6] = greenDimension;
            this.animState[8] = 3;
        }
        this.direction = 9;
        this.state = 5;
    }

    private void updateHeading() {
        this.invulnerable = false;
        if (GameCanvas.gameState != 50 && (!this.active4 || this.state != 5)) {
            int dx, dy;
            if ((this.level == 1 && this.active4 && this.state != 5 && this.state != 3)
                    || (GameCanvas.difficulty3 == 0 && this.active3 && !this.active4)
                    || (this.flags & 4096) != 0) {
                if (this.velocityX != 0 || this.velocityY != 0) {
                    dx = this.velocityX;
                    dy = this.velocityY;
                    // Multiplying before dividing keeps integer precision, e.g. 256 gives 90.
                    this.baseAngle = 360 * angleOf(dx, dy) / 1024;
                }
            } else if ((this.flags & 8192) == 0
                    && ((this.flags & 512) == 0 || GameCanvas.activePlayer.active)) {
                if ((this.active4 && (this.flags & 256) == 0)
                        || (this.flags & 49680) != 0
                        || (this.flags == 64 && this.state == 5)) {
                    if (!this.active4 && (player.active || player.visible)) {
                        dx = player.x - this.x;
                        dy = player.y - this.y;
                        this.baseAngle = 360 * angleOf(dx, dy) / 1024;
                    } else if (this.slot == 2) {
                        this.baseAngle = 180;
                    } else {
                        dx = 0 - this.x;
                        dy = 0 - this.y;
                        this.baseAngle = 360 * angleOf(dx, dy) / 1024;
                    }
                } else if (this.targetX != this.x || this.targetY != this.y) {
                    dx = this.targetX - this.x;
                    dy = this.targetY - this.y;
                    this.baseAngle = 360 * angleOf(dx, dy) / 1024;
                }
            } else {
                int tx;
                int ty;
                if (GameCanvas.isPlayerTurn) {
                    if ((player.flags & 8) != 0) {
                        tx = 18560;
                        ty = -19456;
                    } else if ((player.flags & 16) != 0) {
                        tx = 0;
                        ty = -38400;
                    } else if ((player.flags & 32) != 0) {
                        tx = -18560;
                        ty = -19456;
                    } else if ((player.flags & 2048) != 0) {
                        tx = 0;
                        ty = -17920;
                    } else if ((player.flags & 64) == 0) {
                        tx = player.targetX;
                        ty = player.targetY;
                    } else {
                        tx = 0;
                        ty = 0;
                    }
                } else {
                    switch (targetLane) {
                        case 1:
                            tx = 18560;
                            ty = -19456;
                            break;
                        case 2:
                            tx = 0;
                            ty = -38400;
                            break;
                        case 3:
                            tx = -18560;
                            ty = -19456;
                            break;
                        default:
                            tx = 0;
                            ty = 0;
                            break;
                    }
                }
                dx = tx - this.x;
                dy = ty - this.y;
                this.baseAngle = 360 * angleOf(dx, dy) / 1024;
            }
        }
        // Only the AI side acts here. With no input in the mask, bit 8192 is cleared (-8193 is
        // ~8192).
        if (!GameCanvas.isPlayerTurn && (this.flags & 8192) != 0) {
            if (((GameCanvas.inputFlags | GameCanvas.cursorY2) & 3932840) != 0) {
                boolean isRunning = (this.animState[6] == 8 || this.animState[6] == 9);
                boolean isIdle = (this.animState[7] == 8 || this.animState[7] == 9);
                // The early return keeps invulnerable true for this call. Every other path leaves
                // it false, as set at the top.
                if ((((isRunning && this.animState[7] == -1)) || isIdle)) {
                    defaultSpeed += 11;
                    if (this.animState[8] < 5) {
                        this.invulnerable = true;
                        return;
                    }
                }
            } else {
                this.flags &= -8193;
            }
        }
    }

    private void chooseMove(int sequence, int option, int dir, int vx, int vy) {
        if (!this.active4) {
            int x, y;
            // Both bits 1 and 256 must be set to aim at the cursor instead of the player.
            if ((player.flags & 257) == 257) {
                x = cursorX;
                y = cursorY;
            } else {
                x = player.x;
                y = player.y;
            }
            boolean b;
            // Directions 1..9 form a 3x3 grid with 5 as the center. Lower y counts as upward, so 1
            // means the target is left and above. Only a target lying in that direction takes the
            // moveTo path.
            switch (dir) {
                case 1:
                    b = (x < this.x && y < this.y);
                    break;
                case 2:
                    b = (y < this.y);
                    break;
                case 3:
                    b = (x > this.x && y < this.y);
                    break;
                case 4:
                    b = (x < this.x);
                    break;
                case 5:
                default:
                    b = false;
                    break;
                case 6:
                    b = (x > this.x);
                    break;
                case 7:
                    b = (x < this.x && y > this.y);
                    break;
                case 8:
                    b = (y > this.y);
                    break;
                case 9:
                    b = (x > this.x && y > this.y);
                    break;
            }
            if (b) {
                this.direction = dir;
                moveTo(x, y);
                return;
            }
        }
        startMove(sequence, dir, vx, vy);
    }

    private void startMove(int sequence, int zoneId, int vx, int vy) {
        if (this.animState[6] != sequence) {
            GameCanvas.startSequence(this.animState, sequence);
        }
        this.direction = zoneId;
        this.velocityX = vx;
        this.velocityY = vy;
    }

    private void yieldTo(Sprite yieldSprite) {
        if (yieldSprite.state != 5) {
            yieldSprite.refreshSound();
            yieldSprite.flags = 16;
            yieldSprite.state = 3;
        }
        // Clears every one of the three entries that refers to this sprite, not just the first.
        for (int i = 0; i < 3; i++) {
            if (GameCanvas.livesPerPlayer[i] == this.slot2) {
                GameCanvas.livesPerPlayer[i] = 0;
            }
        }
        // Never lets pendingCount go below zero.
        if (pendingCount > 0) {
            pendingCount--;
        }
        GameCanvas.onCampaignStep(false);
        enterRecovery();
    }

    private static boolean inCenterBand() {
        // panX bounds are inclusive and panZ bounds are exclusive.
        return panX >= -64 && panX <= 64 && panZ > -128 && panZ < 128;
    }

    private static int pathCost(int x, int y) {
        if (GameCanvas.isInLeftZone(x, y)) {
            return GameCanvas.leftZonePathCost(x, y);
        } else {
            return GameCanvas.pointPathCost(x, y);
        }
    }

    private boolean isRoadClear() {
        int cost = pathCost(this.x, this.y);
        if (this.slot == 0) {
            // Slot 0 is clear only at a non-positive cost, and only if it just left a
            // positive-cost point or edgeOffset is non-negative. Other slots accept any cost up to
            // 512.
            if (cost <= 0 && (pathCost(this.x - this.velocityX, this.y - this.velocityY) > 0
                    || GameCanvas.edgeOffset(this.x, this.y) >= 0)) {
                return true;
            }
            return false;
        } else {
            if (cost <= 512) {
                return true;
            }
        }
        return false;
    }

    private boolean canContinue() {
        // Bit 1 also requires z at most 3456.
        if (((this.flags & 1) == 0 || this.z <= 3456) && isRoadClear()) {
            return true;
        }
        return false;
    }

    // Clamps the position onto the boundary segment crossed along the current velocity.
    private void advanceAlongPath() {
        int[][] corners;
        int[][] segments;
        if (GameCanvas.isInLeftZone(this.x, this.y)) {
            corners = GameCanvas.cornerG;
            segments = GameCanvas.segmentG;
        } else {
            corners = GameCanvas.positionD;
            segments = GameCanvas.segmentD;
        }
        int segment = GameCanvas.findBoundarySegment(this.x, this.y, corners);
        int length = corners.length;
        int slope = 0;
        if (this.velocityX != 0) {
            // Fixed point with 7 fraction bits: slope is vy/vx * 128. Shifting left by 14 and then
            // right by 7 keeps precision through the division, e.g. vx=128, vy=64 gives 64 (0.5).
            slope = (int) (((long) this.velocityY << 14) / this.velocityX >> 7);
        }
        int newX;
        int newY;
        // Segment 0 or length means the point lies beyond either end of the corner list. X snaps
        // to the first or last corner and y follows the velocity slope.
        if (segment != 0 && segment != length) {
            int edgeSlope = segments[segment - 1][0];
            int edgeBase = segments[segment - 1][1];
            // With no horizontal velocity the slope is undefined, so x is kept and only y is
            // projected onto the edge.
            newX = this.velocityX == 0 ? this.x
                    : (int) (((long) (edgeBase - this.y + (int) ((long) this.x * slope >> 7)) << 14) / (slope - edgeSlope) >> 7);
            newY = (int) ((long) edgeSlope * newX >> 7) + edgeBase;
        } else {
            newX = corners[segment == 0 ? 0 : length - 1][0];
            newY = this.y - (int) ((long) (this.x - newX) * slope >> 7);
        }
        this.x = newX;
        this.y = newY;
    }

    public final void setTierByLevel(int targetLevel) {
        int deckSlot = -1;
        // The first of the 9 deck slots whose level matches wins. With no match, every stat field
        // keeps its old value.
        for (int i = 0; i < 9; i++) {
            int raw = GameCanvas.activeTeam * 20 + GameCanvas.cardDeck[GameCanvas.activeTeam][i];
            if (GameCanvas.isPlayerTurn ? (targetLevel == GameCanvas.unitStats[raw][10])
                    : (targetLevel == GameCanvas.cachedData[i + 9])) {
                deckSlot = raw;
                break;
            }
        }
        if (deckSlot != -1) {
            this.index = deckSlot;
            this.rpm = 300 + GameCanvas.unitStats[this.index][13] * 4;
            // 181/256 is about 0.707. For example, rpm 300 gives 212.
            this.buildTime = this.rpm * 181 >> 8;
            this.baseSpeed = 990 + GameCanvas.unitStats[this.index][14] * 25;
            if (GameCanvas.isPlayerTurn && targetLevel >= 7) {
                this.baseSpeed >>= 1;
            }
        }
    }

    public final void loadStats() {
        if (GameCanvas.difficulty2 == 5) {
            this.index = GameCanvas.baseIndex;
        } else {
            this.cardSlot = GameCanvas.cardIndex[GameCanvas.activeSide];
            this.index = GameCanvas.activeSide * 20 + GameCanvas.cardDeck[GameCanvas.activeSide][this.cardSlot];
        }
        setRpmFromLevel(GameCanvas.unitStats[this.index][13]);
        this.attackPower = GameCanvas.unitStats[this.index][12] * 47;
        this.rank = GameCanvas.unitStats[this.index][11];
        this.repairRate = GameCanvas.unitStats[this.index][15];
        this.drag = GameCanvas.unitStats[this.index][16];
        short index = GameCanvas.unitStats[this.index][13];
        // stat 18..20 gives (stat-17)*20, so 20, 40 or 60. Stat 15..17 gives (stat-14)*5, so 5, 10
        // or 15. Anything lower gives 2.
        this.maxAmmo = index >= 18 ? ((3 - (20 - index)) * 20) : (index >= 15 ? ((3 - (17 - index)) * 5) : 2);
        GameCanvas.aiFinished = false;
    }

    public final void setRpmFromLevel(int rpmLevel) {
        this.rpm = 300 + rpmLevel * 4;
    }

    /**
     * Copies only the ten stat fields. Position, flags and state stay as they are.
     */
    private void copyStateFrom(Sprite halfConvertingSprite) {
        this.attackPower = halfConvertingSprite.attackPower;
        this.rank = halfConvertingSprite.rank;
        this.rpm = halfConvertingSprite.rpm;
        this.maxAmmo = halfConvertingSprite.maxAmmo;
        this.buildTime = halfConvertingSprite.buildTime;
        this.baseSpeed = halfConvertingSprite.baseSpeed;
        this.index = halfConvertingSprite.index;
        this.cardSlot = halfConvertingSprite.cardSlot;
        this.repairRate = halfConvertingSprite.repairRate;
        this.drag = halfConvertingSprite.drag;
    }

    private void beginRound() {
        changePane = 0;
        this.level = 2;
        GameCanvas.lastKey = 0;
        if (!GameCanvas.isPlayerTurn) {
            defaultSpeed = 64;
            GameCanvas.clearTargets();
            this.active3 = true;
            getZone();
            if ((this.flags & 256) != 0) {
                GameCanvas.releaseOthers(false, this.slot);
            }
        }
        GameCanvas.activePlayer.animState[14] = 1;
        player.flags &= -257;
        int anInt = getZone();
        if ((this.flags & 4096) == 0) {
            if (anInt > 0 && anInt < 4) {
                // Only sprites 10..13 are checked, and the first one whose slot2 owns this zone
                // yields. anInt is 1..3 so that livesPerPlayer[anInt-1] stays within the three
                // entries.
                for (int i = 10; i < 14; i++) {
                    Sprite sprite;
                    if ((sprite = GameCanvas.sprites2[i]) != null) {
                        if (GameCanvas.livesPerPlayer[anInt - 1] == sprite.slot2) {
                            sprite.yieldTo(this);
                            break;
                        }
                        if (anInt == sprite.getRank()) {
                            GameCanvas.onSelectDirection(3);
                        }
                    }
                }
            }
            updateAnimClass();
        }
        targetIndex = -1;
        GameCanvas.sprites2[this.slot].active4 = true;
        this.frameRate = Math.abs(GameCanvas.random2.nextInt() % 6);
        GameCanvas.resumeMovingPieces();
        if (!GameCanvas.autoPlay) {
            GameCanvas.loadStep = 0;
        }
        player.active2 = false;
        player.active = false;
        // Bit 1 ends the battle. Otherwise the player is moved onto this sprite.
        if ((player.flags & 1) != 0) {
            player.flags = 2;
            GameCanvas.endBattle();
        } else {
            player.flags = 4;
            player.x = this.x;
            player.y = this.y;
        }
        if (!isSpecialSlot()) {
            if (this.slot != 4 && (GameCanvas.sprites2[4].flags & 15) != 0) {
                Sprite sprite2;
                (sprite2 = GameCanvas.sprites2[4]).flags = 16;
                sprite2.state = 3;
            } else if (this.slot != 6 && (GameCanvas.sprites2[6].flags & 15) != 0) {
                GameCanvas.sprites2[6].flags = 16;
                GameCanvas.sprites2[6].state = 3;
            }
        }
    }

    /**
     * destY is always lane+1. Any lane other than 2 or 3 uses the lane-1 spot. These spots match
     * targetLane 1..3 in updateHeading.
     */
    public final void setLane(int t) {
        this.lane = t;
        this.destY = t + 1;
        switch (t) {
            case 2:
                this.x = 0;
                this.y = -38400;
                this.frameRate = 256;
                break;
            case 3:
                this.x = -18560;
                this.y = -19456;
                this.frameRate = 384;
                break;
            default:
                this.x = 18560;
                this.y = -19456;
                this.frameRate = 128;
                break;
        }
    }

    // Bitwise integer square root.
    public static int integerSqrt(int anInt) {
        int k = 0;
        // 2^28 is the highest power of four an int can hold. j moves down two bits per step, so
        // the loop always runs 15 times.
        int j = 268435456;
        do {
            int l;
            if ((l = k + j) <= anInt) {
                anInt -= l;
                k = (k >> 1) + j;
            } else {
                k >>= 1;
            }
        } while ((j >>= 2) != 0);
        return k;
    }

    public final int distanceTo(int other_x, int other_y) {
        return integerSqrt(gridDistSq(this.x, this.y, other_x, other_y));
    }

    /**
     * Coordinates drop to 128-unit cells, floored for negatives by the arithmetic shift, and y
     * counts three times as much as x. For example, dx=256 and dy=128 give 2*2 + 3*3 = 13, and
     * distanceTo returns 3.
     */
    private static int gridDistSq(int x1, int y1, int x2, int y2) {
        x1 = x1 >> 7;
        y1 = y1 >> 7;
        x2 = x2 >> 7;
        y2 = y2 >> 7;
        int dx = (x1 - x2) * 1;
        int dy = (y1 - y2) * 3;
        return dx * dx + dy * dy;
    }

    public final void resetSpeedBoost() {
        speedBoost = 0;
        GameCanvas.startSequence(this.animState, 1);
    }

    public final void enterRecovery() {
        this.frameRate = this.velocityX;
        this.savedVelocityY = this.velocityY;
        this.frameCounter = 5;
        // Keeps only bit 32 before marking recovery with 8192. frameRate holds the old velocityX,
        // to pair with savedVelocityY.
        this.flags &= 32;
        this.flags |= 8192;
        this.state = 8;
    }

    public final void initPosition() {
        // The target lies on the opponent's side (negative x) unless it is the player's turn.
        // Landscape uses 16640 and portrait uses 19200.
        this.targetX = (0 - ((display.isLandscape() ? 16640 : 19200) - 0));
        this.targetY = (display.isLandscape() ? 3840 : 8960) + 5120;
        if (GameCanvas.isPlayerTurn) {
            this.targetX = (display.isLandscape() ? 16640 : 19200);
        }
        computeAim(260);
        GameCanvas.pressCount2++;
        GameCanvas.startSequence(this.animState, 0);
        this.flags = 8192;
        this.state = 7;
        this.destY = 0;
        this.frameRate = 0;
    }

    private void checkOvertake() {
        this.velocityX = this.velocityY = 0;
        int n = player.x - this.x;
        int y_1;
        if ((y_1 = player.y - this.y) > 0) {
            if (n != 0) {
                // The ratio is |dy/dx| in 1/128 units. Level 3 is set when the player is further
                // along +y and the ratio exceeds 64 (0.5), or when dx is 0.
                final int abs = Math.abs((y_1 << 7) / n);
                if ((n > 0) ? (abs > 256 || abs > 64) : (abs > 256 || abs > 64)) {
                    this.level = 3;
                }
            } else {
                this.level = 3;
            }
        }
        // Also runs when level was already 3 before this call.
        if (this.level == 3) {
            this.flags |= 16384;
            GameCanvas.startSequence(this.animState, 6);
            GameCanvas.clearTable(this.animState);
        }
    }

    private boolean updateLaneSync(int errorArrayIsSlotN) {
        boolean canEnterNextQueue = false;
        int l;
        if ((l = errorArrayIsSlotN) > 0) {
            Sprite railSprite = GameCanvas.findNearestEnemy(this.x, this.y);
            // Sync holds only while the nearest enemy shares destY and its hitY is strictly
            // between 0 and 9.
            if (railSprite != null && railSprite.destY == l && railSprite.hitY < 10 && railSprite.hitY > 0) {
                canEnterNextQueue = true;
                if (this.animState[6] != 3) {
                    GameCanvas.startSequence(this.animState, 3);
                }
            } else if (this.animState[6] == 3) {
                GameCanvas.startSequence(this.animState, 2);
            }
        }
        return canEnterNextQueue;
    }

    private void applyImpulse(int finalVelocity) {
        // Clears bits 1024 and 524288 and sets 4096. Bit 4096 makes updateHeading face along the
        // velocity.
        this.flags &= -1025;
        this.flags &= -524289;
        this.flags |= 4096;
        if (GameCanvas.activeTeam == 0) {
            int dx, dy;
            // With no velocity, the direction comes from the aim point, which is the cursor or the
            // player.
            if (this.velocityX == 0 && this.velocityY == 0) {
                final int x, y;
                if ((player.flags & 257) == 257) {
                    x = cursorX;
                    y = cursorY;
                } else {
                    x = player.x;
                    y = player.y;
                }
                dx = x - this.x;
                dy = y - this.y;
            } else {
                dx = this.velocityX;
                dy = this.velocityY;
            }

            int d = angleOf(dy, dx) >> 1;
            // sine and cosine are scaled by finalVelocity, then shifted right by 16 in total.
            this.velocityX = (int) ((long) sine(d) * finalVelocity >> 7) >> 9;
            this.velocityY = (int) ((long) cosine(d) * finalVelocity >> 7) >> 9;

        }
        GameCanvas.startSequence(this.animState, 7, true);
        GameCanvas.clearTable(this.animState);
        this.level = 3;
    }

    private boolean matchesFlags(int mask, int laneId, int slotId) {
        // The lane must differ from the slot. For animation classes 8 and up, the lane must also
        // be targetLane.
        return (((GameCanvas.inputFlags | GameCanvas.cursorY2) & mask) != 0
                && (slotId != laneId)
                && (this.animState[6] < 8 || targetLane == laneId)
        );
    }

    public final void placeAt(int tOx, int tOy, int side) {
        this.x = tOx;
        this.y = tOy;
        placeAtStart(side);
    }

    public final void reset() {
        placeAtStart(startSide());
    }

    private void placeAtStart(int side) {
        // Side 0 is positive x and side 1 is its mirror. The start sits 1280 further out and 3840
        // lower. For example, portrait side 0 gives (20480, 12800), moving toward (19200, 8960).
        final int startX = (side == 0 ? (display.isLandscape() ? 16640 : 19200) : (0 - ((display.isLandscape() ? 16640 : 19200) - 0))) +
                (side == 0 ? 1280 : (0 - 1280));
        final int k = 0;
        final int startY = (display.isLandscape() ? 3840 : 8960) + 3840;
        moveTo((side == 0 ? (display.isLandscape() ? 16640 : 19200) : (k - ((display.isLandscape() ? 16640 : 19200) - k))),
                (display.isLandscape() ? 3840 : 8960));
        setOffset(startX, startY);
    }

    public final void placeAtSpot(int offsetX, int offsetY) {
        placeAtGrid(offsetX, offsetY, startSide());
    }

    public final void placeAtGrid(int offsetX, int offsetY, int side) {
        final int startX = (side == 0 ? (display.isLandscape() ? 16640 : 19200) : (0 - ((display.isLandscape() ? 16640 : 19200) - 0))) +
                (side == 0 ? 1280 : (0 - 1280));
        final int k = 0;
        final int startY = (display.isLandscape() ? 3840 : 8960) + 3840;
        final int tx = side == 0 ? (display.isLandscape() ? 16640 : 19200) : (k - ((display.isLandscape() ? 16640 : 19200) - k));
        final int ty = display.isLandscape() ? 3840 : 8960;
        this.x = startX;
        this.y = startY;
        moveTo(tx, ty);
        setOffset(offsetX, offsetY);
    }

    private int startSide() {
        // Slots 1..9 follow activeTeam. Slot 0 and all other slots follow activeSide.
        switch (this.slot) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (GameCanvas.activeTeam != 0) {
                    return 1;
                } else {
                    return 0;
                }

        }
        if (GameCanvas.activeSide != 0) {
            return 1;
        } else {
            return 0;
        }

    }

    private static void updateStatusText() {
        // The checks run in order: the earlier frameTick match beats the finalStage ones. Falling
        // outside the window, or frameTick equal to finalStage, selects the default text.
        if (actionFlag > frameTick - 2 && frameTick != finalStage) {
            if (actionFlag == frameTick - 1) {
                statusText = GameCanvas.lookupString(19333192);
                return;
            }
            if (actionFlag == finalStage + 1) {
                statusText = GameCanvas.lookupString(19333194);
                return;
            }
            if (actionFlag >= finalStage + 2) {
                statusText = GameCanvas.lookupString(19333195);
                return;
            }
            statusText = null;
            return;
        }
        statusText = GameCanvas.lookupString(19333193);
    }
}
