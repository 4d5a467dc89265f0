import javax.microedition.lcdui.Display;

public final class Sprite
{
    public static byte[] dataBytes;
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
    public int aimAngle;
    public static int cursorX, cursorY;
    public static int frameIndex, hitY;
    public static int bounceCount;
    public static int frameCounter;
    public static int cpuThinkTime;
    public static int stepCount;
    public static int clipX, clipY, clipZ;
    public int distance;
    public int frameRate;
    public int state;
    public int flags;
    public int ammo;
    public int lastAction;
    public int speed;
    public boolean halved;
    public boolean active;
    public boolean active2;
    public boolean active3;
    public boolean active4;
    public int[] animState;
    public AnimatedMesh effect;
    public float scaleFactor;
    public static int targetIndex = -1;
    public static int targetCount;
    public static int heading;
    public static int offsetY;
    public static int buildQueue;
    public static int boost;
    public static boolean autoPlay;
    public static boolean facingRight;
    public static Sprite player;
    public static int[] pathBuffer = new int[2];
    public int attackPower;
    public int rank;
    public int index;
    public int facing;
    public static DataTable dataTable;

	/**
	 * Entries come in pairs per phase, with the player's turn in 0–7 and the other side in 8–15.
	 * Phase 3 on the computer's turn reads 14 and 15.
	 */
	public static int getWindowA() {
		return Game.windowTable[(Game.isPlayerTurn ? 0 : 8) + (Game.animationPhase << 1)];
	}
	public static int getWindowB() {
		return Game.windowTable[(Game.isPlayerTurn ? 0 : 8) + (Game.animationPhase << 1) + 1];
	}
	private int pickRange() {
		if (slot <= 6)
			return getWindowA();
		else
			return getWindowB();
	}
	/**
	 * Slots 0–9 keep the speed, since multiplying by 128 and shifting by 7 cancel out. Slots 10–13
	 * get 132/128, so 1000 becomes 1031.
	 */
	private int scaleByType(int i) {
		switch (slot) {
            case 0:
                return i * 128 >> 7;
            case 1:
            case 2:
                return i * 128 >> 7;
            case 3:
            case 5:
                return i * 128 >> 7;
            case 4:
            case 6:
                return i * 128 >> 7;
            case 7:
            case 8:
            case 9:
                return i * 128 >> 7;
            default:
                if (slot >= 10 && slot <= 13)
                    return i * 132 >> 7;
                return i;
        }
	}
       /**
        * Slot 0 outside referee mode 3 halves x and stretches y by 150/128, so (10, 10) becomes
        * (5, 11). Every other case shrinks both by 100/128, giving (7, 7).
        */
       private int[] scaleOffset(int i1, int k1) {
		int[] ai=new int[2];

        if (slot == 0 && Game.refereeMode != 3)
        {
            ai[0] = i1 * 64 >> 7;
            ai[1] = k1 * 150 >> 7;
        } else
        {
            ai[0] = i1 * 100 >> 7;
            ai[1] = k1 * 100 >> 7;
        }

		return ai;
    }
	/**
	 * Converts this sprite's speed into a per-frame velocity toward (targetX, targetY) and sets
	 * frameRate to the number of frames the trip takes. For example, a scaled speed of 256 over 10
	 * cells (1280 units) gives a ratio of 13107, a velX of 255 for dx = 1280, and a frameRate of
	 * 5.
	 */
	private void computeAim(int i)
    {
        int j = scaleByType(i);
        int ai[] = scaleOffset((targetX >> 7) - (posX >> 7), (targetY >> 7) - (posY >> 7));
        distance = integerSqrt(ai[0] * ai[0] + ai[1] * ai[1]);
        // A zero distance would divide by zero below, so the sprite stays still with no travel
        // frames.
        if (distance == 0)
        {
            velX = velY = frameRate = 0;
            return;
        }
        distance <<= 7;
        // j << 16 is computed in int before widening, so the scaled speed must stay below 32768.
        frameRate = (int)(((long)(j << 16)) / (long)distance);
        velX = frameRate * (targetX - posX) >> 16;
        velY = frameRate * (targetY - posY) >> 16;
        // frameRate is reused here, first as a 16.16 ratio and then as the frame count.
        frameRate = (int)(((long)distance) / (long)j);
        distance >>= 7;
    }
    /**
     * ball must be non-zero and at most 73309, otherwise the divisor j becomes zero. For example,
     * ball = 100 gives j = 733.
     */
    private static int calcTravelTime(int ball) {
		long j = 387072000L / (long)(5280 * ball);
    	// The height difference between table entries 442 and 433 is scaled by 61 in phases 0–1
    	// and by 56 otherwise.
    	return (int)((0 - (Sprite.dataTable.get(433) << 7) + (Sprite.dataTable.get(442) << 7)) * (Game.animationPhase < 2? 61 : 56) / j);
    }
    /**
     * Boxes reach ±768 around each centre, and touching edges count as overlap. A slot of 0 or
     * less is never tested.
     */
    private boolean overlapsUnit(int slot) {
		
        boolean flag = false;
        if (slot > 0 ){
			int[] ai=new int[4];
			int[] ai1=new int[4];
			ai[0] = posX - 768;
			ai[1] = posY - 768;
			ai[2] = posX + 768;
			ai[3] = posY + 768;
			ai1[0] = Game.sprites2[slot].posX - 768;
			ai1[1] = Game.sprites2[slot].posY - 768;
			ai1[2] = Game.sprites2[slot].posX + 768;
			ai1[3] = Game.sprites2[slot].posY + 768;
		
        flag = ai[0] <= ai1[2] && ai[2] >= ai1[0] && ai[1] <= ai1[3] && ai[3] >= ai1[1];
		}
		return flag;
    
    }
	public static void vibrate(){
		Display.getDisplay(GloftDJ73.instance).vibrate(300);
	}
    private void chooseShot(boolean isFieldGoal, int dir) {
		Game.unitStats[Game.player.index][19]++;
        
        Game.player.active2 = false;
        int n2 = 0;
        int i;
        int n4 = 0;
        this.flags = 4353;
        Sprite.autoPlay = false;
        // Only on the computer's turn, bits 0x18 are cleared on slots 10–13 that are present.
        if (!Game.isPlayerTurn)
            for (int k = 10; k < 14; k++)
                if (Game.sprites2[k] != null)
                    Game.sprites2[k].flags &= ~0x18;
        int l = Math.abs(Game.random2.nextInt() % 100);
        int i1 = 1300;
        int j1 = Game.player.attackPower;
        int k1 = 1300 + j1;
        if (isFieldGoal)
        {
            i1 = 325;
            k1 = 625;
            Sprite.offsetY = Game.random2.nextInt() % 7;
            // Both values can be negative here, since no abs is taken: heading is -77..77 and
            // offsetY -6..6.
            i = Sprite.heading = Game.random2.nextInt() % 78;
        } else
        if (Game.difficulty2 == 5)
        {
            // For any other dir the heading keeps its previous value.
            switch (dir)
            {
            case 3:
                i = -14 - Math.abs(Game.random2.nextInt() % 64);
                Sprite.heading = i;
                break;

            case 1:
                i = 14 + Math.abs(Game.random2.nextInt() % 64);
                Sprite.heading = i;
                break;

            case 2:
                i = -42 + Math.abs(Game.random2.nextInt() % 85);
                Sprite.heading = i;
                break;
            }
        } else
        {
            int angleOffset = 10;
            if (Game.player.facing == Game.bossSprite.facing)
                angleOffset = -10;
            // Score that picks the shot quality band: a roll of 0–99 minus 21, plus 3 per rank,
            // minus buildQueue, plus 10 when facing differs from bossSprite (minus 10 when equal).
            // Phase and game type then add their own offsets.
            n2 = (l - 21) + Game.player.rank * 3 - Sprite.buildQueue + angleOffset;
            if (Game.animationPhase == 0)
            {
                if (Game.isPlayerTurn)
                    n2 += 15;
                else
                    n2 -= 10;
            } else
            if (Game.animationPhase == 2)
            {
                if (Game.isPlayerTurn)
                    n2 -= 5;
                else
                    n2 += 5;
            } else
            if (Game.animationPhase == 3)
            {
                if (Game.isPlayerTurn)
                    n2 -= 10;
                else
                    n2 += 10;
            }
            switch (Game.gameType)
            {
            default:
                break;

            case 1:
                n2 += 20;
                break;

            case 3:
                n2 += 15;
                break;

            case 6:
                n2 += 10;
                break;
            }
            byte byte0 = classifyCell(posX, posZ);
            if (!Game.isPlayerTurn)
            {
                // the computer picks its own shot type
                int pick = Math.abs(Game.random2.nextInt() % 100);
                if (pick < 60)
                    Game.player.lastAction = 5;
                else
                if (pick < 70)
                    Game.player.lastAction = 2;
                else
                if (pick < 80)
                    Game.player.lastAction = 4;
                else
                if (pick < 90)
                    Game.player.lastAction = 6;
                else
                    Game.player.lastAction = 8;
            }
            // Any action other than 2, 4, 5, 6 or 8 is treated as 5.
            switch (Game.player.lastAction)
            {
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
                break;

            default:
                Game.player.lastAction = 5;
                break;
            }
            // Actions 4 and 6 from the listed cells drop into the lowest band. From other cells
            // they fix the side through n4, chosen by facing.
            if (Game.player.lastAction == 4)
                if (byte0 == 3 || byte0 == 6 || byte0 == 9)
                    n2 = 0;
                else
                    n4 = Game.player.facing != 0 ? 2 : 1;
            else
            if (Game.player.lastAction == 6)
                if (byte0 == 1 || byte0 == 4 || byte0 == 7)
                    n2 = 0;
                else
                    n4 = Game.player.facing != 0 ? 1 : 2;
            // About 90% of shots take the banded path. The rest are wild shots, and dir 2 there
            // sets offsetY to 128 or more, which reverses velX and raises pendingDialog.
            if (l < 90)
            {
                l = Math.abs(Game.random2.nextInt() % 3);
                if (n4 == 1)
                {
                    Sprite.heading = 0 - Math.abs(Game.random2.nextInt() % 71);
                    k1 -= 30;
                } else
                if (n4 == 2)
                {
                    Sprite.heading = 0 + Math.abs(Game.random2.nextInt() % 71);
                    k1 -= 20;
                } else
                if (l == 0)
                {
                    n4 = 1;
                    Sprite.heading = 0 - Math.abs(Game.random2.nextInt() % 64);
                    k1 -= 20;
                } else
                if (l == 1)
                {
                    n4 = 2;
                    Sprite.heading = 0 + Math.abs(Game.random2.nextInt() % 64);
                    k1 -= 20;
                } else
                {
                    Sprite.heading = -35 + Math.abs(Game.random2.nextInt() % 35);
                    k1 += 70;
                }
                if (Game.player.lastAction == 5 || Game.player.lastAction == 4 || Game.player.lastAction == 6)
                {
                    if (n2 < 20)
                    {
                        l = Math.abs(Game.random2.nextInt() % 3);
                        if (l > 1)
                        {
                            Sprite.offsetY = 99 + Math.abs(Game.random2.nextInt() % 21);
                            k1 = 1500;
                        } else
                        if (l > 0)
                        {
                            Sprite.offsetY = -7 - Math.abs(Game.random2.nextInt() % 14);
                            i1 = 1450;
                            k1 = 1500;
                        } else
                        {
                            Sprite.offsetY = 21 + Math.abs(Game.random2.nextInt() % 14);
                            i1 = 1000;
                            k1 -= 700;
                        }
                    } else
                    if (n2 < 25)
                    {
                        Sprite.offsetY = 56 + Math.abs(Game.random2.nextInt() % 14);
                        k1 -= 550;
                    } else
                    if (n2 < 30)
                    {
                        Sprite.offsetY = 21 + Math.abs(Game.random2.nextInt() % 14);
                        i1 = 1500;
                        k1 = 1600;
                    } else
                    if (n2 < 35)
                    {
                        Sprite.offsetY = 35 + Math.abs(Game.random2.nextInt() % 7);
                        k1 = 1450;
                    } else
                    if (n2 < 55)
                    {
                        i1 = 1925;
                        k1 += 700;
                        Sprite.offsetY = -42 - Math.abs(Game.random2.nextInt() % 14);
                    } else
                    if (n2 < 63)
                    {
                        i1 = 1680;
                        k1 = 1800 + (Game.player.attackPower << 3) / 47;
                        Sprite.offsetY = 42 + Math.abs(Game.random2.nextInt() % 35);
                    } else
                    if (n2 >= 90)
                    {
                        if (n2 < 110)
                        {
                            i1 = 1600;
                            k1 += 500;
                            Sprite.offsetY = 14 + Math.abs(Game.random2.nextInt() % 21);
                        } else
                        {
                            i1 = 1620;
                            k1 = 1680 + (Game.player.attackPower << 3) / 47;
                            Sprite.offsetY = 56 + Math.abs(Game.random2.nextInt() % 14);
                        }
                    } else
                    {
                        i1 = 1825;
                        k1 += 700;
                        l = Math.abs(Game.random2.nextInt());
                        Sprite.offsetY = -14 - l % 21;
                        if (n4 == 1)
                        {
                            if ((l & 1) == 0)
                                i = -7 - Math.abs(Game.random2.nextInt() % 7);
                            else
                                i = -42 + Math.abs(Game.random2.nextInt() % 7);
                        } else
                        if (n4 == 2)
                        {
                            if ((l & 1) == 0)
                                i = 7 + Math.abs(Game.random2.nextInt() % 7);
                            else
                                i = 39 + Math.abs(Game.random2.nextInt() % 7);
                        } else
                        if ((l & 1) != 0)
                            i = -7 - Math.abs(Game.random2.nextInt() % 7);
                        else
                            i = 7 + Math.abs(Game.random2.nextInt() % 7);
                        Sprite.heading = i;
                    }
                } else
                {
                    switch (Game.player.lastAction)
                    {
                    default:
                        break;

                    case 2:
                        if (byte0 > 6)
                        {
                            Sprite.offsetY = -7 - Math.abs(Game.random2.nextInt() % 14);
                            i1 = 1450;
                            k1 = 1500;
                        } else
                        if (n2 < 20)
                        {
                            Sprite.offsetY = 99 + Math.abs(Game.random2.nextInt() % 21);
                            k1 = 1500;
                        } else
                        if (n2 < 40)
                        {
                            Sprite.offsetY = 56 + Math.abs(Game.random2.nextInt() % 14);
                            k1 -= 550;
                        } else
                        if (n2 < 65)
                        {
                            i1 = 1680;
                            k1 = 1800 + (Game.player.attackPower << 3) / 47;
                            Sprite.offsetY = 42 + Math.abs(Game.random2.nextInt() % 35);
                        } else
                        {
                            i1 = 1620;
                            k1 = 1680 + (Game.player.attackPower << 3) / 47;
                            Sprite.offsetY = 56 + Math.abs(Game.random2.nextInt() % 14);
                        }
                        break;

                    case 8:
                        if (byte0 < 4)
                        {
                            Sprite.offsetY = 99 + Math.abs(Game.random2.nextInt() % 21);
                            k1 = 1500;
                        } else
                        if (n2 < 20)
                        {
                            Sprite.offsetY = -7 - Math.abs(Game.random2.nextInt() % 14);
                            i1 = 1450;
                            k1 = 1500;
                        } else
                        if (n2 < 60)
                        {
                            i1 = 1925;
                            k1 += 700;
                            Sprite.offsetY = -42 - Math.abs(Game.random2.nextInt() % 14);
                        } else
                        {
                            i1 = 1825;
                            k1 += 700;
                            l = Math.abs(Game.random2.nextInt() % 3);
                            Sprite.offsetY = -14 - l % 21;
                            if (l > 2)
                                i = -7 - Math.abs(Game.random2.nextInt() % 7);
                            else
                            if (l > 1)
                                i = -42 + Math.abs(Game.random2.nextInt() % 7);
                            else
                            if (l > 0)
                                i = 7 + Math.abs(Game.random2.nextInt() % 7);
                            else
                                i = 39 + Math.abs(Game.random2.nextInt() % 7);
                            Sprite.heading = i;
                        }
                        break;
                    }
                }
            } else
            {
                Sprite.offsetY = Math.abs(Game.random2.nextInt() % 85);
                if (dir == 3)
                    i = -71 - Math.abs(Game.random2.nextInt() % 35);
                else
                if (dir == 2)
                {
                    Sprite.offsetY = 128 + Math.abs(Game.random2.nextInt() % 28);
                    i = -92 + Math.abs(Game.random2.nextInt() % 56);
                } else
                {
                    i = 64 + Math.abs(Game.random2.nextInt() % 35);
                }
                Sprite.heading = i;
            }
        }
        // Headings within ±30 raise the minimum speed by 200 and all others by 80.
        if (Sprite.heading <= 30 && Sprite.heading >= -30)
        {
            if (Sprite.heading <= 43 && Sprite.heading >= -43)
            {
                if (Sprite.heading <= 71 && Sprite.heading >= -71)
                    i1 += 200;
                else
                    i1 += 150;
            } else
                i1 += 150;
        } else
            i1 += 80;

        Game.renderFrame2();
        // Clamping keeps k1 - i1 non-negative. When the two are equal the random spread is
        // skipped, since a modulo by zero would throw.
        if (i1 > k1)
            i1 = k1;
        this.speed = i1;
        if (k1 != i1)
            this.speed += Math.abs(Game.random2.nextInt() % (k1 - i1));
        // boost is in 1/128 steps, so a boost of 128 doubles the speed.
        this.speed += this.speed * Sprite.boost >> 7;
        // The player's bonus shrinks with phase: 15/128 at phase 0 (1500 becomes 1675), then 12, 8
        // and 6.
        if (Game.isPlayerTurn && Sprite.cpuThinkTime >= 15)
            if (Game.animationPhase == 0)
                this.speed += this.speed * 15 >> 7;
            else if (Game.animationPhase == 1)
                this.speed += this.speed * 12 >> 7;
            else if (Game.animationPhase == 2)
                this.speed += this.speed * 8 >> 7;
            else
                this.speed += this.speed * 6 >> 7;
        boolean bool=false;
		if (Game.difficulty2 == 5)
        {
            // grenadeCount is a percent chance that keeps growing across calls while cpuThinkTime
            // is at least 15.
            if (Sprite.cpuThinkTime >= 15)
                Game.grenadeCount += 10;
            if (Math.abs(Game.random2.nextInt() %100 ) < Game.grenadeCount)
            {
                Game.addProgress();
                bool = true;
                Sprite.offsetY = 35 + Math.abs(Game.random2.nextInt() % 28);
                if (Sprite.offsetY > 45)
                    j1 -= 200;
                else
                    j1 += 50;
            } else {
                Game.pauseGame();
				Sprite.offsetY = Math.abs(Game.random2.nextInt() % 128);
			}
			// This replaces every earlier speed bonus. j1 >> 1 must not be zero (j1 of 0 or 1), or
			// the modulo throws.
			this.speed = i1 + Math.abs(Game.random2.nextInt() % (j1 >> 1));
        }
        // Replays the stored shot. The values are written back right after, so the next replay
        // repeats this one.
        if (Game.hardcodeHit) {
            this.speed = Game.ballPower;
            Sprite.offsetY = Game.fadeTarget;
            Sprite.heading = Game.fadeSpeed;
        }
		Game.ballPower = this.speed;
		Game.fadeTarget = Sprite.offsetY;
		Game.fadeSpeed = Sprite.heading;
        // The flight is simulated from the origin at height 2560 (320 << 3), so targetX and
        // targetY come out as the landing offset. The real position is put back afterwards.
        int ballX = this.posX;
        int ballY = this.posY;
        int ballZ = this.posZ;
        this.posX = 0;
        this.posY = 0;
        this.posZ = 320 << 3;
        computeVelocity(this.speed);
        simulateFlight();
        if (Game.difficulty2 == 5)
        {
            int i2;
            if ((i2 = Game.classifyPosition(targetX, targetY)) == 127 && bool)
            {
                if (Sprite.offsetY < 10)
                    Sprite.offsetY = 10 + Game.random2.nextInt() % 30;
                // Each pass adds 100 to the speed and re-simulates the whole flight until
                // clampValue drops below -3000.
                while (Game.clampValue(frameIndex, hitY) >= -3000)
                {
                    this.speed += 100;
                    computeVelocity(this.speed);
                    simulateFlight();
                }
                // This adds between -49 and 149, since nextInt() % 100 can be negative.
                this.speed += 50 + Game.random2.nextInt() % 100;
                computeVelocity(this.speed);
                simulateFlight();
            }else
            if (i2 == 0 && !bool)
            {
                while (Game.distanceToLeft(frameIndex, hitY) <= 512)
                {
                    this.speed -= 50;
                    computeVelocity(this.speed);
                    simulateFlight();
                }
                // This subtracts between 1 and 99.
                this.speed -= 50 + Game.random2.nextInt() % 50;
                computeVelocity(this.speed);
                simulateFlight();
            }
        }
        
        this.posX = ballX;
        this.posY = ballY;
        this.posZ = ballZ;

		// The perpendicular of the horizontal velocity. findNearest ranks units by the absolute
		// dot product with it, which measures their sideways offset from the flight line, and
		// scaling does not change that order.
		Sprite.pathBuffer[0] = this.velY;
        Sprite.pathBuffer[1] = -this.velX;
		normalizeVector(pathBuffer);
        Game.focusUnit = this;
        Sprite.facingRight = Sprite.heading > 0;
        targetIndex = -1;
        Sprite.clipX = this.velX;
        Sprite.clipY = this.velY;
        Sprite.clipZ = this.velZ;
        // Backward shots raise dialog 1 for a heading of zero or less and 2 otherwise.
        if (Sprite.offsetY >= 128)
            Game.pendingDialog = Sprite.heading <= 0 ? 1 : 2;
        if (Game.cheatSelection != 0 && Game.isPlayerTurn && this.speed > 1500 ) vibrate();
        
    }
    /**
     * Trig values are 16.16 fixed point. sin(offsetY) gives the horizontal part and cos(offsetY)
     * the vertical part. The horizontal magnitude is returned.
     */
    private int computeVelocity(int i) {
        int k = sine(Sprite.offsetY) * i >> 16;
        this.velX = (cosine(Sprite.heading) * k >> 16 << 7) / 128;
        this.velY = (-(sine(Sprite.heading) * k >> 16) << 7) / 128;
        this.velZ = cosine(Sprite.offsetY) * i >> 16;
        // An offsetY of 128 or more sends the ball backwards.
        if (Sprite.offsetY >= 128)
            this.velX = -this.velX;
        return k;
    }
/**
 * Flies a copy of the current shot and then restores position and velocity. Only targetX, targetY,
 * distance, frameRate and the static landing and cursor fields keep the result.
 */
private void simulateFlight() {
		int savedVelX=this.velX;
		int savedVelY=this.velY;
		int savedVelZ=this.velZ;
		int savedX=this.posX;
		int savedY=this.posY;
		int savedZ=this.posZ;
        Game.hitCount = this.posX >> 7;
        Game.missCount = this.posY >> 7;

        boolean flag = false;
        this.frameRate = 0;
        do
        {
            this.frameRate++;
            // gravity
            this.velZ -= 34;
            this.posX += this.velX;
            this.posY += this.velY;
            this.posZ += this.velZ;
			
            if (Game.difficulty2 == 5 || !canContinue())
            {
                // On difficulty 5, or when canContinue() is false, the ball follows a plain arc.
                // Otherwise it takes one step, follows the path and stops.
                if (this.posZ < 1<<7)
                    break;
                // first point on the way down below this height
                if (this.velZ < 0 && this.posZ <= 2730 && !flag)
                {
                    flag = true;
                    Sprite.cursorX = this.posX;
                    Sprite.cursorY = this.posY;
                }
            } else{
				advanceAlongPath();
                Sprite.frameIndex = this.posX;
                Sprite.hitY = this.posY;
				break;
				}
        } while (true);
        
		Sprite.frameIndex = this.posX;
        Sprite.hitY = this.posY;
        // If the ball never passed below 2730 on the way down, the cursor falls back to the
        // landing point.
        if (!flag)
        {
            Sprite.cursorX = Sprite.frameIndex;
            Sprite.cursorY = Sprite.hitY;
        }
		
        this.targetX = this.posX;
        this.targetY = this.posY;
        this.velX = savedVelX;
        this.velY = savedVelY;
        this.velZ = savedVelZ;
        this.posX = savedX;
        this.posY = savedY;
        this.posZ = savedZ;
        int dx = (this.targetX >> 7) - (this.posX >> 7);
        int dy = (this.targetY >> 7) - (this.posY >> 7);
		
		this.distance = integerSqrt(dx * dx + dy * dy);
    }
	/**
	 * Runs only on the computer's turn. It tries to shoot with slots 1–6, otherwise it picks a
	 * landing check or slots 7–9.
	 */
	public final void selectTarget() {

        if (!Game.isPlayerTurn)
        {
            Game.pressCount = 0;
			Game.clearTargets2();
			Sprite sprite;
			
			if ((sprite = findNearest(1, 6)).canShoot())
            {
                Game.pressCount = sprite.slot;
            } else
            {
                // landing point outside the playable area
                boolean bool = Sprite.hitY <= -1000 || Sprite.frameIndex <= -675 || Sprite.frameIndex >= 675 || Sprite.hitY >= 160;
                if (bool || Game.classifyPosition(Sprite.frameIndex, Sprite.frameIndex) == 1)
                    Game.focusUnit = sprite = this;
                else if (this.distance << 7 > 51300)
                    sprite = Game.findNearestInRange(Sprite.cursorX, Sprite.cursorY, 7, 9);
                else
                    sprite = findNearest(7, 9);
            }
            // Slot 0 is never activated.
            if (sprite.slot != 0 && Game.difficulty3 == 0)
            {
                sprite.active3 = true;
                sprite.ammo = 1;
            }
        }
    }
	/**
	 * With offsetY above 28, a distance of exactly 381 returns false because the first test wins.
	 */
	private boolean canShoot() {
		if (Sprite.offsetY > 28 && Sprite.player.distance >= 381)
			return false;
		if (Sprite.player.distance <= 381)
			return true;
		this.chasePlayer();
		this.state = 0;
		this.flags = 16;
		int j = 5;
		// When the player's velY is zero, only the base 5 frames count.
		if (Sprite.player.velY != 0)
			j += Math.abs((0 - this.targetY) / Sprite.player.velY);
		return j >= this.frameRate;
	}
    
	/**
	 * Both ends are inclusive and slot 2 is always skipped. On a tie the lower slot stays. Every
	 * slot in the range must be non-null.
	 */
	private static Sprite findNearest(int i, int j)
    {
        int k = 0x7fffffff;
        Sprite sprite = null;
        int ai[] = new int[2];
        for (int l = i; l <= j; l++)
        {
            if (l == 2)
                continue;
            Sprite sprite1 = Game.sprites2[l];
            ai[0] = sprite1.posX - Sprite.player.posX;
            ai[1] = sprite1.posY - Sprite.player.posY;
            int i1;
            if ((i1 = Math.abs(Sprite.dotProduct(Sprite.pathBuffer, ai))) < k)
            {
                k = i1;
                sprite = sprite1;
            }
        }

        return sprite;
    }
}
