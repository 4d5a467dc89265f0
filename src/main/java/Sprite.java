/*
 * Moves every object on the field in 7-bit fixed point, one frame per update() call, and the slot
 * picks the behaviour. Slot 0 flies pitches, hits and throws, slots 1 to 9 chase and throw it,
 * slot 10 sprites run the bases, and slots 14 to 20 step their animation sequences. All sprites
 * share static state such as ball, catchX/catchY, landingX/landingY, pathNormal, heading,
 * elevation and throwerSlot, along with Game's arrays. moveTo and computeAim turn a target into
 * velX/velY and a framesLeft count, which the per-state code then steps down. loadSineTable and
 * loadAngleTable must run before any angle code.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;

/**
 * An object on the playing field. {@link #update()} advances it by one frame according to
 * its slot and its current state.
 *
 * Positions and velocities are fixed point with 7 fractional bits. ">> 7" gives pixels and "/ 128"
 * gives world units.
 */
public final class Sprite	{


	/**
	 * slot chooses the branch taken in the constructor, update(), render() and startSide().
	 * rosterIndex is the value stored in Game.tagUpRunners and compared with safeRunnerSlot, so
	 * for slot 10 it is the sprites index (10..13) and not the slot.
	 */
	public int			slot, rosterIndex ;
	
	/**
	 * posZ is height. The flight code treats 128 as ground level and clamps the ball there, while
	 * posY grows toward the plate and falls toward the outfield, with the lane point of base 2 at
	 * -38400.
	 */
	public int			posX, posY, posZ ;

	/**
	 * Per-frame deltas in the same fixed point. In flight the ball's velZ loses 34 each frame, and
	 * moveTo, computeAim and startMove overwrite velX/velY whenever a new move begins.
	 */
	public int			velX, velY, velZ ;

	/**
	 * The point that computeAim aims at. simulateFlight leaves the landing point here,
	 * releasePitch uses targetX with targetZ as the plate aim, and runToBase and startRunToBase
	 * set the fixed lane points.
	 */
	public int			targetX, targetY ;

	/**
	 * Height at the end of a pitch or of the return throw in state 12. releasePitch,
	 * pickPitchTarget and simulatePitch read and write it, and Game.plateZ receives it.
	 */
	public int			targetZ ;

	/**
	 * waypointX/waypointY are queued by queueWaypoint together with flag 0x100000. updateFielder
	 * moves there once the current move's framesLeft runs out.
	 */
	public int			waypointX ;

	public int				waypointY;

	/**
	 * Quarter-wave lookup in 16.16 fixed point, indexed 0..128 by sine and cosine, which use 512
	 * angle steps per full turn.
	 */
	public static int[]		sineTable ;
	/**
	 * Stored by reference. angleOf indexes it with a slope ratio from 0 to 255 and adds or
	 * subtracts the result from an octant base in 1024 steps per turn.
	 */
	public static byte[]	angleTable ;

	/**
	 * Length of the current move in cells, that is whole units after >>7. Callers compare
	 * ball.distance against thresholds such as 65, 250, 330, 381 and 400.
	 */
	public int				distance ;
	/**
	 * Frames left in the current move or flight. The flight code lets it run below zero and ends
	 * the flight after it passes -10.
	 */
	public int				framesLeft ;
	/**
	 * Ease-in counter. Moves start at reduced speed until it reaches 13, slowToStop reuses it as a
	 * 5..0 countdown, and -1 there ends the decay.
	 */
	public int				easeStep ;
	/**
	 * Per-slot state machine. For slot 0 the values 0..7 select a pitch type and 9..13 are flight,
	 * throw and return states. For fielders and runners, 2 means moving and 3 means standing or
	 * deciding.
	 */
	public int				state ;
	/**
	 * Bit set whose meaning depends on slot. moveTo replaces it with 64 (moving) or 16 (arrived),
	 * which clears any bits set before the call.
	 */
	public int				flags ;
	/**
	 * Lane number from 1 to 4, where 4 is the lane point at (0,0). A runner at base 4 heading to
	 * targetBase 1 counts as forced by forcedBase.
	 */
	public int				base ;
	public int				targetBase ;
	/**
	 * Fielders use it as a control mode: 1 runs under keys, 2 aims a throw and 3 dives or jumps.
	 * Runners count frames standing on base in it, and activate sets 30.
	 */
	public int				ammo ;
	/**
	 * Keypad-style direction code from 1 to 9 for the last move. For the batter, hitBall reads it
	 * as the shot type and accepts 2, 4, 5, 6 or 8, replacing anything else with 5.
	 */
	public int				keyDirection ;
	/**
	 * Runners keep base progress here as 128 per base plus lane progress out of 128, which is what
	 * currentBase reads. The ball keeps its launch speed here, and markOut parks velX in it.
	 */
	public int				speed ;
	/**
	 * Runner key group set by assignRunKey as 2, 4 or 8. markOut parks velY here for slowToStop.
	 */
	public int				keyMask ;
	public boolean			pastHalfway ;
	public boolean			active ;
	public boolean			isMoving ;
	public boolean			hidden = false;
	public boolean			released ;
	public boolean			controlled ;
	public boolean			hasBall ;
	public boolean			fielded ;
	/**
	 * Set by updateHeading only while a throw is being charged and the throw sequence is below
	 * frame 5, and cleared on every updateHeading call.
	 */
	public boolean			invulnerable ;

	/**
	 * Animation table. The code reads index 5, index 6 as the current sequence, index 7 as the
	 * queued sequence (-1 for none), index 8 as the frame, and index 14 for the ball's display
	 * mode.
	 */
	public int[]			animState ;
	public AnimatedMesh		mesh ;
	public float			scale ;
	/**
	 * Facing in degrees. The 1024-step result of angleOf is converted with *360/1024.
	 */
	public int				baseAngle ;

	/**
	 * First point of the simulated flight at or below height 2730 on the way down, or the landing
	 * point if there is none. Fielders run here to make a catch.
	 */
	public static int		catchX, catchY ;
	public static int		landingX, landingY ;
	/**
	 * 20 random values from 0 to 2, drawn by releasePitch for state 6 and read by stepKnuckleball
	 * through knuckleStep. The constructor zeroes them.
	 */
	public static short[]	knuckleSteps		= new short[ 20 ] ;
	public static int		knuckleStep ;
	/**
	 * First and last frames in which a swing connects. computeSwingWindow fills them for every
	 * pitch, and updateTimingText and the plate checks read them.
	 */
	public static int		swingWindowStart ;
	public static int		swingWindowEnd ;
	/**
	 * Frame counter since release. releasePitch resets it to 0, and the slot-15 render advances
	 * it.
	 */
	public static int		pitchFrame ;
	public static String	timingText ;
	/**
	 * Counts steps of the batter's swing input. returnToStance resets it to 0, and 15 marks a
	 * finished swing in the hitBall speed bonus.
	 */
	public static int		swingStep ;
	public static int		countdown ;
	public static int		pitchMph ;
	/**
	 * Target lane from 1 to 4, picked from the throw keys in update and read by updateHeading to
	 * face the throw.
	 */
	public static int		throwBase ;
	public static int		clipX, clipY, clipZ ;
	/**
	 * Shot direction in the 512-step units of sine and cosine. The sign selects the side through
	 * shotToRight, and isFair accepts -64..64.
	 */
	public static int		heading ;
	/**
	 * Launch angle in the same 512 steps. Negative values give a downward velZ, and 128 or more
	 * flips velX in setLaunchVelocity.
	 */
	public static int		elevation ;
	public static int		framesToHalfway ;
	public static int		pitchAccelX ;
	public static int		playFrames		= 0 ;
	/**
	 * Slot of the sprite that last released the ball, or -1 when nothing is in flight from a
	 * throw. Both the catch scan and update's state 10 index sprites with it.
	 */
	public static int		throwerSlot			= -1 ;
	/**
	 * Number of slot-10 sprites in play. Each slot-10 constructor call raises it, putOutBy lowers
	 * it without going below zero, and several decisions test it against 0 or 1.
	 */
	public static int		runnerCount ;
	public static int		pitchBreak ;
	public static int		pitchAccelY ;
	/**
	 * Percentage used each frame by the batter logic in update slot 14. simulatePitch sets it from
	 * the pitch zone and the history, and updateFielder slot 2 compares it with 64 and 128.
	 */
	public static int		swingChance ;
	/**
	 * Extra launch speed in 1/128 steps, applied in hitBall and set by simulatePitch when a pitch
	 * pattern repeats.
	 */
	public static int		shotBoost ;
	public static int		contactChance ;
	/**
	 * Next write position in pitchHistory. Once it would reach 5 it stays at 4 and the history
	 * shifts.
	 */
	public static int		historyIndex ;
	/**
	 * Frames during which a fielder holding the ball has stood on a base. isSafeAtBase turns
	 * min(5, baseHoldTicks) into the chance of an out.
	 */
	public static int		baseHoldTicks ;
	/**
	 * Frames until a dive is allowed again. update lowers it every frame for a controlled fielder,
	 * fieldBall clears it, and the end of a dive sets it to 30.
	 */
	public static int		diveCooldown ;
	public static int		stepCount ;
	/**
	 * One byte per recent pitch, holding the inner-target bit, the pitch state and the plate cell,
	 * and used by simulatePitch to set swing and contact odds.
	 */
	public static byte[]	pitchHistory	= new byte[ 5 ] ;
	public static int		ammo3b ;
	public static boolean	homeRunTrot ;
	public static boolean	shotToRight ;
	/**
	 * Throw strength in 1/128 steps, used only below 128 when playerBats is false. Holding the
	 * throw keys raises it by 11 per frame, and fieldBall and throwToBase reset it to 64.
	 */
	public static int		throwScale	= 64 ;
	/**
	 * The shared ball sprite, dereferenced by every fielder and runner routine, so it must be set
	 * before any update.
	 */
	public static Sprite	ball ;
	/**
	 * Unit-length (128) normal to the last shot's horizontal velocity, written by hitBall and read
	 * by interceptBall, distanceFromFlightLine and nearestToFlightLine.
	 */
	public static int[]		pathNormal		= new int[ 2 ] ;
	/**
	 * rosterIndex of a runner that won a close play in isSafeAtBase. The fielder's tag scan skips
	 * that runner once and then resets the field to -1.
	 */
	public static int		safeRunnerSlot	= -1 ;

	/**
	 * power holds the unitStats value times 47, which pickPitchTarget and hitBall divide by 47
	 * again.
	 */
	public int				power ;
	public int				contact ;
	/**
	 * runSpeed is 300 plus 4 per stat point. computeAim divides by it, so it must stay nonzero.
	 */
	public int				runSpeed ;
	public int				stealChance ;
	/**
	 * About runSpeed/sqrt(2), used for keypad diagonals so diagonal moves cover ground at the same
	 * rate.
	 */
	public int				diagonalSpeed ;
	public int				throwSpeed ;
	/**
	 * Row of Game.unitStats for this sprite, used to read stats and to count events such as index
	 * 19 in hitBall.
	 */
	public int				statsRow ;
	public int				repairRate ;
    /**
     * 1 mirrors the mesh in render and flips the pitch offsets and hitting sides. 0 is the other
     * side.
     */
    public int              handedness;
    public int              drag;

	/**
	 * Layout value table. getValue indices such as 433, 440, 441, 442 and 448 give pitch and plate
	 * positions in whole units, which the code shifts by 7.
	 */
	public static LayoutManager	layoutManager = null ;
	private boolean			locked = false ;

    public static int pointerState;
    public static int missCount;
    public static int tickCount;
    /**
     * pitchAccelX/Y/Z are per-frame velocity increments set by releasePitch. advancePitch adds
     * them, and stepChangeup halves them.
     */
    public static int pitchAccelZ;
    /**
     * Per-frame bend of a breaking pitch or the return throw. The start routines compute it, and
     * the step routines add it.
     */
    public static int curveStep;
    /**
     * driftX/driftZ are per-frame position corrections from simulatePitch that make the real
     * flight cross the plate at targetX/targetZ.
     */
    public static int driftX;
    public static int driftZ;
    /**
     * pitchCall is 0 until the ball first reaches row 0, then 1 inside the narrow plate window and
     * 2 otherwise. It goes back to 0 when state 12 starts.
     */
    public static int pitchCall = 0;
    public static int roundCount;
    public static int roundTimer;
    public static int roundScore;
    /**
     * Countdown for the return throw, started at 17 by state 12 and lowered by one each frame in
     * state 13.
     */
    public static int returnTicks;
    public static boolean groundHit;
    /**
     * True while a layer pushed by updateRunProgress for a slide is still on the SceneRenderer
     * stack.
     */
    private boolean slideLayerPushed = false;
    public int spareRounds;
    public static int scrollX;
    public static int scrollY;
    public int battingSlot;
	
	// Fixed-point square root (7 fractional bits) by Newton iteration
	private static int fixedSqrt( int n )	{
		
		// Zero and negative inputs return 0 before any division by root can happen.
		if ( n < 0 || n == 0 )	{
			return 0 ;
		}

		// Starts from the average of n and 1.0 (128) and then applies eight Newton steps, root =
		// (root + n/root)/2, where (n<<14)/root>>7 is n*128/root in fixed point. Example: n = 512
		// (4.0) gives a start of 320, then 262, then 256 (2.0), which holds.
		int root = n + 128 >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		root = root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
		return root + (int) ( ( ( long ) n << 14 ) / root >> 7 ) >> 1 ;
	}


	static {
		// Building the two singletons here means they exist once the class loads, before any
		// Sprite is made.
		layoutManager = LayoutManager.getInstance() ;
		KeyRemapper.getInstance() ;
	}


	private static int sine( int angle )	{
		// Masking keeps any int in 0..511, so -1 acts as 511. The four branches mirror the quarter
		// table: sine(200) reads sineTable[56], and sine(300) returns -sineTable[44].
		angle &= 511 ;
		if ( angle < 128 )
			return sineTable[ angle ] ;
		if ( angle < 256 )
			return sineTable[ 256 - angle ] ;
		if ( angle < 384 )
			return -sineTable[ angle - 256 ] ;
		return -sineTable[ 512 - angle ] ;
	}


	private static int cosine( int angle )	{
		// This is the same folding as sine, shifted a quarter turn: cosine(a) equals sine(a +
		// 128).
		angle &= 511 ;
		if ( angle < 128 )
			return sineTable[ 128 - angle ] ;
		if ( angle < 256 )
			return -sineTable[ angle - 128 ] ;
		if ( angle < 384 )
			return -sineTable[ 384 - angle ] ;
		return sineTable[ angle - 384 ] ;
	}


	private static int angleOf( int x, int y )	{
		// Directions are measured from +y toward +x in 1024 steps: +y is 0, +x is 256, -y is 512
		// and -x is 768. When y is 0, the vector (0,0) also returns 256.
		if ( y == 0 )	{
			if ( x >= 0 ) {
				return 256 ;
            }
			return 768 ;
		}
		if ( y > 0 )	{
			if ( x >= 0 )	{
				if ( y >= x ) 	{
					// Each octant divides the smaller coordinate by the larger, giving t from 0 to
					// 255 that indexes angleTable. Example: x 100, y 200 gives t = 127.
					int t = ( 255 * x ) / y ;
					return angleTable[ t ] ;
				}
				int t = ( 255 * y ) / x ;
				return 256 - angleTable[ t ] ;
			}
			// t is read here only when y >= -x, which keeps it at most 255. Otherwise it is
			// computed again with the ratio inverted.
			int t = ( 255 * -x ) / y ;
			if ( y >= -x ) {
				return 1024 - angleTable[ t ] ;
            }
			t = ( 255 * y ) / -x ;
			return 768 + angleTable[ t ] ;
		}
		int t ;
		if ( x >= 0 )	{
			if ( -y >= x ) {
				t = ( 255 * x ) / -y ;
                return 512 - angleTable[ t ] ;
            }
			t = ( 255 * -y ) / x ;
			return 256 + angleTable[ t ] ;
		}
		if ( -y >= -x ) {
			t = ( 255 * -x ) / -y ;
			return 512 + angleTable[ t ] ;
		}
        t = ( 255 * -y ) / -x ;
		return 768 - angleTable[ t ] ;
	}


	public static void loadSineTable( byte[] data )
	{
		// Every 4 bytes become one big-endian entry through Game.readInt32BE, so entry i comes
		// from bytes 4i to 4i+3.
		sineTable = new int[ data.length / 4 ] ;
		for ( int i = 0 ; i < data.length ; i += 4 )
		{
			sineTable[ i >> 2 ] = Game.readInt32BE( data, i ) ;
		}
	}

	public static void loadAngleTable( byte[] data )
	{
		// The array is kept by reference, so later changes to data show up in angleOf.
		angleTable = data ;
	}


	private static int vectorLength( int[] vec )	{
		// Axis-aligned vectors skip the root. Otherwise each square is shifted >>7 so the sum
		// stays 7-bit fixed point. Example: (384, 512), which is (3.0, 4.0), gives 1152 + 2048 =
		// 3200 (25.0), whose root is 640 (5.0).
		if ( vec[ 0 ] == 0 )
			return Math.abs( vec[ 1 ] ) ;
		if ( vec[ 1 ] == 0 )
			return Math.abs( vec[ 0 ] ) ;
		return fixedSqrt( ( int ) ( ( long ) vec[ 0 ] * vec[ 0 ] >> 7 ) + ( int ) ( ( long ) vec[ 1 ] * vec[ 1 ] >> 7 ) ) ;
	}


	private static void subtractVector( int[] vec0, int[] vec1 )	{
		vec0[ 0 ] -= vec1[ 0 ] ;
		vec0[ 1 ] -= vec1[ 1 ] ;
	}


	private static void normalizeVector( int[] vec )	{
		int len ;
		// Dividing each component by the length gives a vector of length 128 (1.0). A zero-length
		// vector becomes (0,0) rather than dividing by zero.
		if ( ( len = vectorLength( vec ) ) != 0 )	{
			vec[ 0 ] = (int)( ( ( long ) vec[ 0 ] << 14 ) / len >> 7 ) ;
			vec[ 1 ] = (int)( ( ( long ) vec[ 1 ] << 14 ) / len >> 7 ) ;
			return ;
		}
		vec[ 0 ] = 0	;
		vec[ 1 ] = 0  ;
	}


	private static int dotProduct( int[] vec0, int[] vec1 )	{
		// Each product is shifted >>7 to stay in fixed point. With a length-128 normal such as
		// pathNormal, the result is the offset along that normal in position units.
		return ( int ) ( ( long ) vec0[ 0 ] * vec1[ 0 ] >> 7 ) + ( int ) ( ( long ) vec0[ 1 ] * vec1[ 1 ] >> 7 ) ;
	}

	private static void scaleVector( int scale, int[] vec )	{
		// Multiplies by scale/128 in long arithmetic, so large positions times the dot product of
		// interceptBall do not overflow before the shift.
		vec[ 0 ] = (int)( (long) vec[ 0 ] * scale >> 7 ) ;
		vec[ 1 ] = (int)( (long) vec[ 1 ] * scale >> 7 ) ;
	}

	private void updateFielder( int base )	{
		// Fielder state machine, called every frame for AI fielding. State 0 idles, 2 moves toward
		// targetX/targetY, 3 stands and decides, 4 throws, 5 plays a catch and 6 waits under a
		// ball at the wall. Every case ends in break or return, so no state falls into the next.
		// base is the zone from baseAtPosition.
		switch ( state )	{
		case 0 :	{
			// In gameState 13 or 14 the idle loop plays sequence 6 and then goes back to 1. In any
			// other gameState sequence 1 is kept.
			if ( Game.gameState == 13 || Game.gameState == 14 ) {
				if ( animState[ 6 ] == 6 ) {
					if ( Game.isSequenceFinished( animState ) ) {
						Game.startSequence( animState, 1 ) ;
                    }
					break;
				}
				else if ( animState[ 6 ] < 1 ) {
					Game.setSpriteSequence( animState, 6, false ) ;
					break;
				}
				break ;
			}
			else {
				if ( animState[ 6 ] != 1 )	{
					Game.setSpriteSequence( animState, 1, false ) ;
				}
				break;
			}
		}
		case 2 :	{
			// A fielder chasing with flag 0x80 or 0x400 that already holds the ball stops, takes
			// flags 16 and moves to state 3 to decide the throw.
			if ( ( flags & 0x480 ) != 0 && hasBall )	{
				flags = 16 ;
				state = 3 ;
				return ;
			}
			else if ( ( ball.flags & 1 ) == 0 && ( flags & 0x80 ) != 0 )	{
				// Slot 1 gives up and goes home once the ball is past him in y, provided no throw
				// flag 0x200 is set and the batter is not in sequence 2.
				if ( slot == 1 && ( ball.flags & 0x200 ) == 0 && Game.batter.animState[ 6 ] != 2 && giveUpIfBallPast() ) {
					returnToPosition() ;
				}
				else	{
					// Otherwise the chaser aims 1365 above the ball's posY and restores flags 128
					// that moveTo replaced.
					moveTo( ball.posX, ball.posY + 1365 ) ;
					flags = 128 ;
				}
			}
			else if ( hasBall && ( flags & 0x100 ) != 0 && Game.fielderOnBase( targetBase ) > 0 )	{
				Sprite runner ;
				if ( ( runner = Game.findRunnerAtBase( targetBase, null ) ) == null )	{
					// throwSpeed must be nonzero. Example: distance 300 at throwSpeed 20 needs 15
					// steps, so with the 5-step margin a framesLeft above 20 goes to throwTo.
					distance = integerSqrt( ( targetX - posX ) * ( targetX - posX ) + ( targetY - posY ) * ( targetY - posY ) ) ;
					if ( framesLeft > distance / throwSpeed + 5 )	{
						throwTo( targetX, targetY ) ;
					}
				}
				else	{
					// Runner and fielder moving the same way in x means both are heading for the
					// same lane point.
					if ( runner.velX > 0 && velX > 0 || runner.velX < 0 && velX < 0 )	{
						// A runner within 16 + speed frames of arriving at a different base draws
						// a throw to this fielder's target. Otherwise a throw goes ahead to the
						// lead runner's base when that base is more than one past this runner's.
						if ( runner.framesLeft < 16 + speed && base != runner.targetBase )	{
							throwTo( targetX, targetY ) ;
						}
						else	{
							int leadBase ;
							if ( ( leadBase = Game.leadRunnerBase() ) > runner.base + 1 ) {
								throwToBase( leadBase ) ;
                            }
						}
					}
					else if ( ( flags & 0x40000 ) != 0 )	{
						int coverSlot ;
						// When this fielder is itself the one covering targetBase, flag 0x40000
						// from runToBase is dropped and it keeps running.
						if ( ( coverSlot = Game.fielderOnBase( targetBase ) ) == slot )	{
							flags &= ~0x40000 ;
						}
						else	{
							if ( coverSlot > 0 ) {
								throwTo( targetX, targetY ) ;
                            }
						}
					}
				}
			}
			// framesLeft counts the remaining steps. Because of the post-decrement, a count of 0
			// still takes the else branch and leaves framesLeft at -1.
			if ( framesLeft-- > 0 )	{
				// ease in over the first 13 steps
				int velx, vely ;
				if ( ++easeStep < 13 )	{
					// Example: velX 260 moves 20 at easeStep 1, 40 at easeStep 2, and the full 260 from
					// easeStep 13 on.
					velx = velX * easeStep / 13 ;
					vely = velY * easeStep / 13 ;
				}
				else	{
					velx = velX ;
					vely = velY ;
				}
				this.posX += velx ;
				this.posY += vely ;
				if ( hasBall )	{
					// While hasBall, the ball moves with this sprite by the same eased step.
					ball.posX += velx ;
					ball.posY += vely ;
				}
				// The step stands in homeRunTrot or when isAtWall() returns false. Otherwise it is
				// rolled back and the target is pinned to the current position, which ends the
				// move.
				if ( Game.homeRunTrot || !isAtWall() ) {
					// do nothing
                }
				else	{
					framesLeft = 0 ;
					this.posX -= velx ;
					this.posY -= vely ;
					targetX = this.posX ;
					targetY = this.posY ;
					if ( hasBall )	{
						ball.posX -= velx ;
						ball.posY -= vely ;
					}
					else if ( ball.velX == 0 && ball.velY == 0 ) {
                        fieldBall();
                        state = 3;
                        flags = 16;
                        // In gameState 34 the fielder goes straight back to idle without key
                        // control after picking up the ball.
                        if (Game.gameState == 34) {
                            state = 0;
                            Game.startSequence(animState, 1);
                            keyDirection = 2;
                            controlled = false;
                        }
                        return;
                    }
					// Stopped by the wall without the ball: play idle and wait in state 6 with
					// flags 2048.
					playIdle() ;
					state = 6 ;
					flags = 2048 ;
				}
				// Flag 0x400 comes from interceptBall. If the ball has already passed the
				// interceptor's target in y, the fielder retargets the ball itself.
				if ( ( flags & 0x400 ) != 0 && !hasBall && ball.posY < targetY )	{
					Game.setCatchPointToBall() ;
					moveTo( ball.posX, ball.posY ) ;
					flags = 128 ;
				}
				break;
			}
			else	{
				// The waypoint from queueWaypoint is used once, because this moveTo replaces flags
				// and so clears 0x100000.
				if ( ( flags & 0x100000 ) != 0 )	{
					moveTo( waypointX, waypointY ) ;
					break;
				}
				else if ( Game.gameState == 8 ) {
					// In gameState 8 a fielder whose run has ended is switched off.
					active = released = false ;
					break;
				}
				else	{
					// Flag 0x1000 marks a dive, which keeps the fielder in place until its
					// sequence finishes.
					if ( ( flags & 0x1000 ) != 0 && !Game.isSequenceFinished( animState ) ) {
						break;
                    }
					playIdle() ;
					if ( ( flags & 0x80 ) != 0 && !hasBall )	{
						if ( ( ball.flags & 1 ) == 0 )	{
							Game.setCatchPointToBall() ;
							moveTo( ball.posX, ball.posY ) ;
							flags = 128 ;
							break;
						}
						else	{
							// When giveUpIfBallPast() returns true for a slot other than 2, this
							// returns without changing state.
							if ( slot == 2 || !giveUpIfBallPast() )	{
								Game.startSequence( animState, 5 ) ;
								Game.releaseOthers( true, -1 ) ;
								state = 5 ;
								flags = 16 ;
								break;
							}
							else	{
								return ;
							}
						}
					}
					else if ( ( flags & 0x400 ) != 0 && !hasBall )	{
						// Flag 0x80000 set by interceptBall turns the end of the run into a dive,
						// followed by a fresh aim at twice runSpeed.
						if ( ( flags & 0x80000 ) != 0 )	{
							dive( 0 ) ;
							computeAim( runSpeed << 1 ) ;
							break;
						}
						else	{
							int newX, newY ;
							// The rally point is used only when ball bit 0 is set and posZ
							// exceeds 4096.
							if ( ( ball.flags & 1 ) != 0 && ball.posZ > 4096 )	{
								newX = landingX ;
								newY = landingY ;
							}
							else	{
								newX = ball.posX ;
								newY = ball.posY ;
							}
							moveTo( newX, newY ) ;
							flags = 128 ;
							break;
						}
					}
					else	{
					    // Flag 0x20000 ends the move in plain idle in state 0.
					    if ( ( flags & 0x20000 ) != 0 )	{
						    keyDirection = 0 ;
						    playIdle() ;
						    state = 0 ;
						    break;
					    }
					    else if ( ( flags & 0xe ) != 0 )	{
						    moveToCutoff() ;
						    break;
					    }
					    else	{
					    	// Any other arrival goes to state 3 with flags 16.
					    	flags = 16 ;
						    state = 3 ;
					    	break;
					    }
					}
				}
			}
		}
		case 3 :	{
			// Set by awaitRunner when a runner is 1 to 9 frames from the base this fielder holds,
			// which holds the ball instead of deciding a throw.
			boolean runnerArriving = false ;
			if ( !hasBall )	{
				if ( !Game.homeRunTrot )	{
					// Without the ball, sequence 5 means the fielder is set for a catch and checks
					// whether the ball got past. Any other sequence returns to idle sequence 1.
					if ( animState[ 6 ] != 5 )	{
						if ( animState[ 6 ] != 1 ) {
							Game.startSequence( animState, 1 ) ;
                        }
					}
					else {
						giveUpIfBallPast() ;
                    }
				}
			}
			else	{
				// When playerBats is false the ball holder is handed to key control and does not
				// decide a throw itself.
				if ( !Game.playerBats )	{
					playIdle() ;
					controlled = true ;
					break;
				}
				else {
					runnerArriving = awaitRunner( base ) ;
                }
			}
			// Clearing easeStep restarts the 13-step ease-in for the next move.
			easeStep = 0 ;
			if ( Game.playerBats && hasBall && runnerArriving ) {
                break;
            }
			if ( hasBall )	{
				decideThrow( true ) ;
				break;
			}
			else if ( ( flags & 0x8000 ) != 0 ) {
                break;
            }
			else	{
				// Without the ball, each position runs its own covering rule. Slots 3 and 5 guard
				// bases 1 and 3, slots 4 and 6 split base 2 by shot side, and slots 7 to 9 split
				// the outfield by heading.
				switch ( slot )	{
				case 1 :		{
					// Slot 1 acts only while sprites[3] has not arrived (flag 16 clear). If
					// sprites[3] is chasing (0x480), slot 1 covers base 1's lane point.
					if ( ( Game.sprites[ 3 ].flags & 0x10 ) == 0 ) {
						if ( ( Game.sprites[ 3 ].flags & 0x480 ) != 0 ) {
							moveTo( 18560, -19456 ) ;
                        }
						else if ( ( ball.flags & 256 ) != 0 && ball.distance < 250 ) {
							moveTo( catchX, catchY ) ;
							flags = 128 ;
							if ( framesLeft > ball.framesLeft ) {
								interceptBall();
                            }
						}
					}
					break;
				}
				case 2 :		{
					// Ball bits 0 and 8 (257) must both be set. With swingChance 128 or more this
					// commits at once. From 64 to 127 it also needs distance under 90, no base-3
					// neighbours, and his reaction and running frames below ball.framesLeft.
					if ( ( ball.flags & 257 ) == 257 && ( swingChance >= 128 || swingChance >= 64 && ball.distance < 90 && Game.countRunnersAt( 3, false ) == 0 ) )	{
						// The catch point is passed with its low 7 bits dropped.
						if ( reactionFrames() + framesToReach( catchX >> 7, catchY >> 7 ) < ball.framesLeft || swingChance >= 128 )	{
							Game.releaseOthers( true, slot ) ;
							Game.setPlayFrozen( false ) ;
							moveTo( catchX, catchY ) ;
							flags = 128 ;
							break;
						}
					}
					// When slot 2 does not commit to the catch, it returns to the base 4 point at
					// (0,0).
					if ( baseAtPosition() != 4 ) {
						moveTo( 0, 0 ) ;
                    }
					break;
				}
				case 3 :		{
					// Slot 3 chases shots with heading from 36 to 255 and otherwise covers base 1.
					// Slot 5 mirrors this for base 3 with -255 to -36.
					chaseOrCoverBase( 1, 35, 256 ) ;
					break;
				}
				case 4 :	{
					// Slots 4 and 6 pass the shot side and a 35-step heading window on their own
					// side of centre.
					chaseOrReturn( shotToRight, 0, 35 ) ;
					break;
				}
				case 5 :		{
					chaseOrCoverBase( 3, -256, -35 ) ;
					break;
				}
				case 6 :	{
					chaseOrReturn( !shotToRight, -35, 0 ) ;
					break;
				}
				case 7 :		{
					// The three windows are exclusive and overlap. heading between -28 and -14 fits
					// slots 7 and 8, and heading between 14 and 28 fits slots 8 and 9.
					chaseIfHeadingIn( -256, -14 ) ;
					break;
				}
				case 8 :		{
					chaseIfHeadingIn( -28, 28 ) ;
					break;
				}
				case 9 :		{
					chaseIfHeadingIn( 14, 256 ) ;
					break;
				}
				default		:
				}
				break;
			}
		}
		case 4 :	{
			// At the end of the throw animation, outfielders stand in state 3 and infielders head
			// back to their posts.
			if ( Game.isSequenceFinished( animState ) )	{
				if ( isOutfielder() )	{
					state = 3 ;
					flags = 16 ;
				}
				else {
                    returnToPosition();
                }
				break;
			}
			else	{
				if ( !ball.released )	{
					int handoffFrame ;
					// Sequences 8 and 9 hand the position to the ball when animState[8] is 3;
					// the others hand it over at 1. released makes this happen once.
					if ( animState[ 6 ] == 8 || animState[ 6 ] == 9 ) {
						handoffFrame = 3 ;
					}
					else {
                        handoffFrame = 1 ;
                    }
					if ( animState[ 8 ] == handoffFrame )	{
						ball.posX = posX ;
						ball.posY = posY ;
						ball.released = true ;
						break;
					}
					break;
				}
				else if ( animState[ 8 ] == 6 )	{
					flags &= ~8192 ;
					break;
				}
				break;
			}
		}
		case 5 :	{
			// The catch pose ends once someone holds the ball or the ball has touched down, and
			// the sequence has finished.
			if ( ( Game.findBallHolder() != null || ( ball.flags & 1 ) == 0 ) && Game.isSequenceFinished( animState ) )	{
				playIdle() ;
				state = 3 ;
				return ;
			}
			if ( !Game.playerBats )	{
				if ( animState[ 6 ] >= 6 && animState[ 6 ] <= 6 )	{
					if ( Game.isSequenceFinished( animState ) ) {
						Game.startSequence( animState, 5 ) ;
                    }
					break;
				}
				else if ( ( Game.inputFlags & 0x40 ) != 0 )	{
					jumpForBall() ;
					break;
				}
				else {
                    break;
                }
			}
			else {
                break;
            }
		}
		case 6 :	{
			if ( !Game.playFrozen )	{
				// With the ball down, the waiting fielder goes to get it.
				if ( ( ball.flags & 1 ) == 0 )	{
					moveTo( ball.posX, ball.posY ) ;
					flags = 128 ;
					break;
				}
				else	{
					if ( animState[ 6 ] != 6 )	{
						// Jumps only when the ball is within about 170 fixed-point units, the root
						// of 28800, and this sprite's posZ is above 2816.
						if ( ( ball.posX - posX ) * ( ball.posX - posX ) + ( ball.posY - posY ) * ( ball.posY - posY ) < 28800 && posZ > 2816 )	{
							Game.setSpriteSequence( animState, 6, false ) ;
							break;
						}
						else {
							break;
                        }
					}
					else {
						if ( Game.isSequenceFinished( animState ) ) {
							playIdle();
                        }
						break;
					}
				}
			}
			else {
				break;
            }
		}
		default		: break;
		}
	}


	/**
	 * With runnerCount 0 nothing is chosen and 0 is returned. The highest base, from 3 down to 1,
	 * with a nonzero tagUpRunners entry is returned even when act is true. With act false, the
	 * method only reports a base and dispatches nothing.
	 */
	private int decideThrow( boolean act )	{
		// act false passes this sprite's slot to releaseOthers, and act true passes -1.
		Game.releaseOthers( false, act ? -1 : slot ) ;
		if ( runnerCount > 0 )	{
			for ( int lv = 2 ; lv >= 0 ; lv-- )	{
				if ( Game.tagUpRunners[ lv ] != 0 )	{
					if ( act )	{
						if ( isOutfielder() )	{
							if ( shotToRight ) {
                                throwToFielder( 4 );
                            }
							else {
                                throwToFielder( 6 );
                            }
						}
						else if ( Game.fielderOnBase( lv + 1 ) > 0 ) {
                            throwToBase( lv + 1 );
                        }
						else {
                            runToBase( lv + 1, true );
                        }
					}
					return lv + 1 ;
				}
			}
			// With no tag-up runner, the decision centres on the lead runner's base.
			int leadBase = Game.leadRunnerBase() ;
			if ( !act )	{
				return leadBase ;
			}
			else	{
				boolean noThrow = false ;
				// A fielder not standing on the lead base throws or runs. One standing on it
				// instead looks at the runner one base behind.
				if ( baseAtPosition() != leadBase )	{
					if ( isOutfielder() )	{
						if ( shotToRight ) {
                            throwToFielder( 4 );
                        }
						else {
                            throwToFielder( 6 );
                        }
					}
					else if ( slot == 3 && Game.findRunnerAtBase( 4, null ) != null ) {
                        runToBase( 1, false );
                    }
					else if ( Game.outs == 2 )	{
						// Integer.MAX_VALUE afterwards means none of sprites[10..13] qualified.
						int dist = Integer.MAX_VALUE ;
						int nearestLevel = 0 ;
						for ( int i = 10 ; i < 14 ; i++ )	{
							Sprite runner ;
							if ( ( runner = Game.sprites[ i ] ) != null && ( runner.flags & 0x2000 ) == 0 && runner.forcedBase() > 0 && runner.distance < dist )	{
								// Base 4 wraps to 1, and every other base targets the one above.
								nearestLevel = ((runner.base == 4) ? 1 : runner.base + 1) ;
								dist = runner.distance ;
							}
						}
						if ( dist == Integer.MAX_VALUE )	{
							if ( Game.fielderOnBase( leadBase ) > 0 ) {
                                noThrow = throwAtLeadRunner( leadBase, false );
                            }
						}
						else if ( Game.fielderOnBase( nearestLevel ) > 0 ) {
                            noThrow = throwAtLeadRunner( nearestLevel, false );
                        }
					}
					else if ( slot == 4 )	{
						Sprite runner ;
						if ( ( runner = Game.findRunnerAtBase( 1, null ) ) != null && Game.outs > 0 && runner.forcedBase() != 0 )	{
							if ( Game.fielderOnBase( 2 ) > 0 ) {
								throwToBase( 2 ) ;
                            }
							else {
                                runToBase( 2, true );
                            }
						}
						else if ( Game.fielderOnBase( leadBase ) > 0 ) {
                            noThrow = throwAtLeadRunner( leadBase, false );
                        }
					}
					else if ( leadBase == 1 && slot != 3 ) {
						throwToBase( 1 );
                    }
					else if ( Game.fielderOnBase( leadBase ) <= 0 && slot != 1 )	{
						if ( Game.findLeadRunnerBetweenBases() != null ) {
                            runToBase( leadBase, false );
                        }
					}
					else {
                        noThrow = throwAtLeadRunner( leadBase, false );
                    }
				}
				else	{
					Sprite levelPiece ;
					// Already on the lead base: the runner one base back is chased on foot if it
					// is holding or less than 96/128 of the way along its lane and is not flagged
					// 4.
					if ( ( levelPiece = Game.findRunnerAtBase( leadBase - 1, null ) ) != null )	{
						if ( ( levelPiece.targetBase == levelPiece.base || ( levelPiece.speed & 127 ) < 96 ) && ( levelPiece.flags & 4 ) == 0 )	{
							runToBase( leadBase - 1, false );
						} else {
							noThrow = true ;
						}
					}
				}
				if ( noThrow )	{
					int lv = 3 ;
					// Falls back to the highest base, from 3 down to 1, that has more than one
					// neighbour and a unit present.
					while ( lv >= 1 )	{
						if ( Game.countRunnersAt( lv, true ) > 1 && Game.fielderOnBase( lv ) > 0 )	{
							throwToBase( lv ) ;
							break;
						}
						lv-- ;
					}
				}
			}
			return 0 ;
		}
		else if ( act )	{
			playIdle() ;
			return 0 ;
		}
		return 0 ;
	}


	private void runToCatchPoint()	{
		moveTo( catchX, catchY ) ;
		flags = 128 ;
		// If the fielder needs more frames than the ball to reach the catch point, it moves to
		// intercept the flight line instead.
		if ( framesLeft > ball.framesLeft ) {
			interceptBall();
        }
	}


	private void chaseIfHeadingIn( int minHeading, int maxHeading )	{
		// Flag 256 of ball.flags is set by hitBall on the slot-0 sprite and cleared by fieldBall,
		// so these chases only start for a hit that nobody has fielded yet.
		if ( ( ball.flags & 256 ) != 0 && heading > minHeading && heading < maxHeading )	{
			// Still airborne (flag 1) means run for the catch point. Already on the ground means
			// cut across the flight line.
			if ( ( ball.flags & 1 ) != 0 ) {
				runToCatchPoint() ;
				return ;
			}
			else {
                interceptBall()	;
				return ;
			}
		}
	}


	private void chaseOrCoverBase( int base, int minHeading, int maxHeading )	{
		// During a home-run trot nobody covers or chases.
		if ( Game.homeRunTrot ) {
			return ;
        }
		else	{
			// Fires for distances from 65 up to 330, or below 65 when ball speed is at least
			// 700. The heading bounds are exclusive.
			if ( ( ball.flags & 256 ) != 0 && heading > minHeading && heading < maxHeading && ball.distance < 330 && ( ball.distance >= 65 || ball.speed >= 700 ) )	{
				runToCatchPoint() ;
				return ;
			}
			// Otherwise the fielder goes to its base unless baseAtPosition already reports it
			// there.
			if ( baseAtPosition() != base ) {
				runToBase( base, false ) ;
            }
		}
	}


	private void chaseOrReturn( boolean ballOnMySide, int minHeading, int maxHeading )	{
		if ( Game.homeRunTrot ) {
			return ;
        }
		else if ( ( ball.flags & 256 ) != 0 )	{
			if ( ballOnMySide )	{
				// Shots past 400 cells on this fielder's side send it to a cutoff spot between the
				// ball and a base.
				if ( ball.distance > 400 ) {
					moveToCutoff() ;
					return ;
				}
				// These bounds are inclusive, unlike those in chaseIfHeadingIn and
				// chaseOrCoverBase.
				if ( heading >= minHeading && heading <= maxHeading ) {
					runToCatchPoint() ;
                    return ;
                }
			}
			else {
				// A hit to the other side sends this fielder back to its post.
				returnToPosition()  ;
				return  ;
			}
		}
		else if ( baseAtPosition() == 2 ) {
			return ;
        }
		else {
			returnToPosition()  ;
			return  ;
		}
	}


	private void returnToPosition()	{
		// Fixed home spots per slot. Slots 2, 3 and 5 use runToBase, so they get flag 256 and a
		// targetBase, while the others use plain moveTo.
		switch ( slot )	{
		case 1 :	{
			moveTo( 0, -17920 ) ;
			return ;
		}
		case 2 :
			runToBase( 4, false ) ;
			return ;
		case 3 :
			runToBase( 1, false ) ;
			return ;
		case 4 :
		case 6 :
			// Slots 4 and 6 share base 2. Whoever stands there stays, and once someone covers or
			// is running to it, the other goes to its side spot.
			if ( baseAtPosition() == 2 )	{
				flags = 16 ;
				state = 3 ;
				return ;
			}
			if ( Game.fielderOnBase( 2 ) != 0 || Game.hasFielderRunningTo( 2 ) ) {
				if ( slot == 4 ) {
					moveTo( 11776, -38784 ) ;
					return ;
				}
				moveTo( -11648, -37120 ) ;
				return ;
			}
			runToBase( 2, false ) ;
			return ;
		case 5 :
			runToBase( 3, false ) ;
			return ;
		case 7 :
			moveTo( -33152, -59264 ) ;
			return ;
		case 8 :
			moveTo( 0, -75008 ) ;
			return ;
		case 9 :
			moveTo( 33152, -59264 ) ;
			return ;
		default		:
			return ;
		}
	}


	private void moveToCutoff()	{
		Sprite target ;
		// With no lead runner, nothing happens and the fielder keeps its current move.
		if ( ( target = Game.findLeadRunner() ) != null )	{
			// speed is 128 per base plus lane progress out of 128 (see updateRunProgress). So
			// below 192 means less than halfway from base 1 to 2, and the cutoff lines up toward
			// the base 2 point. Below 288 means less than a quarter past base 2, and it lines up
			// toward base 3. Anything further lines up toward home.
			if ( target.speed < 192 ) {
				moveHalfwayTo( 2, 0, -38400 ) ;
            } else if ( target.speed < 288 ) {
				moveHalfwayTo( 4, -18560, -19456 ) ;
            } else {
				moveHalfwayTo( 8, 0, 0 ) ;
            }
		}
	}


	private void moveHalfwayTo( int cutoffFlag, int baseX, int baseY )	{
		// Airborne shots use the midpoint to the catch point, and grounded ones use the midpoint
		// to the ball.
		if ( ( ball.flags & 1 ) != 0 ) {
			// The addition binds before the shift, so this is the midpoint, rounded toward
			// negative infinity. Example: catchX 1000 with baseX -18560 gives -8780.
			moveTo( catchX + baseX >> 1, catchY + baseY >> 1 ) ;
        } else {
			moveTo( ball.posX + baseX >> 1, ball.posY + baseY >> 1 ) ;
        }
		// Set after moveTo, so the 64 or 16 it wrote is replaced and the cutoff flag records which
		// point was chosen.
		flags = cutoffFlag ;
	}

    private int distanceFromFlightLine() {
        // This is the absolute dot product of the offset from the ball with pathNormal, not a
        // Euclidean distance.
        int[] pos = new int[]{this.posX - Sprite.ball.posX, this.posY - Sprite.ball.posY};
        int dot = Sprite.dotProduct(pathNormal, pos);
        return Math.abs(dot);
    }

    private void interceptBall() {
        // The offset from the ball is projected onto pathNormal. Subtracting dot times the normal
        // from the fielder's position gives the nearest point on the flight line. Example: normal
        // (128,0) and offset (500,300) give dot 500, so the target moves 500 left, onto the ball's
        // x.
        int[] pos = { this.posX - Sprite.ball.posX, this.posY - Sprite.ball.posY };
        int dot = Sprite.dotProduct(pathNormal, pos);
        // scaleVector writes into its array, so the shared static pathNormal is copied first to
        // keep it unchanged.
        int[] toLine = { pathNormal[0], pathNormal[1] };
        scaleVector(dot, toLine);

        int desiredX = this.posX - toLine[0];
        int desiredY = this.posY - toLine[1];

        // The catch point replaces the projected point only when it lies below it in y and the
        // ball has bit 1 set after frame 28.
        if (((Sprite.ball.flags & 1)) != 0 && Sprite.playFrames > 28 && desiredY > catchY) {
            desiredX = catchX;
            desiredY = catchY;
        }

        this.moveTo(desiredX, desiredY);
        // State 2 with flag 1024 (0x400) marks an interceptor, which updateFielder retargets if
        // the ball passes its target.
        this.state = 2;
        this.flags = 1024;

        // Only for the first shot frames while the batter is in sequence 0: dz estimates the
        // ball's frames to reach the target row from its velY.
        if (Sprite.ball.velY != 0 && Game.batter.animState[6] == 0 && this.slot != 1) {
            int dz = Math.abs((Sprite.ball.posY - desiredY) / Sprite.ball.velY);
            // height the ball reaches after framesLeft ticks
            int pz = Sprite.ball.posZ + Sprite.ball.velZ * this.framesLeft
                    + -34 * (this.framesLeft * (this.framesLeft - 1) / 2);
            // The drop term is 34 times 0+1+...+(framesLeft-1). With framesLeft 4 that is 34*6 =
            // 204 below posZ + 4*velZ.
            if (pz <= 1536
                    && ball.framesLeft >= dz
                    && this.framesLeft > dz
                    && this.framesLeft - dz <= 10) {
                // The guard ensures framesLeft exceeds dz by at most 10, so after the cut
                // framesLeft lands in dz-9..dz. For example, framesLeft 25 with dz 18 becomes 15.
                this.framesLeft -= 10;
                // 524288 is flag 0x80000, which makes updateFielder dive when the shortened run
                // ends.
                this.flags |= 524288;
            }
        }
    }

    public final void runToBase(int base, boolean throwIfCovered) {
        // fixed target positions of the lanes
        if (base == 1) {
            moveTo(18560, -19456);
        } else if (base == 2) {
            moveTo(0, -38400);
        } else if (base == 3) {
            moveTo(-18560, -19456);
        } else {
            moveTo(0, 0);
        }
        // moveTo always overwrites flags with 64 or 16, so 16 here means the sprite was already at
        // the lane point. In that case targetBase and flags are left as moveTo set them.
        if (this.flags == 16) {
            return;
        }
        this.targetBase = base;
        // Flag 256 marks a run to a base and is tested in updateFielder and updateHeading. 262144
        // (0x40000) asks updateFielder to throw on once the base is covered.
        this.flags = 256;
        if (throwIfCovered) {
            this.flags |= 262144;
        }
    }

    public final void moveTo(int targetX, int targetY) {
        // Arrival is a square test, not a circle: within 512 on both axes (4 units after >>7),
        // inclusive. Arrival sets flags 16 and state 3 and clears framesLeft.
        if (!(targetX <= this.posX + 512 && targetX >= this.posX - 512
                && targetY <= this.posY + 512 && targetY >= this.posY - 512)) {
            // easeStep is cleared only when the sprite is stationary. A nonzero delay on a
            // moving sprite also skips the +6 below.
            if (this.velX == 0 && this.velY == 0) {
                this.easeStep = 0;
            }
            this.targetX = targetX;
            this.targetY = targetY;
            this.computeAim(this.runSpeed);
            if (this.animState[6] != 0) {
                Game.startSequence(this.animState, 0);
            } else {
                Game.startSequence(this.animState, -1);
            }
            if (this.easeStep == 0) {
                // The ease-in steps 1..12 cover 78/13 = 6 full steps less than full speed, so 6
                // extra frames let the eased move still reach the target.
                this.framesLeft += 6;
            }
            this.state = 2;
            this.flags = 64;
        } else {
            // Arrival ends the move at once. The caller's later flag assignments then override the
            // 16.
            this.framesLeft = 0;
            this.flags = 16;
            this.state = 3;
        }
    }

    private void queueWaypoint(int x, int y) {
        this.waypointX = x;
        this.waypointY = y;
        // Callers must call this after moveTo, because moveTo overwrites flags and would drop
        // 0x100000.
        this.flags |= 0x100000;
    }

    private boolean giveUpIfBallPast() {
        boolean moved = false;
        // The ball is past when its posY is below this sprite's, that is further toward the
        // outfield.
        if (ball.posY < posY) {
            moved = true;
            Game.unfreezePlay();
            // Outfielders then chase the ball itself, and infielders return to their posts.
            if (isOutfielder()) {
                this.moveTo(ball.posX, ball.posY);
                this.flags = 128;
            } else {
                this.returnToPosition();
            }
        }

        return moved;
    }

    private void reconsiderRun() {
        // Runs only for a runner between bases (currentBase() 0), not sliding (flag 0x20), heading
        // to a different base, and starting from a base below 4.
        if ((this.flags & 0x20) == 0 && this.base != this.targetBase && this.base < 4 && this.currentBase() == 0) {
            // 0x101 == 257 requires both bits 1 and 256 of the ball. 0xc2 covers bits 2, 64 and
            // 128, the travel-time cut bits used by updateRunnerAi.
            if ((ball.flags & 0x101) == 257 && (this.flags & 0xc2) == 0 && Game.outs < 2) {
                Sprite nearest = Game.findNearest(catchX, catchY, 1, 9);
                // If the nearest fielder's reaction plus travel frames beat the ball's remaining
                // frames, the ball can be caught, so the runner heads back to its base.
                if (this.reactionFrames() + nearest.framesToReach(catchX >> 7, catchY >> 7) < ball.framesLeft) {
                    this.targetBase = this.base;
                    this.state = 1;
                    this.flags = 513;
                }
                return;
            }
            if (this.forcedBase() == 0) {
                // base is below 4 by the outer test and is used as base-1, so it must be at
                // least 1.
                if (Game.tagUpRunners[this.base - 1] == this.rosterIndex) {
                    this.targetBase = this.base;
                    this.state = 1;
                    this.flags = 1;
                } else {
                    // Slots 10..13 of sprites are the same range the slot-10 constructor case
                    // picks a free index from.
                    for (int i = 10; i < 14; i++) {
                        Sprite other = Game.sprites[i];
                        // A runner blocked by another standing on the next base turns back.
                        if (other != null && other != this && (other.flags & 0x2000) == 0
                                && (other.base != 4 || other.targetBase != 4)
                                && other.base == this.base + 1 && other.base == other.targetBase) {
                            this.targetBase = this.base;
                            this.state = 1;
                            this.flags = 1;
                            return;
                        }
                    }
                    int throwFlag;
                    // Lanes 1, 2 and 3 test ball bits 8, 16 and 32. Any other targetBase tests bit
                    // 64.
                    switch (this.targetBase) {
                        case 1:
                            throwFlag = 8;
                            break;
                        case 2:
                            throwFlag = 16;
                            break;
                        case 3:
                            throwFlag = 32;
                            break;
                        default:
                            throwFlag = 64;
                            break;
                    }
                    // A reversal only happens against a thrown ball (released, state 9) aimed at
                    // this runner's lane that arrives before the runner, with a random 0..3 frame
                    // margin.
                    if (!ball.released || ball.state != 9 || (ball.flags & throwFlag) == 0
                            || ball.framesLeft + Math.abs(Game.random.nextInt() & 3) >= this.framesLeft) {
                        return;
                    }
                    // This toggles between the current base and the next one: at its base the
                    // sprite aims one higher, otherwise it falls back to its base.
                    if (this.base == this.targetBase) {
                        this.targetBase = this.targetBase + 1;
                    } else {
                        this.targetBase = this.base;
                    }
                    this.state = 1;
                    // Bits 8 and 16 set by rollSteal survive. Every other bit is replaced by
                    // 1.
                    this.flags = 1 | (this.flags & 0x18);
                }
            }
        }
    }

    private int framesToReach(int x, int y) {
        // The offset is taken in whole units and passed through scaleOffset, the same weighting
        // that computeAim uses.
        int[] offset = scaleOffset(x - (this.posX >> 7), y - (this.posY >> 7));
        // Coordinates are compared after >>7 and the length is scaled back by <<7, then divided by
        // runSpeed, which must be nonzero. If scaleOffset yields (3,4), this is 5<<7 = 640,
        // or 10 when runSpeed is 64.
        return (integerSqrt(offset[0] * offset[0] + offset[1] * offset[1]) << 7) / this.runSpeed;
    }

    private void rollSteal(int chance) {
        // Flags 8 and 16 are cleared first, so a failed roll leaves the runner without a steal.
        this.flags &= ~0x18;
        // The roll needs the next base empty. chance is a percent, so 0 or less never steals. A
        // success takes flag 16 (delayed start) 20% of the time and flag 8 (start with the
        // pitcher) otherwise.
        if (Game.findRunnerAtBase(this.base + 1, null) == null && Math.abs(Game.random.nextInt() % 100) < chance) {
            if (Math.abs(Game.random.nextInt() % 100) < 20) {
                this.flags |= 16;
            } else {
                this.flags |= 8;
            }
        }
    }

    private void updateRunnerAi() {
        // Runner AI. State 1 starts a run, 2 keeps running, 3 decides on a base, and 4, 6, 7 and 8
        // are release, wait, walk-off and stop. Only states 1 and 2 reach advance(true) after the
        // switch, and the others return.
        switch (this.state) {
            case 1:
                this.easeStep = 0;
                this.startRunToBase();
                if ((this.flags & 2) != 0) {
                    // Only the first matching bit applies, in the order 2, 128, 64. The ratios are
                    // 43/128, 51/128 and 77/128, so framesLeft 100 becomes 33, 39 or 60. The lead
                    // thresholds in state 3 pick these bits, so a smaller lead gets the larger
                    // cut.
                    this.framesLeft = this.framesLeft * 43 >> 7;
                } else if ((this.flags & 128) != 0) {
                    this.framesLeft = this.framesLeft * 51 >> 7;
                } else if ((this.flags & 64) != 0) {
                    this.framesLeft = this.framesLeft * 77 >> 7;
                } else if (!Game.playerBats && (this.flags & 8) != 0) {
                    this.framesLeft -= 6;
                    this.easeStep = 13;
                }
                this.state = 2;
                break;
            case 2:
                break;
            case 3:
                this.standOnBase();
                // Outside gameState 3 and 11, runners only score, roll steals and start them.
                if (Game.gameState != 3 && Game.gameState != 11) {
                    if (this.currentBase() == 4) {
                        Game.scoreRunner(this, false);
                    } else if (Game.stateFrames == 2 && (Game.gameState == 21 || Game.gameState == 48)) {
                        if (Game.balls == 3 && Game.strikes == 2 && Game.outs == 2) {
                            if (this.forcedBase() > 0) {
                                this.flags |= 8;
                            }
                        } else if (this.base == 2) {
                            // From base 2 the steal chance is 20 lower than from base 1, and other
                            // bases do not roll.
                            this.rollSteal(this.stealChance - 20);
                        } else if (this.base == 1) {
                            this.rollSteal(this.stealChance);
                        }
                    } else if ((this.flags & 8) != 0) {
                        // Flag 8 runners leave as soon as the pitcher reaches state 2.
                        if (Game.pitcher.state == 2 && Game.pitcher.animState[8] >= 0) {
                            this.active = true;
                            this.state = 1;
                            this.flags |= 1;
                        }
                    } else if ((this.flags & 16) != 0 && (Game.gameState == 21 || Game.gameState == 1)
                            && Game.stateFrames > 10 + Math.abs(Game.random.nextInt() % 21)) {
                        this.state = 1;
                        this.flags |= 1;
                    }
                } else {
                    // tagUpRunners is indexed by base-1, so base must be 1..3 here.
                    if (this.base < 4 && Game.tagUpRunners[this.base - 1] == this.rosterIndex && (ball.flags & 256) == 0 && this.currentBase() != 0) {
                        Game.tagUpRunners[this.base - 1] = 0;
                    }

                    if (this.currentBase() == 4) {
                        Game.scoreRunner(this, false);
                    } else if (Game.gameState == 3) {
                        // 194 covers flags 2, 64 and 128, the shortened runs that stop partway.
                        // Such a runner goes back when the ball is caught (ball flag 2), and
                        // otherwise runs on once the ball lands or, with two outs, while the hit
                        // is in play.
                        if ((this.flags & 194) != 0) {
                            if ((ball.flags & 2) != 0) {
                                this.targetBase = this.base;
                                this.flags = 1;
                                this.state = 1;
                            } else if ((ball.flags & 1) == 0) {
                                this.ammo = 0;
                                this.flags = 1;
                                this.state = 1;
                            } else if ((ball.flags & 256) != 0 && Game.outs == 2 && (Game.selectedUnit != this || Game.countRunnersAt(this.base, false) == 1)) {
                                this.flags = 1;
                                this.state = 1;
                            }
                        } else if (Game.outs < 2 && (ball.flags & 257) == 257) {
                            if ((this.flags & 1024) == 0 && (this.flags & 512) == 0 && Game.countRunnersAt(this.base, false) == 1) {
                                Sprite nearest = Game.findNearest(catchX, catchY, 1, 9);
                                int arrival = nearest.reactionFrames();
                                arrival += nearest.framesToReach(catchX >> 7, catchY >> 7) + 5;
                                this.flags |= 1024;
                                if (arrival > Sprite.ball.framesLeft) {
                                    this.state = 1;
                                    this.flags = 1;
                                    if (!Game.playerBats) {
                                        // A ball that lands before the fielder arrives starts the
                                        // run. When playerBats is false, a lead under 10, 20 or 30
                                        // frames picks cut flag 2, 128 or 64, so the runner stops
                                        // partway.
                                        int lead = arrival - Sprite.ball.framesLeft;
                                        if (lead < 10) {
                                            this.flags = 2;
                                        } else if (lead < 20) {
                                            this.flags = 128;
                                        } else if (lead < 30) {
                                            this.flags = 64;
                                        }
                                    }
                                }
                            }
                        } else {
                            // -1537 clears flags 512 and 1024, so the next airborne hit is judged
                            // afresh.
                            this.flags &= -1537;
                            // Forced runners, and any runner while a hit is in play with two outs,
                            // must run. The selected unit runs only when it is alone at its base.
                            if (this.forcedBase() > 0 || ((ball.flags & 256) != 0 && Game.outs == 2)) {
                                if (Game.selectedUnit != this || Game.countRunnersAt(this.base, false) == 1) {
                                    this.flags = 1;
                                    this.state = 1;
                                }
                            } else if ((ball.flags & 2) != 0) {
                                int dx = 0;
                                int dy = 0;
                                switch (this.targetBase) {
                                    case 1:
                                        dx = 18560;
                                        dy = -19456;
                                        break;
                                    case 2:
                                        dx = 0;
                                        dy = -38400;
                                        break;
                                    case 3:
                                        dx = -18560;
                                        dy = -19456;
                                        break;
                                    default:
                                        dx = 0;
                                        dy = 0;
                                        break;
                                }

                                // Shift binds looser than minus, so this is (dx - ball.posX) >>
                                // 7. The 360000 threshold is 600 squared in those shifted units.
                                dx = dx - ball.posX >> 7;
                                dy = dy - ball.posY >> 7;
                                if (dy * dy + dx * dx > 360000) {
                                    this.state = 1;
                                    this.flags = 1;
                                }
                            } else if ((ball.flags & 248) == 0) {
                                // With no throw flags (8 to 128) set, a runner alone on its base
                                // advances once the nearest fielder is more than 30 cells (900 is
                                // 30 squared) from the ball.
                                Sprite nearest = Game.findNearest(ball.posX, ball.posY, 1, 9);
                                int distSq = (nearest.posX >> 7) - (ball.posX >> 7);
                                distSq *= (nearest.posX >> 7) - (ball.posX >> 7);
                                distSq += ((nearest.posY >> 7) - (ball.posY >> 7)) * ((nearest.posY >> 7) - (ball.posY >> 7));
                                if (distSq > 900 && Game.countRunnersAt(this.base, false) == 1) {
                                    this.state = 1;
                                    this.flags = 1;
                                }
                            }
                        }
                    }
                }
                return;
            case 4:
                this.updateRelease();
                return;
            case 6:
                this.updateWait();
                return;
            case 7:
                this.updateWalkOff();
                return;
            case 8:
                this.slowToStop();
                return;
            default:
                return;
        }
        this.advance(true);
    }

    private boolean throwAtLeadRunner(int lane, boolean noThrow) {
        Sprite target = Game.findLeadRunner();
        int zone;
        // 8196 is 0x2004, bits 4 and 8192. baseAtPosition is called only when the target exists
        // and neither bit is set. Zone 0 or a zone differing from the target's currentBase()
        // keeps the given lane and returns noThrow unchanged.
        if (target != null && (target.flags & 8196) == 0 && ((zone = this.baseAtPosition()) == 0 || zone != target.currentBase())) {
            this.throwToBase(lane);
            return noThrow;
        }
        // With no throw made, the fallback is the runner between bases whose lane progress (low 7
        // bits of speed) is above 60.
        Sprite strongest = Game.findLeadRunnerBetweenBases();
        // Only the low seven bits of speed are compared against 60. With no strong enough unit,
        // noThrow becomes true.
        if (strongest != null && (strongest.speed & 127) > 60) {
            this.throwToBase(strongest.targetBase);
        } else {
            noThrow = true;
        }

        return noThrow;
    }

    public Sprite(int slot, int posX, int posY, int posZ,
                  int base, int extra, boolean released,
                  boolean active) {
        this.mesh = null;
        this.baseAngle = 0;
        // rosterIndex starts equal to slot. Only slot 10 replaces it with the first free index 10..13,
        // and it stays 10 if none is free.
        this.rosterIndex = this.slot = slot;
        this.released = released;
        this.active = active;
        this.posZ = posZ;
        this.posY = posY;
        this.posX = posX;
        switch (this.slot) {
            case 0:
                // The ball's table comes from createBallTable rather than the default one and
                // starts in sequence 1.
                this.animState = Game.createBallTable(49, 6);
                Game.setTablePosition(this.animState, this.posX >> 7,
                        this.posY >> 7);
                Game.startSequence(this.animState, 1);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // Fielders start arrived (flags 16) and in ammo mode 1. In playMode 5 their stats
                // are not loaded.
                this.flags = 16;
                if (Game.playMode != 5) {
                    this.loadFielderStats(this.slot);
                }
                this.ammo = 1;
                this.animState = Game.createDefaultTable();
                Game.setModel(this.animState, 3, 1);
                Game.setTablePosition(this.animState, this.posX >> 7,
                        this.posY >> 7);
                Game.setSpriteSequence(this.animState, 1, false);
                break;
            case 10:
                for (int i = 10; i < 14; i++) {
                    if (Game.sprites[i] == null) {
                        this.rosterIndex = i;
                        break;
                    }
                }
                // Every slot-10 construction counts as a runner in play.
                runnerCount++;
                // base 0 makes a fresh runner from the base 4 point heading for base 1. Otherwise
                // placeOnBase puts it on that base.
                if (base != 0) {
                    this.placeOnBase(base);
                } else {
                    this.base = 4;
                    this.targetBase = 1;
                }

                this.controlled = true;
                this.state = 1;
                this.flags = 1;
                // Copies the batter's running and batting values, so Game.batter must exist before
                // a runner is built.
                this.copyStatsFrom(Game.batter);
                this.animState = Game.createDefaultTable();
                Game.setModel(this.animState, 4, 1);
                Game.setTablePosition(this.animState, this.posX >> 7,
                        this.posY >> 7);
                Game.startSequence(this.animState, 0);
                this.handedness = 0;
                break;
            case 14:
                this.animState = Game.createDefaultTable();
                Game.setModel(this.animState, 1, 1);
                Game.setTablePosition(this.animState, this.posX >> 7,
                        this.posY >> 7);
                this.returnToStance();
                break;
            case 15:
                this.animState = Game.createDefaultTable();
                Game.setModel(this.animState, 0, 1);
                Game.setTablePosition(this.animState, this.posX >> 7,
                        this.posY >> 7);
                Game.setSpriteSequence(this.animState, 1, false);
                this.state = 4;
                break;
            case 16:
                this.animState = Game.createDefaultTable();
                Game.setModel(this.animState, 2, 1);
                Game.setTablePosition(this.animState, this.posX >> 7,
                        this.posY >> 7);
                Game.startSequence(this.animState, 0);
                this.baseAngle = 180;
                break;
            case 17:
                this.animState = Game.createDefaultTable();
                Game.setModel(this.animState, 5, 1);
                Game.startSequence(this.animState, 0);
                this.baseAngle = 300;
                break;
            case 18:
                this.animState = Game.createDefaultTable();
                Game.setModel(this.animState, 5, 1);
                Game.startSequence(this.animState, 0);
                this.baseAngle = 0;
                break;
            case 19:
                this.animState = Game.createDefaultTable();
                Game.setModel(this.animState, 5, 1);
                Game.startSequence(this.animState, 0);
                this.baseAngle = 60;
                break;
            case 20:
                this.animState = Game.createDefaultTable();
                Game.setModel(this.animState, 5, 1);
                Game.startSequence(this.animState, 0);
                this.baseAngle = 180;
                break;
            default:
                break;
        }
        // Slots up to 20 register themselves with Game.addSprite.
        if (this.slot < 21) {
            Game.addSprite(this);
        }

        // Building any sprite clears all 20 entries of the shared static knuckleSteps.
        for (int i = 0; i < 20; i++) {
            knuckleSteps[i] = 0;
        }
    }

    public final void setMesh(AnimatedMesh mesh) {
        this.mesh = mesh;
        // Attaching a mesh also switches the sprite on and sets the fixed draw scale.
        this.scale = 0.32F;
        this.active = true;
        this.released = true;
    }

    public final void update() {
        // Slot 0 runs a pitch for states 0..7: flags 1 releases it at that state's mph, and flags
        // 2 steps it every frame. After a pitch step the code below checks the plate. States 9 to
        // 13 handle flight, slowdown and the return throw, and return on their own.
        switch (slot) {
        case 0: {
            switch (state) {
            case 0:
                switch (flags) {
                case 1:
                    // Flags 1 is written by slot 15 at frame 5 of the windup. releasePitch sets
                    // flags 2, so the release runs once.
                    releasePitch(67);
                    break;
                case 2:
                    advancePitch();
                    break;
                default:
                    break;
                }
                break;
            case 1:
                switch (flags) {
                case 1:
                    releasePitch(59);
                    startCurveball();
                    break;
                case 2:
                    stepCurveball();
                    advancePitch();
                    break;
                default:
                    break;
                }
                break;
            case 2:
                switch (flags) {
                case 1:
                    releasePitch(57);
                    startSinker();
                    break;
                case 2:
                    stepSinker();
                    advancePitch();
                    break;
                default:
                    break;
                }
                break;
            case 3:
                switch (flags) {
                case 1:
                    releasePitch(56);
                    startChangeup();
                    break;
                case 2:
                    stepChangeup();
                    advancePitch();
                    break;
                default:
                    break;
                }
                break;
            case 4:
                switch (flags) {
                case 1:
                    releasePitch(75);
                    break;
                case 2:
                    advancePitch();
                    break;
                default:
                    break;
                }
                break;
            case 5:
                switch (flags) {
                case 1:
                    releasePitch(57);
                    startSlider();
                    break;
                case 2:
                    stepSlider();
                    advancePitch();
                    break;
                default:
                    break;
                }
                break;
            case 6:
                switch (flags) {
                case 1:
                    releasePitch(52);
                    startKnuckleball();
                    break;
                case 2:
                    stepKnuckleball();
                    advancePitch();
                    break;
                default:
                    break;
                }
                break;
            case 7:
                switch (flags) {
                case 1:
                    releasePitch(59);
                    startCutter();
                    break;
                case 2:
                    stepCutter();
                    advancePitch();
                    break;
                default:
                    break;
                }
                break;
            // State 10 is set by releaseThrow. The lane flags that throwToBase set pick the
            // target, while throwTo's flag 128 matches none and keeps ball.targetX/targetY.
            case 10: {
                // pick the throw target from the direction flags
                if ((flags & 0x40) != 0) {
                    targetX = 0;
                    targetY = 0;
                } else if ((flags & 8) != 0) {
                    targetX = 18560;
                    targetY = -19456;
                } else if ((flags & 0x10) != 0) {
                    targetX = 0;
                    targetY = -38400;
                } else if ((flags & 0x20) != 0) {
                    targetX = -18560;
                    targetY = -19456;
                } else if ((flags & 0x800) != 0) {
                    targetX = 0;
                    targetY = -17920;
                }
                active = true;
                // From the next frame on, state 9 flies the throw.
                state = 9;
                // On the computer's turn a throwScale below 128 weakens the throw by
                // throwScale/128. With the default 64, a throwSpeed of 1000 becomes 500.
                if (throwScale < 128 && !Game.playerBats) {
                    // throwerSlot must already index sprites here. Its resting value of -1 would
                    // throw an exception.
                    computeAim(Game.sprites[throwerSlot].throwSpeed * throwScale >> 7);
                } else {
                    computeAim(Game.sprites[throwerSlot].throwSpeed);
                }
                // Throws leave at height 3072.
                posZ = 3072;
                if (Game.sprites[throwerSlot].isOutfielder()) {
                    // Gravity takes 34 per frame. A launch speed of 34·framesLeft/2 brings the ball
                    // back to its launch height after about framesLeft frames, and 26 gives a
                    // flatter, shorter arc. For example, framesLeft 20 gives 20 * -34 = -680, then
                    // -340, then 340.
                    velZ = Math.abs(framesLeft * -26 >> 1);
                } else {
                    velZ = Math.abs(framesLeft * -34 >> 1);
                }
                if (throwScale < 128 && !Game.playerBats) {
                    velZ = velZ * throwScale >> 7;
                }
            }
            // fall through
            case 9: {
                boolean bounceHit = false;
                // Keeps playTimeout at 2000 while runners are in play, unless flag 0x400 is set or
                // playMode is 5.
                if ((flags & 0x400) == 0 && runnerCount > 0 && Game.playMode != 5) {
                    Game.playTimeout = 2000;
                }
                // When playerBats is false and a hit is in play, control moves to the fielder
                // nearest the catch point or the ball. The selected fielder keeps it if its
                // squared distance is within 10 of the nearest's.
                if (!Game.playerBats && (flags & 0x100) != 0
                        && (Game.currentRound() < 7 || Game.selectedFielder.slot < 7)
                        && (Game.chasingIndex == 0 || Game.sprites[Game.chasingIndex].posY > posY)) {
                    Sprite target;
                    if ((flags & 1) != 0) {
                        target = Game.findNearest(catchX, catchY, 1, 9);
                        if (target != Game.selectedFielder) {
                            int targetDist = (catchX - target.posX) * (catchX - target.posX)
                                    + (catchY - target.posY) * (catchY - target.posY);
                            int selectedDist = (catchX - Game.selectedFielder.posX) * (catchX - Game.selectedFielder.posX)
                                    + (catchY - Game.selectedFielder.posY) * (catchY - Game.selectedFielder.posY);
                            if (selectedDist - targetDist < 10) {
                                target = Game.selectedFielder;
                            }
                        }
                    } else {
                        target = Game.findNearest(posX, posY, 1, 9);
                    }
                    if (target.isOutfielder() && target != Game.selectedFielder && Game.classifyPosition(landingX, landingY) != 0) {
                        Game.deselectFielders();
                        Game.chasingIndex = 0;
                        if (Game.autoFielding == 0) {
                            target.controlled = true;
                        }
                    }
                }
                // A zone of -1 means no lookup has been made yet. The landing code below reuses a
                // zone found by the early-touchdown check instead of calling classifyPosition again.
                int zone = -1;
                // 4353 is the full 0x1101 set that hitBall writes. This fires once, as the
                // descending ball is about to drop below 3456, and zones 0 and 1 bring it straight
                // to the ground.
                if (posZ + velZ < 3456 && velZ < 0 && (flags & 0x1101) == 4353) {
                    flags &= ~0x1000;
                    if ((zone = Game.classifyPosition(posX, posY)) == 1 || zone == 0) {
                        posZ = 128;
                    }
                }
                if (posZ > 128) {
                    if (Game.playMode != 5 && (flags & 1) != 0 && !Game.playerBats) {
                        // While the hit is airborne, the ball's display mode grows with remaining
                        // frames, capped at 5 (80 frames or more).
                        animState[14] = Math.min(5, framesLeft >> 4);
                    }
                    velZ -= 34;
                    posZ += velZ;
                } else {
                    // The first ground contact of a hit picks the outcome from the zone. Zone 1 or
                    // a foul shot ends the play as foul, zone 0 leaves the park, zones 2 and 4 end
                    // the play, and any other zone stays live.
                    if ((flags & 0x101) == 257) {
                        Game.tagUpRunners[0] = 0;
                        Game.tagUpRunners[1] = 0;
                        Game.tagUpRunners[2] = 0;
                        if (zone == -1) {
                            zone = Game.classifyPosition(posX, posY);
                        }
                        if (zone == 1 || !isFair()) {
                            Game.finishPlay(true);
                            return;
                        }
                        if (zone != 2 && zone != 4) {
                            if (zone == 0) {
                                Game.handleOutOfPark();
                                return;
                            }
                            if (Game.playMode == 5) {
                                Game.handleLanding();
                            } else {
                                bounceHit = true;
                            }
                            groundHit = true;
                        } else {
                            Game.finishPlay(false);
                        }
                    }
                    // bounce off the ground and slow down
                    velZ = -(velZ * 50 >> 7);
                    if (velZ > 433) {
                        velZ = 433;
                    }
                    posZ += velZ;
                    int oldVelX = velX;
                    int oldVelY = velY;
                    // Each bounce keeps 110/128 of horizontal speed. Example: velX 300 becomes
                    // 257.
                    velX = velX * 110 >> 7;
                    velY = velY * 110 >> 7;
                    // friction stalls on small values, so nudge them toward zero
                    if (oldVelX == velX && velX != 0) {
                        if (velX < 0) {
                            velX = velX + 1;
                        } else {
                            velX = velX - 1;
                        }
                    }
                    if (oldVelY == velY && velY != 0) {
                        if (velY < 0) {
                            velY = velY + 1;
                        } else {
                            velY = velY - 1;
                        }
                    }
                    // Components under 5 stop. When both stop, the ball plays sequence 5, and
                    // otherwise the roll speed picks display mode 3 or 2.
                    if (Math.abs(velX) < 5) {
                        velX = 0;
                    }
                    if (Math.abs(velY) < 5) {
                        velY = 0;
                    }
                    if (velX == 0 && velY == 0) {
                        Game.startSequence(animState, 5);
                    } else {
                        int rollSpeed = Math.abs(velX) + Math.abs(velY) >> 1;
                        if (rollSpeed <= 50) {
                            animState[14] = 3;
                        } else if (rollSpeed <= 200) {
                            animState[14] = 2;
                        }
                    }
                    // After any ground contact, flag 1 is gone, which marks the ball as no longer
                    // airborne for the fielders.
                    flags &= ~1;
                }
                if (posZ < 128) {
                    posZ = 128;
                }
                posY += velY;
                posX += velX;
                int cellX = posX >> 7;
                int cellY = posY >> 7;
                // A hit still unbounced that leaves cells x -675..675 and y -1000..160 is ruled
                // out of the park if fair, and foul otherwise.
                if ((flags & 0x101) == 257
                        && !(cellY > -1000 && cellX > -675 && cellX < 675 && cellY < 160)) {
                    if (isFair()) {
                        Game.handleOutOfPark();
                        return;
                    }
                    Game.finishPlay(true);
                    return;
                }
                if (Game.playMode != 5) {
                    // Catch scan over fielders 1 to 9, skipping the thrower.
                    for (int idx = 1; idx <= 9; idx++) {
                        Sprite fielder = Game.sprites[idx];
                        if (throwerSlot != fielder.slot) {
                            // The catch box is 1280 wide in x and 2048 in y, up to height 4096.
                            // Pose 7 (dive) doubles the x reach, and pose 6 (jump) raises the
                            // height reach to 5376.
                            int reachZ = 4096;
                            int reach = 1280;
                            int pose;
                            if ((pose = fielder.animState[6]) == 7) {
                                reach = 2560;
                            } else if (pose == 6) {
                                reachZ = 5376;
                            }
                            // Fielder 1 ignores the ball while ball.flags is 16 or 64. Fielder 6
                            // takes it under flags 16 only when its zone is 2.
                            if (posZ <= reachZ && (idx != 1 || ball.flags != 16 && ball.flags != 64)
                                    && (idx != 6 || ball.flags != 16 || fielder.baseAtPosition() == 2)) {
                                if (posX >= fielder.posX - reach && posX <= fielder.posX + reach
                                        && posY <= fielder.posY + 2048 && posY >= fielder.posY - 2048) {
                                    // For a thrown ball, a fielder takes it only after it has
                                    // covered more than half the throw (squared cells above
                                    // distance²/4). Example: a 100-cell throw must pass 50 cells.
                                    if (throwerSlot > 0) {
                                        int dx = cellX - (Game.sprites[throwerSlot].posX >> 7);
                                        int dy = cellY - (Game.sprites[throwerSlot].posY >> 7);
                                        if (dx * dx + dy * dy > distance * distance >> 2) {
                                            fielder.fieldBall();
                                            // break stops the scan, so at most one fielder
                                            // receives fieldBall per frame, the lowest index
                                            // first.
                                            break;
                                        }
                                    } else if (fielder.slot != 2 || posY < 0 || velZ <= 0) {
                                        fielder.fieldBall();
                                        break;
                                    }
                                } else {
                                    // If the box missed, a ball within 25 cells and low is checked
                                    // for having passed the fielder during this frame, which
                                    // catches fast balls that jump over the box.
                                    int offX = fielder.posX - posX;
                                    int offY = fielder.posY - posY;
                                    if (Math.abs(offX) < 3200 && Math.abs(offY) < 3200 && posZ < 4096) {
                                        int prevOffX = fielder.posX - (posX - velX);
                                        int prevOffY = fielder.posY - (posY - velY);
                                        // the ball passed the fielder during this frame
                                        if (offX > 0 && prevOffX < 0 || offX < 0 && prevOffX > 0
                                                || offY > 0 && prevOffY < 0 || offY < 0 && prevOffY > 0) {
                                            // Line through the ball with direction (velX, velY) in
                                            // the form a·x + b·y + c = 0. The fielder's distance
                                            // is |a·x + b·y + c| / sqrt(a² + b²).
                                            long lineA = -velY;
                                            long lineB = velX;
                                            long lineC = -(posY * velX - posX * velY);
                                            long fielderX = fielder.posX;
                                            long fielderY = fielder.posY;
                                            // distance from the fielder to the ball's path
                                            long lineDist = lineA == 0L && lineB == 0L
                                                    ? integerSqrt((int) ((fielderX - posX) * (fielderX - posX)
                                                    + (fielderY - posY) * (fielderY - posY)))
                                                    : Math.abs(lineA * fielderX + lineB * fielderY + lineC)
                                                    / integerSqrt((int) (lineA * lineA + lineB * lineB));
                                            if (lineDist < 1280L) {
                                                if (throwerSlot <= 0) {
                                                    fielder.fieldBall();
                                                    break;
                                                }
                                                int dx = cellX - (Game.sprites[throwerSlot].posX >> 7);
                                                int dy = cellY - (Game.sprites[throwerSlot].posY >> 7);
                                                if (dx * dx + dy * dy > distance * distance >> 2) {
                                                    fielder.fieldBall();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (hitsWall()) {
                    // At the wall, a foul airborne hit ends the play. A fair one either lands
                    // (playMode 5) or becomes a live bounce.
                    if (!isFair() && (flags & 0x101) == 257) {
                        Game.finishPlay(true);
                        bounceHit = false;
                    } else if ((flags & 0x101) == 257) {
                        if (Game.playMode == 5) {
                            Game.handleLanding();
                        } else {
                            bounceHit = true;
                        }
                    }
                    groundHit = true;
                    flags &= ~1;
                    // reflect the velocity on the wall normal
                    int[] velocity = {velX, velY};
                    int[] normal = Game.wallNormal(posX, posY);
                    clampToWall();
                    scaleVector(dotProduct(velocity, normal) << 1, normal);
                    subtractVector(velocity, normal);
                    velX = velocity[0] >> 2;
                    velY = velocity[1] >> 2;
                }
                if (bounceHit) {
                    Game.registerHit();
                }
                // This is a post-decrement, so the old value is compared and framesLeft drops by
                // one every flight frame. The flight ends after the counter has passed -10.
                if (framesLeft-- < -10 || posZ <= 128 && Math.abs(velY) < 384 && Math.abs(velX) < 384) {
                    throwerSlot = -1;
                    framesLeft = -1;
                    // A stopped throw (any of flags 8..128) sends the nearest fielder to pick it
                    // up, and flags 512 marks the ball as waiting.
                    if ((flags & 0xf8) != 0) {
                        Sprite catcher = Game.findNearest(ball.posX, ball.posY, 1, 9);
                        catcher.moveTo(ball.posX, ball.posY);
                        catcher.flags = 128;
                        flags = 512;
                    }
                }
                return;
            }
            case 11:
                // State 11 slows horizontal motion by (175 - row)/175, where row is posY >> 7. Row
                // 0 moves at full velX, and row 87 at about half.
                posX += velX * ((posY >> 7) - 175) / -175;
                posY += velY * ((posY >> 7) - 175) / -175;
                velZ -= 34;
                posZ += velZ;
                // Bounces keep 50/128 of vertical speed, with no limit on the number of bounces.
                if (posZ <= 128) {
                    velZ = -(velZ * 50 >> 7);
                    posZ = 128;
                }
                return;
            case 12: {
                // State 12 sets up the return throw to the pitcher's side from layout values, and
                // the pitcher's handedness picks the x pair.
                returnTicks = 17;
                if (Game.pitcher.handedness == 1) {
                    targetX = (layoutManager.getValue(432) << 7) + (layoutManager.getValue(443) << 7);
                } else {
                    targetX = (layoutManager.getValue(431) << 7) + (layoutManager.getValue(444) << 7);
                }
                targetY = (layoutManager.getValue(433) << 7) + (layoutManager.getValue(446) << 7);
                targetZ = layoutManager.getValue(445) << 7;
                posX = 768;
                posY = layoutManager.getValue(448) << 7;
                posZ = 2432;
                // computeAim must run first, because the next two lines divide by framesLeft
                // and a zero would throw.
                computeAim(1400);
                velZ = (targetZ - posZ) / framesLeft;
                // This is twice the height change per frame, spread over returnTicks >> 1 = 8
                // ticks.
                curveStep = (targetZ - posZ << 1) / framesLeft / (returnTicks >> 1);
                // The loop runs (17 >> 1) + 1 = 9 times. Negating curveStep afterwards makes velZ
                // shrink back by the same steps during flight.
                for (int tick = returnTicks >> 1; tick >= 0; tick--) {
                    velZ += curveStep;
                }
                curveStep = -curveStep;
                state = 13;
                // sprites[16] plays sequence 2 as the return starts.
                Game.setSpriteSequence(Game.sprites[16].animState, 2, false);
            }
            // fall through
            case 13:
                // Starting from 17, ticks 16 to 11 only wait. The ball moves only once returnTicks
                // reaches 6 or less.
                if (--returnTicks > 10) {
                    return;
                }
                // At 0 the pitcher and sprites[16] switch sequences.
                if (returnTicks == 0) {
                    Game.setSpriteSequence(Game.pitcher.animState, 2, false);
                    Game.setSpriteSequence(Game.sprites[16].animState, 0, true);
                }
                if (!Game.landingHandled && Game.batter.animState[6] == 0 && Game.playMode == 5) {
                    Game.handleLanding();
                }
                if (returnTicks <= 6) {
                    velZ += curveStep;
                    posY += velY;
                    // Once the ball passes targetY, sprites[15] holds it, the pitcher goes to
                    // state 4 and the ball resets for the next pitch.
                    if (posY < targetY) {
                        Game.sprites[15].hasBall = true;
                        Game.pitcher.state = 4;
                        Game.stateFrames = 0;
                        resetForPitch();
                        return;
                    }
                    posX += velX;
                    posZ += velZ;
                    active = true;
                }
                return;
            default:
                break;
            }
            // Plate checks after a pitch step. ballRow is the ball's cell row, with 0 at the
            // plate.
            int ballRow = posY >> 7;
            Sprite batter = Game.batter;
            if (inStrikeZone(posX, posZ) || pitchCall == 1) {
                // A bunt pose (sequence 2) within 4 rows of the plate always makes contact.
                if (batter.animState[6] == 2 && ballRow >= -4 && ballRow <= 4) {
                    hitBall(true, 0);
                    return;
                }
                if (batter.animState[6] == 0) {
                    if (Game.playerBats) {
                        // The batter's swing frame 2, 3 or 4 accepts its own row band: 2 the early
                        // rows -2 up to 14 (11 above skill 0), 3 rows -7..7, and 4 the late rows
                        // down to -14 (or -11). The timing later passed to hitBall is the frame
                        // minus 1.
                        boolean charge = batter.animState[8] == 2 && ballRow >= -2
                                && ballRow <= (Game.skillLevel == 0 ? 14 : 11);
                        boolean stand = batter.animState[8] == 3 && ballRow >= -7 && ballRow <= 7;
                        boolean charge2 = batter.animState[8] == 4
                                && ballRow >= -(Game.skillLevel == 0 ? 14 : 11) && ballRow <= 2;
                        // Extends the timing window: an action inside [swingWindowStart, swingWindowEnd] also
                        // accepts a ballRow past the normal upper limit.
                        if (pitchFrame - batter.animState[8] - 1 >= swingWindowStart
                                && pitchFrame - batter.animState[8] - 1 <= swingWindowEnd) {
                            if (!charge && batter.animState[8] == 2 && ballRow >= (Game.skillLevel == 0 ? 14 : 11)) {
                                charge = true;
                            } else if (!stand && batter.animState[8] == 3 && ballRow >= 7) {
                                stand = true;
                            } else if (!charge2 && batter.animState[8] == 4) {
                                charge2 = true;
                            }
                        }
                        // After 3 swing steps, the plate cell's side (mirrored by handedness)
                        // decides which frame bands still connect.
                        if (swingStep > 3) {
                            boolean powerHitter = batter.contact > 15 && batter.power > 15;
                            byte cellClass = pitchCell(posX, posZ);
                            int pitchSide = 2;
                            // Cell classes 1, 4, 7 and 3, 6, 9 map to the outer sides, mirrored by
                            // handedness. Every other class uses side 2.
                            if (cellClass != 1 && cellClass != 4 && cellClass != 7) {
                                if (cellClass == 3 || cellClass == 6 || cellClass == 9) {
                                    pitchSide = batter.handedness == 0 ? 3 : 1;
                                }
                            } else {
                                pitchSide = batter.handedness != 0 ? 3 : 1;
                            }
                            if (powerHitter && pitchSide == 1 && (charge || stand) || pitchSide == 2 && (charge2 || charge)
                                    || pitchSide == 3 && (charge2 || stand) || !powerHitter && stand) {
                                hitBall(false, batter.animState[8] - 1);
                                return;
                            }
                        } else if (charge2 || stand || charge) {
                            hitBall(false, batter.animState[8] - 1);
                            return;
                        }
                    } else if (batter.animState[8] == 3
                            && Math.abs(Game.random.nextInt() % 100) < contactChance) {
                        hitBall(false, 1 + Math.abs(Game.random.nextInt() % 3));
                        return;
                    }
                }
            }
            // Flags the swing window to Game, starting two frames early and ending one early,
            // except at skill level 3 and during sequences 4 and 5.
            if (Game.playerBats && pitchFrame >= swingWindowStart - 1 - 1 && pitchFrame <= swingWindowEnd - 1
                    && pitchCall == 0 && Game.skillLevel != 3 && batter.animState[6] != 4
                    && batter.animState[6] != 5) {
                Game.inSwingWindow = true;
            }
            if (posY >= 0 && pitchCall == 0) {
                // Hit-by-pitch boxes on the batter's side, mirrored by handedness: plateX
                // 1216..1984 with plateZ -128..2944, or 1024..1216 with plateZ 2176..2944. Both
                // require batter sequence 1.
                if (batter.animState[6] == 1 && ((batter.handedness == 1 && Game.plateX > 1216 && Game.plateX < 1984
                        || batter.handedness == 0 && Game.plateX < -1216 && Game.plateX > -1984)
                        && Game.plateZ > -128 && Game.plateZ < 2944
                        || (batter.handedness == 1 && Game.plateX > 1024 && Game.plateX < 1216
                        || batter.handedness == 0 && Game.plateX < -1024 && Game.plateX > -1216)
                        && Game.plateZ > 2176 && Game.plateZ < 2944)) {
                    Game.deadBall();
                    Game.cancelSteals();
                    Game.hitByPitch = true;
                    Game.setState(36);
                    return;
                }
                Game.setSpriteSequence(Game.sprites[16].animState, 1, false);
                // pitchCall 1 is the narrow window |plateX| <= 384 with plateZ in 768..2048.
                // Everything else becomes 2, so this block runs only while pitchCall is still 0.
                pitchCall = Game.plateX <= 384 && Game.plateX >= -384
                        && Game.plateZ <= 2048 && Game.plateZ >= 768 ? 1 : 2;
            }
            // Past the catch row from layout value 448, callPitch decides. A result of 0 keeps the
            // ball flying, and anything else starts the return throw.
            if (ballRow >= layoutManager.getValue(448) << 7 >> 7) {
                if (Game.callPitch() == 0) {
                    return;
                }
                // Resetting pitchCall and flags before state 12 lets the next shot start from a
                // clean state.
                pitchCall = 0;
                flags = 0;
                state = 12;
                ball.active = false;
                pastHalfway = false;
                animState[14] = 1;
                return;
            }
            break;
        }

        case 1:
            // With playMode set to 5, slot 1 only idles. Otherwise it falls through to the
            // other fielders.
            if (Game.playMode == 5) {
                if (animState[6] != 1) {
                    flags = 0;
                    state = 0;
                    animState[6] = 1;
                }
                return;
            }
            // fall through
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9: {
            // While a fielder holds the ball, ball.fielded stays true.
            if (hasBall) {
                ball.fielded = true;
            }
            if (Game.outs == 3) {
                playIdle();
                return;
            }
            // Zone 1..5 from baseAtPosition, or 0 off every spot, passed on to the tag and throw
            // logic.
            int base = baseAtPosition();
            if (hasBall) {
                // During a dive (0x1000) no tags are made, and the fielder returns to idle when
                // the dive ends.
                if ((flags & 0x1000) != 0) {
                    if (Game.isSequenceFinished(animState)) {
                        playIdle();
                    }
                } else {
                    // Sprites 10 to 13 are scanned. safeRunnerSlot excludes one of them only for
                    // this pass, because it is reset right after the loop.
                    for (int k = 10; k < 14; k++) {
                        Sprite runner = Game.sprites[k];
                        if (runner != null && (runner.flags & 0x3000) == 0 && runner.active
                                && safeRunnerSlot != runner.rosterIndex) {
                            // A fielder on a base tags any forced runner for that base, or a
                            // tag-up runner listed there, without contact. Other runners need
                            // touches().
                            if (base > 0 && runner.forcedBase() == base) {
                                runner.putOutBy(this);
                            } else if (base < 4 && base > 0 && Game.tagUpRunners[base - 1] == runner.rosterIndex) {
                                runner.putOutBy(this);
                            } else if (touches(k)) {
                                boolean yielded = false;
                                // A touched runner is out if the fielder's base holds more than
                                // one runner, or if it is not sliding (or the fielder is off every
                                // base) and is between bases or at home. A tag-up runner is out in
                                // any case.
                                if (base != 0 && Game.countRunnersAt(base, true) > 1
                                        || (base == 0 || (runner.flags & 0x20) == 0)
                                        && (runner.currentBase() == 0 || runner.currentBase() == 4)) {
                                    yielded = true;
                                    runner.putOutBy(this);
                                }
                                if (!yielded) {
                                    for (int i3 = 0; i3 < 3; i3++) {
                                        if (Game.tagUpRunners[i3] == runner.rosterIndex) {
                                            runner.putOutBy(this);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    safeRunnerSlot = -1;
                    if (base > 0) {
                        // Counts frames the holder spends on a base. isSafeAtBase uses this so
                        // that a longer hold makes escapes less likely.
                        baseHoldTicks++;
                    }
                }
            }
            // Without the ball, catch sequences 3 to 5 are held at frame 3 until the catch or a
            // key ends state 5.
            if (state == 5 && !hasBall && animState[6] >= 3 && animState[6] <= 5 && animState[8] > 3) {
                animState[8] = 3;
            }
            if (Game.playerBats) {
                updateFielder(base);
                return;
            }
            // Uncontrolled fielders, and controlled ones with flag 0x200000, use the AI in
            // updateFielder.
            if (!controlled || (flags & 0x200000) != 0) {
                updateFielder(base);
                return;
            }
            if (hasBall) {
                // Only reports the AI's preferred base. decideThrow with act false dispatches
                // nothing.
                Game.suggestedBase = decideThrow(false);
            }
            // A controlled fielder within 20 cells on both axes of the catch point of an airborne
            // hit is steered there automatically.
            if ((ball.flags & 0x101) == 257 && Math.abs(posX - catchX) < 2560 && Math.abs(posY - catchY) < 2560
                    && (flags & 0x9000) == 0) {
                Game.releaseOthers(true, -1);
                moveTo(catchX, catchY);
                // Still moving: flags 0x200080 hand the next frames to updateFielder. Already
                // there: flag 0x8000 and state 5 set up the catch.
                if (flags != 16) {
                    // 2097280 is 0x200080. Bit 0x200000 sends the next frames straight to
                    // updateFielder at the controlled test above.
                    flags = 2097280;
                    // The framesLeft penalty applies only while easeStep is 0. Setting easeStep to 13
                    // prevents a repeat until easeStep drops back.
                    if (easeStep == 0) {
                        framesLeft -= 6;
                        easeStep = 13;
                    }
                    controlled = false;
                    return;
                }
                flags |= 0x8000;
                state = 5;
            }
            // diveCooldown counts down every frame. Impulses apply only once it reaches 0, and the
            // travelling mode resets it to 30.
            diveCooldown--;
            switch (state) {
            case 5: {
                boolean skipInput = true;
                // In catch sequences 3 to 5, the sprite leaves state 5 when the sequence ends, or
                // when a movement key arrives after frame 1 and ammo is not 1.
                if (animState[6] >= 3 && animState[6] <= 5) {
                    if (Game.isSequenceFinished(animState)) {
                        playIdle();
                        ammo = 2;
                        state = 2;
                    } else if (animState[5] >= 1 && ((Game.inputFlags | Game.keysHeld) & 0x3C02A8) != 0 && ammo != 1) {
                        ammo = 2;
                        state = 2;
                        skipInput = false;
                    }
                }
                if (skipInput) {
                    break;
                }
            }
            // fall through
            default:
                // The action keys (0x400040) toggle a holder between run mode 1 and throw mode 2.
                // Without the ball they jump for a high ball within 15 cells of the flight line,
                // and otherwise dive once diveCooldown allows.
                if (animState[6] < 8 && (Game.inputFlags & 0x400040) != 0) {
                    if (hasBall) {
                        Game.msgTime = 0;
                        if (ammo == 1) {
                            ammo = 2;
                        } else {
                            ammo = 1;
                        }
                    } else {
                        flags &= ~0xf;
                        if ((flags & 0x5000) == 0) {
                            if (ball.posZ >= 4096 && Math.abs(distanceFromFlightLine()) < 1920) {
                                jumpForBall();
                            } else if (diveCooldown <= 0) {
                                dive(runSpeed);
                            }
                        }
                    }
                }
                switch (ammo) {
                case 1:
                    // Each mask combines two input bits. The direction codes follow a keypad: 2/8
                    // move along Y, 4/6 along X, and 1, 3, 7, 9 diagonally by diagonalSpeed.
                    if (((Game.inputFlags | Game.keysHeld) & 0x200200) != 0) {
                        // Straight directions use runSpeed, with y positive for 8 and negative for
                        // 2. The diagonal 9 skips chooseMove and so never locks onto the ball.
                        chooseMove(0, 0x200000, 8, 0, runSpeed);
                    } else if (((Game.inputFlags | Game.keysHeld) & 0x40008) != 0) {
                        chooseMove(0, 0x40000, 2, 0, -runSpeed);
                    } else if (((Game.inputFlags | Game.keysHeld) & 0x80020) != 0) {
                        chooseMove(0, 0x80000, 4, -runSpeed, 0);
                    } else if (((Game.inputFlags | Game.keysHeld) & 0x100080) != 0) {
                        chooseMove(0, 0x100000, 6, runSpeed, 0);
                    } else if (((Game.inputFlags | Game.keysHeld) & 4) != 0) {
                        chooseMove(0, 4, 1, -diagonalSpeed, -diagonalSpeed);
                    } else if (((Game.inputFlags | Game.keysHeld) & 0x10) != 0) {
                        chooseMove(0, 16, 3, diagonalSpeed, -diagonalSpeed);
                    } else if (((Game.inputFlags | Game.keysHeld) & 0x100) != 0) {
                        chooseMove(0, 256, 7, -diagonalSpeed, diagonalSpeed);
                    } else if (((Game.inputFlags | Game.keysHeld) & 0x400) != 0) {
                        startMove(0, 9, diagonalSpeed, diagonalSpeed);
                    } else {
                        // With no key held the fielder stops.
                        velX = 0;
                        velY = 0;
                        playIdle();
                    }
                    // The step is applied first and undone if isAtWall() returns true. ball
                    // is moved and undone together with this sprite whenever hasBall is set.
                    posX += velX;
                    posY += velY;
                    if (hasBall) {
                        ball.posX += velX;
                        ball.posY += velY;
                    }
                    if (isAtWall()) {
                        posX -= velX;
                        posY -= velY;
                        if (hasBall) {
                            ball.posX -= velX;
                            ball.posY -= velY;
                        }
                        break;
                    }
                    Game.setTablePosition(animState, posX >> 7, posY >> 7);
                    break;

                case 2:
                    if (hasBall) {
                        // Each throw key names a lane: 0x40008 is base 2, 0x100080 base 1, 0x80020
                        // base 3 and 0x200200 base 4. A throw to the fielder's own base is
                        // refused.
                        if (throwKeyPressed(0x40008, 2, base) || throwKeyPressed(0x100080, 1, base)
                                || throwKeyPressed(0x80020, 3, base) || throwKeyPressed(0x200200, 4, base)) {
                            // Flag 0x2000 (8192) lets updateHeading face the throw and charge
                            // throwScale while the keys stay down.
                            flags |= 0x2000;
                            // Below sequence 8 the throw motion starts and the key picks
                            // throwBase, with base 1, then 3, then 2 taking priority. The actual
                            // throw is made on a later frame once the throw sequence is playing.
                            if (animState[6] < 8) {
                                if (((Game.inputFlags | Game.keysHeld) & 0x100080) != 0) {
                                    throwBase = 1;
                                } else if (((Game.inputFlags | Game.keysHeld) & 0x80020) != 0) {
                                    throwBase = 3;
                                } else if (((Game.inputFlags | Game.keysHeld) & 0x40008) != 0) {
                                    throwBase = 2;
                                } else {
                                    throwBase = 4;
                                }
                                startThrowMotion();
                                break;
                            }
                        } else {
                            if (animState[6] < 8) {
                                break;
                            }
                            // Switches an early sequence 8 to 9 while keeping its frame, so the
                            // throw continues in the other motion.
                            if (animState[6] == 8 && animState[8] <= 1) {
                                Game.setAnimationState(animState, 9, animState[8], animState[5], false);
                            }
                        }
                        Game.msgTime = 0;
                        throwToBase(throwBase);
                    }
                    break;

                case 3:
                    // Dive or jump (0x5000) ends when its sequence finishes. The fielder then
                    // cannot dive for 30 frames and returns to mode 2 if holding the ball, or mode
                    // 1 if not.
                    if ((flags & 0x5000) != 0 && Game.isSequenceFinished(animState)) {
                        diveCooldown = 30;
                        ammo = hasBall ? 2 : 1;
                        flags &= ~0x5000;
                        playIdle();
                        break;
                    }
                    posX += velX;
                    posY += velY;
                    if (hasBall) {
                        ball.posX += velX;
                        ball.posY += velY;
                    }
                    // Only a dive moves with a wall check. A jump keeps the position velocity.
                    if ((flags & 0x1000) != 0) {
                        if (isAtWall()) {
                            posX -= velX;
                            posY -= velY;
                            if (hasBall) {
                                ball.posX -= velX;
                                ball.posY -= velY;
                            }
                            break;
                        }
                        Game.setTablePosition(animState, posX >> 7, posY >> 7);
                    }
                    break;

                default:
                    break;
                }
                break;
            }
            // A holder in sequence 1 or 2 waits for an arriving runner.
            if (hasBall && animState[6] >= 1 && animState[6] <= 2) {
                awaitRunner(base);
                return;
            }
            break;
        }

        case 10:
            // popLayer runs once for each time slideLayerPushed is set, as soon as the state leaves 2.
            if (slideLayerPushed && state != 2) {
                SceneRenderer.getInstance().popLayer();
                slideLayerPushed = false;
            }
            if (Game.outs < 3) {
                if (Game.playerBats) {
                    // When playerBats is true, pressing the key group that matches keyMask hands
                    // this runner to key control.
                    if ((Game.inputFlags & 0x40008) != 0 && keyMask == 2 || (Game.inputFlags & 0x80020) != 0 && keyMask == 4
                            || (Game.inputFlags & 0x200200) != 0 && keyMask == 8) {
                        controlled = true;
                    }
                    if (controlled) {
                        updateRunnerByKeys();
                        return;
                    }
                    updateRunnerAi();
                    return;
                }
                updateRunnerAi();
                return;
            }
            // With three outs the runner removes itself.
            Game.removeSprite(this);
            return;

        case 14:
            // Marks the swing as made while the pitcher is in state 2 and the batter is in
            // sequence 0 or 2.
            if (Game.pitcher.state == 2 && (animState[6] == 0 || animState[6] == 2)) {
                Game.batterSwung = true;
            }
            if (Game.isSequenceFinished(animState)) {
                // Sequence chain: 0 goes to 6, 3 and 6 go back to stance, and other sequences wait
                // for the return throw (ball state 13). During the return, 2 goes to 3 and the
                // rest go to stance.
                if (animState[6] == 0) {
                    Game.setSpriteSequence(animState, 6, false);
                } else if (animState[6] != 3 && animState[6] != 6) {
                    if (ball.state == 13) {
                        if (animState[6] == 2) {
                            Game.setSpriteSequence(animState, 3, false);
                        } else {
                            returnToStance();
                        }
                    }
                } else {
                    returnToStance();
                    // In gameState 7, ending a swing cuts the state to its last 5 frames.
                    if (Game.gameState == 7) {
                        Game.stateFrames = Game.stateLength - 5;
                    }
                }
            }
            if (Game.playerBats && Game.gameState == 7) {
                // Any batting key in stance starts the swing. The key group picks keyDirection: 5
                // for action, 2, 4 or 6 for those keys, and 8 for anything else.
                if ((Game.inputFlags & 0x7C02E8) != 0 && animState[6] == 1) {
                    if (!Game.isBusy) {
                        updateTimingText();
                        Game.setSpriteSequence(animState, 0, false);
                        if ((Game.inputFlags & 0x400040) != 0) {
                            keyDirection = 5;
                        } else if ((Game.inputFlags & 0x40008) != 0) {
                            keyDirection = 2;
                        } else if ((Game.inputFlags & 0x80020) != 0) {
                            keyDirection = 4;
                        } else if ((Game.inputFlags & 0x100080) != 0) {
                            keyDirection = 6;
                        } else {
                            keyDirection = 8;
                        }
                    }
                    swingStep = 1;
                    return;
                }
                // swingStep counts the steps of this sequence. Values 1 and 15 mark its start and
                // end.
                if (!ball.active && swingStep == 1 && ball.state != 12 && ball.state != 13) {
                    swingStep++;
                    if (((Game.inputFlags | Game.keysHeld) & 0x7C02E8) != 0) {
                        Game.setSpriteSequence(animState, 4, false);
                        return;
                    }
                    break;
                }
                if (animState[6] != 4 && animState[6] != 5) {
                    // Holding key 4 in stance switches to sequence 2, and releasing it plays 3.
                    if (Game.playMode != 5 && ((Game.inputFlags | Game.keysHeld) & 4) != 0 && animState[6] == 1
                            && !Game.isBusy) {
                        Game.setSpriteSequence(animState, 2, false);
                        keyDirection = 0;
                        return;
                    }
                    if (Game.playMode != 5 && ((Game.inputFlags | Game.keysHeld) & 4) == 0 && animState[6] == 2) {
                        Game.setSpriteSequence(animState, 3, false);
                        return;
                    }
                    break;
                }
                // With no key held or released, a finished sequence 4 closes the swing at step 15.
                if ((Game.inputFlags & 0x7C02E8) == 0 && (Game.keysReleased & 0x7C02E8) == 0) {
                    if (animState[6] == 4 && Game.isSequenceFinished(animState)) {
                        swingStep = 15;
                        Game.startSequence(animState, 5);
                        Game.batterSwung = false;
                        timingText = null;
                    }
                } else if (!Game.isBusy) {
                    updateTimingText();
                    Game.setAnimationState(animState, 0, 0, 0, false);
                } else {
                    Game.setAnimationState(animState, 1, 0, 0, true);
                }
                swingStep++;
                return;
            }
            // swingChance is the percentage chance of acting on this frame. The ball must be ahead
            // of the batter by at least four frames of velY.
            if (!Game.playerBats && Game.gameState == 1 && ball.state != 13 && ball.state != 12
                    && ball.posY > 0 - (ball.velY << 2)) {
                released = false;
                if (Math.abs(Game.random.nextInt() % 100) >= swingChance) {
                    return;
                }
                // With fewer than two strikes the batter sometimes bunts (sequence 2). It bunts
                // 10% of the time when battingSlot[1] is below 2, and it also bunts with fewer
                // than two outs, contact under 10 and a single runner on base 1.
                if (Game.strikes < 2 && (Game.battingSlot[1] < 2 && Math.abs(Game.random.nextInt() % 100) < 10
                        || Game.outs < 2 && contact < 10 && runnerCount == 1 && Game.findLeadRunner().base == 1)) {
                    Game.setSpriteSequence(animState, 2, false);
                } else {
                    Game.setSpriteSequence(animState, 0, false);
                }
                Game.batterSwung = true;
                return;
            }
            break;

        case 15:
            switch (state) {
            // State 1 starts the windup and rolls Game.windupRoll. State 2 waits for frames 5 and
            // 9 below.
            case 1:
                Game.setSpriteSequence(animState, 0, false);
                Game.isBusy = false;
                Game.windupRoll = Game.randomBelow(6);
                state = 2;
                break;

            case 2:
                break;

            case 4:
                // State 4 follows the return throw and calls onBallReturned while runners are on,
                // outside gameState 11.
                if (Game.gameState != 11 && runnerCount > 0) {
                    Game.onBallReturned();
                    return;
                }
                return;

            default:
                return;
            }
            if (animState[6] == 0) {
                // At frame 5 of the windup, when playerBats is true, the pitch type is rolled into
                // ball.state. flags 1 then releases it on the ball's next update.
                if (animState[8] == 5) {
                    if (Game.playerBats) {
                        int roll = Math.abs(Game.random.nextInt() % 100);
                        if (Game.skillLevel != 0) {
                            int i = 0;
                            // The percentages are cumulative. The pitchType == 7 test guarantees a
                            // pick even if the pitchMix percentages sum to less than 100.
                            for (int pitchType = 0; pitchType < 8; pitchType++) {
                                i += Game.pitchMix[pitchType];
                                if (roll < i || pitchType == 7) {
                                    ball.state = pitchType;
                                    break;
                                }
                            }
                        } else if (Game.playMode == 5 || roll < 50 || Game.bestPitches[1] == -1)
                            ball.state = Game.bestPitches[0];
                        else if (Game.pitchBreaks[1] == Game.pitchBreaks[2] && Game.pitchBreaks[2] == Game.pitchBreaks[3])
                            ball.state = Game.bestPitches[1 + Math.abs(Game.random.nextInt() % 3)];
                        else if (roll < 75 || Game.bestPitches[2] == -1)
                            ball.state = Game.bestPitches[1];
                        else if (roll < 90 || Game.bestPitches[3] == -1)
                            ball.state = Game.bestPitches[2];
                        else
                            ball.state = Game.bestPitches[3];
                    }
                    // forcePitchType overrides the roll with chosenPitch.
                    if (Game.playerBats && Game.forcePitchType)
                        ball.state = Game.chosenPitch;
                    ball.flags = 1;
                    ball.active = false;
                    return;
                }
                // Frame 9 gives the ball up: hasBall is cleared and released set.
                if (animState[8] == 9) {
                    Game.sprites[slot].hasBall = false;
                    ball.released = true;
                    return;
                }
            }
            break;

        case 17:
        case 18:
        case 19:
        case 20:
            // Slots 17 to 20 play sequence 5 after any other sequence, then go back to 0, but only
            // when nothing is queued.
            if (Game.isSequenceFinished(animState) && animState[7] == -1 && animState[6] != 0) {
                if (animState[6] != 5) {
                    Game.setSpriteSequence(animState, 5, false);
                    return;
                }
                Game.startSequence(animState, 0);
            }
            break;

        default:
            break;
        }
    }

	/**
	 * Entries come in pairs per skill level, with the player's turn in 0–7 and the other side in 8–15.
	 * Skill level 3 on the computer's turn reads 14 and 15.
	 */
	public static int infieldReaction() {
		return Game.reactionTable[(Game.playerBats ? 0 : 8) + (Game.skillLevel << 1)];
	}
	public static int outfieldReaction() {
		// Same layout as infieldReaction, with the odd entry of each pair.
		return Game.reactionTable[(Game.playerBats ? 0 : 8) + (Game.skillLevel << 1) + 1];
	}
	private int reactionFrames() {
		// Slots up to 6 use the infield entry, and 7 and above the outfield one.
		if (slot <= 6)
			return infieldReaction();
		else
			return outfieldReaction();
	}
	private int scaleByType(int moveSpeed) {
		// Every slot from 0 to 9 multiplies by 128/128 and keeps its speed. Slots 10 to 13 move
		// 132/128 faster, so 300 becomes 309, and any other slot keeps its speed.
		switch (slot) {
            case 0:
                return moveSpeed * 128 >> 7;
            case 1:
            case 2:
                return moveSpeed * 128 >> 7;
            case 3:
            case 5:
                return moveSpeed * 128 >> 7;
            case 4:
            case 6:
                return moveSpeed * 128 >> 7;
            case 7:
            case 8:
            case 9:
                return moveSpeed * 128 >> 7;
            default:
                if (slot >= 10 && slot <= 13)
                    return moveSpeed * 132 >> 7;
                return moveSpeed;
        }
	}
       private int[] scaleOffset(int dx, int dy) {
		int[] scaled=new int[2];

        // Slot 0, unless refereeMode is 3, weights y by 150/128 and x by 64/128, so length in y
        // dominates. Others take 100/128 on both. Example: dx 100 becomes 50 for the ball and 78
        // for the rest.
        if (slot == 0 && Game.refereeMode != 3)
        {
            scaled[0] = dx * 64 >> 7;
            scaled[1] = dy * 150 >> 7;
        } else
        {
            scaled[0] = dx * 100 >> 7;
            scaled[1] = dy * 100 >> 7;
        }

		return scaled;
    }
	/**
	 * Converts this sprite's speed into a per-frame velocity toward (targetX, targetY) and sets
	 * framesLeft to the number of frames the trip takes. For example, a scaled speed of 256 over 10
	 * cells (1280 units) gives a ratio of 13107, a velX of 255 for dx = 1280, and a framesLeft of
	 * 5.
	 */
	private void computeAim(int moveSpeed)
    {
        int scaledSpeed = scaleByType(moveSpeed);
        int offset[] = scaleOffset((targetX >> 7) - (posX >> 7), (targetY >> 7) - (posY >> 7));
        // Cells through scaleOffset. 0 means the target is within one cell, and the sprite then
        // stops with no frames left.
        distance = integerSqrt(offset[0] * offset[0] + offset[1] * offset[1]);
        if (distance == 0)
        {
            velX = velY = framesLeft = 0;
            return;
        }
        distance <<= 7;
        // scaledSpeed << 16 is computed in int before widening, so it must stay below 32768.
        framesLeft = (int)((long)(scaledSpeed << 16) / distance);
        velX = framesLeft * (targetX - posX) >> 16;
        velY = framesLeft * (targetY - posY) >> 16;
        // framesLeft is reused here, first as a 16.16 ratio and then as the frame count.
        framesLeft = (int)((long)distance / scaledSpeed);
        // Stored back in cells, the unit of the distance thresholds used by the fielder decisions.
        distance >>= 7;
    }
    /**
     * mph must be non-zero and at most 73309, otherwise the divisor j becomes zero. For example,
     * mph = 100 gives j = 733.
     */
    private static int mphToSpeed(int mph) {
		// 387072000 / 5280 = 73309, so j is 73309/mph rounded down. The result scales the layout
		// pitch length by 61 or 56 over j, so speed grows roughly in proportion to mph.
		long j = 387072000L / (5280 * mph);
    	// The height difference between table entries 442 and 433 is scaled by 61 in skill levels 0–1
    	// and by 56 otherwise.
    	return (int)((0 - (Sprite.layoutManager.getValue(433) << 7) + (Sprite.layoutManager.getValue(442) << 7)) * (Game.skillLevel < 2? 61 : 56) / j);
    }
    private boolean touches(int index) {
		
        boolean overlap = false;
        // Index 0 never overlaps. Otherwise two 1536-wide squares overlap when the centres are
        // within 1536 on both axes, edges included.
        if (index > 0 ){
			int[] box=new int[4];
			int[] otherBox=new int[4];
			box[0] = posX - 768;
			box[1] = posY - 768;
			box[2] = posX + 768;
			box[3] = posY + 768;
			otherBox[0] = Game.sprites[index].posX - 768;
			otherBox[1] = Game.sprites[index].posY - 768;
			otherBox[2] = Game.sprites[index].posX + 768;
			otherBox[3] = Game.sprites[index].posY + 768;
		
        overlap = box[0] <= otherBox[2] && box[2] >= otherBox[0] && box[1] <= otherBox[3] && box[3] >= otherBox[1];
		}
		return overlap;
    
    }
	public static void vibrate(){
		// MIDP Display.vibrate for 300 milliseconds.
		Display.getDisplay(GloftDJ73.instance).vibrate(300);
	}
    private void hitBall(boolean bunt, int timing) {
		// Runs on the slot-0 sprite at contact. It counts unitStats column 19 for the batter,
		// marks the ball with 4353, chooses speed, heading and elevation, and simulates the flight
		// to set the catch and landing points.
		Game.unitStats[Game.batter.statsRow][19]++;
        
        Game.batter.released = false;
        int score = 0;
        int shotHeading;
        int side = 0;
        this.flags = 4353;
        Sprite.homeRunTrot = false;
        // When playerBats is false, every runner's steal flags 8 and 16 are cleared at contact.
        if (!Game.playerBats)
            for (int k = 10; k < 14; k++)
                if (Game.sprites[k] != null)
                    Game.sprites[k].flags &= ~0x18;
        int roll = Math.abs(Game.random.nextInt() % 100);
        int minSpeed = 1300;
        int batterPower = Game.batter.power;
        // Speed range starts at 1300 to 1300 + power. Later branches replace either bound.
        int maxSpeed = 1300 + batterPower;
        // Bunts move at 325 to 625, with small signed heading and elevation.
        if (bunt)
        {
            minSpeed = 325;
            maxSpeed = 625;
            Sprite.elevation = Game.random.nextInt() % 7;
            // Both values can be negative here, since no abs is taken: heading is -77..77 and
            // elevation -6..6.
            shotHeading = Sprite.heading = Game.random.nextInt() % 78;
        } else
        if (Game.playMode == 5)
        {
            // For any other timing the heading keeps its previous value.
            switch (timing)
            {
            // In playMode 5, timing 3 pulls to -14..-77, timing 1 to 14..77, and timing 2 stays
            // within -42..42.
            case 3:
                shotHeading = -14 - Math.abs(Game.random.nextInt() % 64);
                Sprite.heading = shotHeading;
                break;

            case 1:
                shotHeading = 14 + Math.abs(Game.random.nextInt() % 64);
                Sprite.heading = shotHeading;
                break;

            case 2:
                shotHeading = -42 + Math.abs(Game.random.nextInt() % 85);
                Sprite.heading = shotHeading;
                break;
            }
        } else
        {
            int handBonus = 10;
            if (Game.batter.handedness == Game.pitcher.handedness)
                handBonus = -10;
            // Score that picks the shot quality band: a roll of 0–99 minus 21, plus 3 per
            // contact point, minus pitchBreak, plus 10 when handedness differs from the pitcher's
            // (minus 10 when equal). The skill level and game type then add their own offsets.
            score = (roll - 21) + Game.batter.contact * 3 - Sprite.pitchBreak + handBonus;
            // Easy levels favour the side that has playerBats true, and hard levels the other
            // side, by 10 to 15 points.
            if (Game.skillLevel == 0)
            {
                if (Game.playerBats)
                    score += 15;
                else
                    score -= 10;
            } else
            if (Game.skillLevel == 2)
            {
                if (Game.playerBats)
                    score -= 5;
                else
                    score += 5;
            } else
            if (Game.skillLevel == 3)
            {
                if (Game.playerBats)
                    score -= 10;
                else
                    score += 10;
            }
            // gameType 1, 3 and 6 add 20, 15 and 10 to the score.
            switch (Game.gameType)
            {
            default:
                break;

            case 1:
                score += 20;
                break;

            case 3:
                score += 15;
                break;

            case 6:
                score += 10;
                break;
            }
            byte cell = pitchCell(posX, posZ);
            if (!Game.playerBats)
            {
                // the computer picks its own shot type
                int pick = Math.abs(Game.random.nextInt() % 100);
                if (pick < 60)
                    Game.batter.keyDirection = 5;
                else
                if (pick < 70)
                    Game.batter.keyDirection = 2;
                else
                if (pick < 80)
                    Game.batter.keyDirection = 4;
                else
                if (pick < 90)
                    Game.batter.keyDirection = 6;
                else
                    Game.batter.keyDirection = 8;
            }
            // Only 2, 4, 5, 6 and 8 are kept, and any other direction becomes 5.
            switch (Game.batter.keyDirection)
            {
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
                break;

            default:
                Game.batter.keyDirection = 5;
                break;
            }
            // Actions 4 and 6 from the listed cells drop into the lowest band. From other cells
            // they fix the side, chosen by handedness.
            if (Game.batter.keyDirection == 4)
                if (cell == 3 || cell == 6 || cell == 9)
                    score = 0;
                else
                    side = Game.batter.handedness != 0 ? 2 : 1;
            else
            if (Game.batter.keyDirection == 6)
                if (cell == 1 || cell == 4 || cell == 7)
                    score = 0;
                else
                    side = Game.batter.handedness != 0 ? 1 : 2;
            // About 90% of shots take the banded path. The rest are wild shots, and timing 2 there
            // sets elevation to 128 or more, which reverses velX and raises pendingDialog.
            if (roll < 90)
            {
                // roll from 0 to 2 picks a side when none is forced: 0 pulls left (-1..-63), 1
                // goes right, and 2 aims -35..-1 with 70 more top speed.
                roll = Math.abs(Game.random.nextInt() % 3);
                if (side == 1)
                {
                    Sprite.heading = 0 - Math.abs(Game.random.nextInt() % 71);
                    maxSpeed -= 30;
                } else
                if (side == 2)
                {
                    Sprite.heading = 0 + Math.abs(Game.random.nextInt() % 71);
                    maxSpeed -= 20;
                } else
                if (roll == 0)
                {
                    side = 1;
                    Sprite.heading = 0 - Math.abs(Game.random.nextInt() % 64);
                    maxSpeed -= 20;
                } else
                if (roll == 1)
                {
                    side = 2;
                    Sprite.heading = 0 + Math.abs(Game.random.nextInt() % 64);
                    maxSpeed -= 20;
                } else
                {
                    Sprite.heading = -35 + Math.abs(Game.random.nextInt() % 35);
                    maxSpeed += 70;
                }
                // Shot types 4, 5 and 6 use score bands. Below 20 the ball is weak (high 99..119,
                // low -7..-20, or 21..34). 20 to 54 rises from steep to low and hard. 55 to 62 is
                // high and long. 63 to 89 is low and hard near a line. 90 and above is a line or a
                // high drive.
                if (Game.batter.keyDirection == 5 || Game.batter.keyDirection == 4 || Game.batter.keyDirection == 6)
                {
                    if (score < 20)
                    {
                        roll = Math.abs(Game.random.nextInt() % 3);
                        if (roll > 1)
                        {
                            Sprite.elevation = 99 + Math.abs(Game.random.nextInt() % 21);
                            maxSpeed = 1500;
                        } else
                        if (roll > 0)
                        {
                            Sprite.elevation = -7 - Math.abs(Game.random.nextInt() % 14);
                            minSpeed = 1450;
                            maxSpeed = 1500;
                        } else
                        {
                            Sprite.elevation = 21 + Math.abs(Game.random.nextInt() % 14);
                            minSpeed = 1000;
                            maxSpeed -= 700;
                        }
                    } else
                    if (score < 25)
                    {
                        Sprite.elevation = 56 + Math.abs(Game.random.nextInt() % 14);
                        maxSpeed -= 550;
                    } else
                    if (score < 30)
                    {
                        Sprite.elevation = 21 + Math.abs(Game.random.nextInt() % 14);
                        minSpeed = 1500;
                        maxSpeed = 1600;
                    } else
                    if (score < 35)
                    {
                        Sprite.elevation = 35 + Math.abs(Game.random.nextInt() % 7);
                        maxSpeed = 1450;
                    } else
                    if (score < 55)
                    {
                        minSpeed = 1925;
                        maxSpeed += 700;
                        Sprite.elevation = -42 - Math.abs(Game.random.nextInt() % 14);
                    } else
                    if (score < 63)
                    {
                        minSpeed = 1680;
                        // power/47 recovers the stat, so (power << 3) / 47 is about 8 per point.
                        // Example: stat 10 gives 470, then 80, so maxSpeed is 1880.
                        maxSpeed = 1800 + (Game.batter.power << 3) / 47;
                        Sprite.elevation = 42 + Math.abs(Game.random.nextInt() % 35);
                    } else
                    if (score >= 90)
                    {
                        if (score < 110)
                        {
                            minSpeed = 1600;
                            maxSpeed += 500;
                            Sprite.elevation = 14 + Math.abs(Game.random.nextInt() % 21);
                        } else
                        {
                            minSpeed = 1620;
                            maxSpeed = 1680 + (Game.batter.power << 3) / 47;
                            Sprite.elevation = 56 + Math.abs(Game.random.nextInt() % 14);
                        }
                    } else
                    {
                        minSpeed = 1825;
                        maxSpeed += 700;
                        // The parity of one random draw picks between two narrow heading bands on
                        // the chosen side, or between the two sides when no side is chosen.
                        roll = Math.abs(Game.random.nextInt());
                        Sprite.elevation = -14 - roll % 21;
                        if (side == 1)
                        {
                            if ((roll & 1) == 0)
                                shotHeading = -7 - Math.abs(Game.random.nextInt() % 7);
                            else
                                shotHeading = -42 + Math.abs(Game.random.nextInt() % 7);
                        } else
                        if (side == 2)
                        {
                            if ((roll & 1) == 0)
                                shotHeading = 7 + Math.abs(Game.random.nextInt() % 7);
                            else
                                shotHeading = 39 + Math.abs(Game.random.nextInt() % 7);
                        } else
                        if ((roll & 1) != 0)
                            shotHeading = -7 - Math.abs(Game.random.nextInt() % 7);
                        else
                            shotHeading = 7 + Math.abs(Game.random.nextInt() % 7);
                        Sprite.heading = shotHeading;
                    }
                } else
                {
                    // Shot type 2 favours rising shots and 8 favours low hard ones, with the plate
                    // cell able to force a weak result first.
                    switch (Game.batter.keyDirection)
                    {
                    default:
                        break;

                    case 2:
                        if (cell > 6)
                        {
                            Sprite.elevation = -7 - Math.abs(Game.random.nextInt() % 14);
                            minSpeed = 1450;
                            maxSpeed = 1500;
                        } else
                        if (score < 20)
                        {
                            Sprite.elevation = 99 + Math.abs(Game.random.nextInt() % 21);
                            maxSpeed = 1500;
                        } else
                        if (score < 40)
                        {
                            Sprite.elevation = 56 + Math.abs(Game.random.nextInt() % 14);
                            maxSpeed -= 550;
                        } else
                        if (score < 65)
                        {
                            minSpeed = 1680;
                            maxSpeed = 1800 + (Game.batter.power << 3) / 47;
                            Sprite.elevation = 42 + Math.abs(Game.random.nextInt() % 35);
                        } else
                        {
                            minSpeed = 1620;
                            maxSpeed = 1680 + (Game.batter.power << 3) / 47;
                            Sprite.elevation = 56 + Math.abs(Game.random.nextInt() % 14);
                        }
                        break;

                    case 8:
                        if (cell < 4)
                        {
                            Sprite.elevation = 99 + Math.abs(Game.random.nextInt() % 21);
                            maxSpeed = 1500;
                        } else
                        if (score < 20)
                        {
                            Sprite.elevation = -7 - Math.abs(Game.random.nextInt() % 14);
                            minSpeed = 1450;
                            maxSpeed = 1500;
                        } else
                        if (score < 60)
                        {
                            minSpeed = 1925;
                            maxSpeed += 700;
                            Sprite.elevation = -42 - Math.abs(Game.random.nextInt() % 14);
                        } else
                        {
                            minSpeed = 1825;
                            maxSpeed += 700;
                            roll = Math.abs(Game.random.nextInt() % 3);
                            // roll is 0..2 here, so elevation lands in -14..-16.
                            Sprite.elevation = -14 - roll % 21;
                            if (roll > 2)
                                shotHeading = -7 - Math.abs(Game.random.nextInt() % 7);
                            else
                            if (roll > 1)
                                shotHeading = -42 + Math.abs(Game.random.nextInt() % 7);
                            else
                            if (roll > 0)
                                shotHeading = 7 + Math.abs(Game.random.nextInt() % 7);
                            else
                                shotHeading = 39 + Math.abs(Game.random.nextInt() % 7);
                            Sprite.heading = shotHeading;
                        }
                        break;
                    }
                }
            } else
            {
                // The other 10% are wild. Timing 3 goes far left, timing 2 goes steeply up and
                // back, and anything else goes far right.
                Sprite.elevation = Math.abs(Game.random.nextInt() % 85);
                if (timing == 3)
                    shotHeading = -71 - Math.abs(Game.random.nextInt() % 35);
                else
                if (timing == 2)
                {
                    Sprite.elevation = 128 + Math.abs(Game.random.nextInt() % 28);
                    shotHeading = -92 + Math.abs(Game.random.nextInt() % 56);
                } else
                {
                    shotHeading = 64 + Math.abs(Game.random.nextInt() % 35);
                }
                Sprite.heading = shotHeading;
            }
        }
        // Within ±30 both inner tests also hold, so central headings add 200 to minSpeed and all
        // others add 80.
        if (Sprite.heading <= 30 && Sprite.heading >= -30)
        {
            if (Sprite.heading <= 43 && Sprite.heading >= -43)
            {
                if (Sprite.heading <= 71 && Sprite.heading >= -71)
                    minSpeed += 200;
                else
                    minSpeed += 150;
            } else
                minSpeed += 150;
        } else
            minSpeed += 80;

        Game.resetTrail();
        // Clamping keeps maxSpeed - minSpeed non-negative. When the two are equal the random spread is
        // skipped, since a modulo by zero would throw.
        if (minSpeed > maxSpeed)
            minSpeed = maxSpeed;
        // Speed is minSpeed plus a random part below the spread, so it lies in [minSpeed,
        // maxSpeed).
        this.speed = minSpeed;
        if (maxSpeed != minSpeed)
            this.speed += Math.abs(Game.random.nextInt() % (maxSpeed - minSpeed));
        // shotBoost is in 1/128 steps, so a shotBoost of 128 doubles the speed.
        this.speed += this.speed * Sprite.shotBoost >> 7;
        // The player's bonus shrinks with skill level: 15/128 at level 0 (1500 becomes 1675), then 12, 8
        // and 6.
        if (Game.playerBats && Sprite.swingStep >= 15)
            if (Game.skillLevel == 0)
                this.speed += this.speed * 15 >> 7;
            else if (Game.skillLevel == 1)
                this.speed += this.speed * 12 >> 7;
            else if (Game.skillLevel == 2)
                this.speed += this.speed * 8 >> 7;
            else
                this.speed += this.speed * 6 >> 7;
        boolean homeRun=false;
		if (Game.playMode == 5)
        {
            // powerHitChance is a percent chance that keeps growing across calls while swingStep
            // is at least 15.
            if (Sprite.swingStep >= 15)
                Game.powerHitChance += 10;
            if (Math.abs(Game.random.nextInt() %100 ) < Game.powerHitChance)
            {
                Game.addRun();
                homeRun = true;
                Sprite.elevation = 35 + Math.abs(Game.random.nextInt() % 28);
                if (Sprite.elevation > 45)
                    batterPower -= 200;
                else
                    batterPower += 50;
            } else {
                Game.addOut();
				Sprite.elevation = Math.abs(Game.random.nextInt() % 128);
			}
			// This replaces every earlier speed bonus. batterPower >> 1 must not be zero (batterPower of 0 or 1), or
			// the modulo throws.
			this.speed = minSpeed + Math.abs(Game.random.nextInt() % (batterPower >> 1));
        }
        // A replay reuses the stored speed and angles, and the values stored next are the same
        // ones.
        if (Game.replayShot) {
            this.speed = Game.lastShotSpeed;
            Sprite.elevation = Game.lastShotElevation;
            Sprite.heading = Game.lastShotHeading;
        }
		Game.lastShotSpeed = this.speed;
		Game.lastShotElevation = Sprite.elevation;
		Game.lastShotHeading = Sprite.heading;
        // The flight is simulated from (0, 0, 2560) and the ball's own position is restored
        // afterwards. Only velocity, the landing and catch points, targetX/targetY and distance
        // keep the result.
        int ballX = this.posX;
        int ballY = this.posY;
        int ballZ = this.posZ;
        this.posX = 0;
        this.posY = 0;
        this.posZ = 320 << 3;
        setLaunchVelocity(this.speed);
        simulateFlight();
        if (Game.playMode == 5)
        {
            int landing;
            // In playMode 5, a home run landing in zone 127 is sped up until it clears the wall by
            // 3000. A non-home-run landing in zone 0 is slowed until it falls 512 short. Both then
            // get a random final adjustment.
            if ((landing = Game.classifyPosition(targetX, targetY)) == 127 && homeRun)
            {
                if (Sprite.elevation < 10)
                    Sprite.elevation = 10 + Game.random.nextInt() % 30;
                // Each pass adds 100 to the speed and re-simulates the whole flight until
                // wallDistance drops below -3000.
                while (wallDistance(landingX, landingY) >= -3000)
                {
                    this.speed += 100;
                    setLaunchVelocity(this.speed);
                    simulateFlight();
                }
                this.speed += 50 + Game.random.nextInt() % 100;
                setLaunchVelocity(this.speed);
                simulateFlight();
            }else
            if (landing == 0 && !homeRun)
            {
                while (wallDistance(landingX, landingY) <= 512)
                {
                    this.speed -= 50;
                    setLaunchVelocity(this.speed);
                    simulateFlight();
                }
                this.speed -= 50 + Game.random.nextInt() % 50;
                setLaunchVelocity(this.speed);
                simulateFlight();
            }
        }
        
        this.posX = ballX;
        this.posY = ballY;
        this.posZ = ballZ;

		// The perpendicular of the horizontal velocity. nearestToFlightLine ranks units by the absolute
		// dot product with it, which measures their sideways offset from the flight line, and
		// scaling does not change that order.
		Sprite.pathNormal[0] = this.velY;
        Sprite.pathNormal[1] = -this.velX;
		normalizeVector(pathNormal);
        // Game.focusUnit follows the ball after contact, and throwerSlot is cleared because a hit
        // has no thrower.
        Game.focusUnit = this;
        Sprite.shotToRight = Sprite.heading > 0;
        throwerSlot = -1;
        // clipX/Y/Z keep the launch velocity for later reads.
        Sprite.clipX = this.velX;
        Sprite.clipY = this.velY;
        Sprite.clipZ = this.velZ;
        // Shots sent backwards (elevation 128 and above) raise pendingDialog 1 for left and 2 for
        // right.
        if (Sprite.elevation >= 128)
            Game.pendingDialog = Sprite.heading <= 0 ? 1 : 2;
        // Fast shots above 1500 vibrate when Game.vibration is on and playerBats is true.
        if (Game.vibration != 0 && Game.playerBats && this.speed > 1500 ) vibrate();
        
    }
    /**
     * Trig values are 16.16 fixed point. cos(elevation) gives the horizontal part and sin(elevation)
     * the vertical part. The horizontal magnitude is returned.
     */
    private int setLaunchVelocity(int launchSpeed) {
        // With a 16.16 cosine of 1.0 at angle 0, a launch of 1500 flat and straight gives
        // groundSpeed 1500, velX 0 and velY -1500, toward the outfield. The << 7 and / 128 cancel
        // for these magnitudes.
        int groundSpeed = cosine(Sprite.elevation) * launchSpeed >> 16;
        this.velX = (sine(Sprite.heading) * groundSpeed >> 16 << 7) / 128;
        this.velY = (-(cosine(Sprite.heading) * groundSpeed >> 16) << 7) / 128;
        this.velZ = sine(Sprite.elevation) * launchSpeed >> 16;
        // An elevation of 128 or more sends the ball backwards.
        if (Sprite.elevation >= 128)
            this.velX = -this.velX;
        return groundSpeed;
    }
/**
 * Flies a copy of the current shot and then restores position and velocity. Only targetX, targetY,
 * distance, framesLeft and the static landing and catch point fields keep the result.
 */
private void simulateFlight() {
		int savedVelX=this.velX;
		int savedVelY=this.velY;
		int savedVelZ=this.velZ;
		int savedX=this.posX;
		int savedY=this.posY;
		int savedZ=this.posZ;
        // The simulated start, in cells, is stored for Game.
        Game.flightStartX = this.posX >> 7;
        Game.flightStartY = this.posY >> 7;

        boolean catchPointSet = false;
        // framesLeft ends as the number of frames to landing, which canReachBall and
        // runToCatchPoint compare with fielder frames.
        this.framesLeft = 0;
        do
        {
            this.framesLeft++;
            // gravity
            this.velZ -= 34;
            this.posX += this.velX;
            this.posY += this.velY;
            this.posZ += this.velZ;
			
            if (Game.playMode == 5 || !hitsWall())
            {
                // On difficulty 5, or when hitsWall() is false, the ball follows a plain arc.
                // Otherwise it takes one step, follows the path and stops.
                if (this.posZ < 1<<7)
                    break;
                // first point on the way down below this height
                if (this.velZ < 0 && this.posZ <= 2730 && !catchPointSet)
                {
                    catchPointSet = true;
                    Sprite.catchX = this.posX;
                    Sprite.catchY = this.posY;
                }
            } else{
				// At a wall the simulated ball is placed on the boundary, and that point becomes
				// the landing point.
				clampToWall();
                Sprite.landingX = this.posX;
                Sprite.landingY = this.posY;
				break;
				}
        } while (true);
        
		Sprite.landingX = this.posX;
        Sprite.landingY = this.posY;
        // If the ball never passed below 2730 on the way down, the catch point falls back to the
        // landing point.
        if (!catchPointSet)
        {
            Sprite.catchX = Sprite.landingX;
            Sprite.catchY = Sprite.landingY;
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
		
		// Shot length in cells from the launch point to the landing point.
		this.distance = integerSqrt(dx * dx + dy * dy);
    }
	public final void selectFielder() {

        // When playerBats is false, the flight picks the fielder the player controls.
        if (!Game.playerBats)
        {
            Game.catchSlot = 0;
			Game.deselectFielders();
			Sprite sprite;
			
			// Infielders 1 to 6, without slot 2, are ranked by sideways distance from the flight
			// line. The closest one gets the ball when canReachBall agrees.
			if ((sprite = nearestToFlightLine(1, 6)).canReachBall())
            {
                Game.catchSlot = sprite.slot;
            } else
            {
                // landing point outside the playable area
                boolean outOfPark = Sprite.landingY <= -1000 || Sprite.landingX <= -675 || Sprite.landingX >= 675 || Sprite.landingY >= 160;
                if (outOfPark || Game.classifyPosition(Sprite.landingX, Sprite.landingY) == 1)
                    Game.focusUnit = sprite = this;
                else if (this.distance << 7 > 51300)
                    sprite = Game.findNearest(Sprite.catchX, Sprite.catchY, 7, 9);
                else
                    sprite = nearestToFlightLine(7, 9);
            }
            // The ball itself (slot 0) is never handed to key control, and autoFielding also keeps
            // control away.
            if (sprite.slot != 0 && Game.autoFielding == 0)
            {
                sprite.controlled = true;
                sprite.ammo = 1;
            }
        }
    }
	/**
	 * With elevation above 28, a distance of exactly 381 returns false because the first test wins.
	 */
	private boolean canReachBall() {
		if (Sprite.elevation > 28 && Sprite.ball.distance >= 381)
			return false;
		if (Sprite.ball.distance <= 381)
			return true;
		// interceptBall is used here only for its timing. Resetting state 0 and flags 16 keeps the
		// fielder from moving off.
		this.interceptBall();
		this.state = 0;
		this.flags = 16;
		int ballFrames = 5;
		// When the ball's velY is zero, only the base 5 frames count.
		if (Sprite.ball.velY != 0)
			ballFrames += Math.abs((0 - this.targetY) / Sprite.ball.velY);
		return ballFrames >= this.framesLeft;
	}
    
	private static Sprite nearestToFlightLine(int first, int last)
    {
        // Slot 2 is always skipped. Every other sprite in the range must exist, and the first of
        // equal scores wins.
        int best = 0x7fffffff;
        Sprite nearest = null;
        int offset[] = new int[2];
        for (int l = first; l <= last; l++)
        {
            if (l == 2)
                continue;
            Sprite fielder = Game.sprites[l];
            offset[0] = fielder.posX - Sprite.ball.posX;
            offset[1] = fielder.posY - Sprite.ball.posY;
            int offLine;
            if ((offLine = Math.abs(Sprite.dotProduct(Sprite.pathNormal, offset))) < best)
            {
                best = offLine;
                nearest = fielder;
            }
        }

        return nearest;
    }

    public final int forcedBase() {
        // A runner leaving the base 4 point is always forced to base 1. A runner on base n is
        // forced only when at least n others are behind it.
        if (base == 4 && targetBase == 1) return 1;
        if (base == 1 && Game.countRunnersBehind(this) > 0) return 2;
        if (base == 2 && Game.countRunnersBehind(this) > 1) return 3;
        if (base == 3 && Game.countRunnersBehind(this) > 2) return 4;
        return 0;
    }

    public final int baseAtPosition() {
        // Manhattan distance under 10 units (1280 = 10 << 7). The centres match the targets used
        // in throwToBase and startRunToBase.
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

        // Zone 5 is (0, -17920), the spot slot 1 returns to and where throwToBase(5) aims.
        if (Math.abs(posX) + Math.abs(posY - -17920) < 1280) {
            return 5;
        }

        return 0;

    }

    public final int currentBase() {
        // Only these exact speeds count; anything else gives 0.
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

    private boolean isOutfielder() {
        if (slot >= 7 && slot <= 9) {
            return true;
        }
        return false;
    }

    private static boolean inRect(int x, int y, int left, int top, int width, int height) {
        // Edges count as inside. Callers pass height as y, so the rectangle spans x and z.
        if (y < top || y > top + height || x < left || x > left + width) {
            return false;
        } else {
            return true;
        }
    }

    private boolean inStrikeZone(int x, int z) {
        // x from -384 to 384 and z from 768 to 2048, edges included.
        return inRect(x, z, -384, 768, 768, 1280);
    }

    private void releasePitch(int baseSpeed) {
        // State 6 draws new knuckleball steps for every pitch.
        if (state == 6) {
            for (int index = 0; index < 20; index++) {
                knuckleSteps[index] = (short) Math.abs(Game.random.nextInt() % 3);
            }
        }

        // When playerBats is true the target is chosen here, at the centre (1408 high) or by
        // count. Otherwise targetX and targetZ are used as they stand.
        if (Game.playerBats) {
            if (Game.pitchCenter) {
                targetX = 0;
                targetY = 0;
                targetZ = 1408;
            } else if (Game.playMode == 5) {
                targetX = 0;
                targetY = 0;
                targetZ = 1408;
            } else {
                aimPitchForCount();
            }
        }

        // In playMode 5 the base mph is used unchanged. Otherwise it is replaced below.
        int pitchSpeed = mphToSpeed(baseSpeed);

        // The release point comes from layout values, with the x side picked by the pitcher's
        // handedness.
        posX = layoutManager.getValue(
                (Game.pitcher.handedness == 1) ? 439 : 440) << 7;
        posY = (layoutManager.getValue(433) << 7)
                + (layoutManager.getValue(442) << 7);
        posZ = layoutManager.getValue(441) << 7;

        targetY = 0;

        if (Game.playMode != 5) {
            // pitchBreak starts from the pitch table and feeds both the mph and the bend of
            // breaking pitches.
            pitchBreak = Game.pitchBreaks[state];

            if (Game.playerBats) {
                if (Game.forcePitchType) {
                    pitchBreak = 20;
                }
            }

            int chargeRate;
            // Effectiveness at or below 96 costs 3 plus 1 per 6 points below. Example: 72 costs 3
            // + 4 = 7. From 97 to 115 it costs 1.
            if ((chargeRate = Game.pitchEffectiveness(state)) <= 96) {
                pitchBreak -= 3 + (96 - chargeRate) / 6;
            } else if (chargeRate <= 115) {
                pitchBreak -= 1;
            }

            if (Game.playerBats) {
                Game.controlBonus = 0;
                Game.mphVariation = (byte) (Math.abs(Game.random.nextInt() % 6) - 3);
            }

            if (Game.skillLevel == 0) {
                pitchBreak += (!Game.playerBats) ? 1 : -1;
            } else if (Game.skillLevel == 2) {
                pitchBreak += (Game.playerBats) ? 1 : -1;
            } else if (Game.skillLevel == 3) {
                pitchBreak += (Game.playerBats) ? 2 : -1;
            }

            // nextInt() % 4 lies in -3..3, so the random term lies in -4..2.
            pitchMph = baseSpeed + pitchBreak + Game.mphVariation + (Game.random.nextInt() % 4 - 1);
            pitchSpeed = mphToSpeed(pitchMph);

            if ((Game.pitchModifiers & 2) != 0) {
                // Modifier bit 2 speeds the pitch by 141/128, about 10%.
                pitchSpeed = ((pitchSpeed * 141) >> 7);
            }

            // scatter the target when the total falls short of 20
            if (!Game.playerBats && pitchBreak + Game.controlBonus < 20) {
                int gap = 20 - (pitchBreak + Game.controlBonus);
                // The offsets lie between gap and 2·gap - 1 cells of 58 units, or 32 with modifier
                // bit 4. Example: gap 5 gives 290..522 units, with a random sign on each axis. gap
                // is at least 1 here, so the modulo is valid.
                int cell = ((Game.pitchModifiers & 4) != 0) ? 32 : 58;
                int offsetX = (gap + Math.abs(Game.random.nextInt() % gap)) * cell;
                int offsetY = (gap + Math.abs(Game.random.nextInt() % gap)) * cell;
                if (Math.abs(Game.random.nextInt() & 1) == 0) {
                    offsetX = -offsetX;
                }
                if (Math.abs(Game.random.nextInt() & 1) == 0) {
                    offsetY = -offsetY;
                }
                targetX += offsetX;
                targetZ += offsetY;
            }
        }

        computeAim(pitchSpeed);

        // 1.75 * velX spread over framesLeft frames. For example, 800 and 20 give (800 + 600)/20 =
        // 70. This must come before the >>= 3 below, which turns 800 into 100.
        pitchAccelX = (velX + (velX * 6 >> 3)) / framesLeft;
        pitchAccelY = (velY + (velY * 6 >> 3)) / framesLeft;
        velX >>= 3;
        velY >>= 3;
        // Height change per frame needed to reach targetZ in framesLeft frames, before the >>3
        // below. pitchAccelZ then adds 1.75 times that spread over the flight.
        velZ = (targetZ - posZ) / framesLeft;

        pitchAccelZ = (velZ + (velZ * 6 >> 3)) / framesLeft;
        velZ >>= 3;

        // Only stepChangeup touches it after this, by halving it.
        countdown = (768) / framesLeft;

        // Set before simulatePitch so the dry run sees the ball as active.
        ball.active = true;
        flags = 2;
        // The dry run fixes driftX/driftZ and the batter odds before the first real frame.
        simulatePitch();

        computeSwingWindow();

        // The frame counter restarts at 0, the frame that computeSwingWindow counts from.
        pitchFrame = 0;
    }

    private void startChangeup() {
        // Half the flight, which stepChangeup counts down before halving every motion term.
        framesToHalfway = (framesLeft) >> 1;
    }

    private void stepChangeup() {
        // Fires once, after framesLeft/2 + 1 calls; pastHalfway stops it repeating.
        if (!pastHalfway && framesToHalfway-- == 0) {
            pastHalfway = true;
            pitchAccelY >>= 1;
            pitchAccelZ >>= 1;
            pitchAccelX >>= 1;
            velY >>= 1;
            velZ >>= 1;
            velX >>= 1;
            countdown >>= 1;
        }
    }

    private void startCurveball() {
        framesToHalfway = (framesLeft) >> 1;
        // Example: pitchBreak 10, framesLeft 20, half = 10: (20<<7)/20/10 = 12. framesLeft must be
        // at least 2 or the second division is by zero. A negative pitchBreak is clamped to 0.
        curveStep = (Math.max(pitchBreak, 0) * 2 << 7) / framesLeft / framesToHalfway;

        velX = 0;
        // Runs half + 1 times, so velX starts at 11*12 = 132. curveStep then has the opposite sign,
        // so stepCurveball bleeds it back toward zero.
        for (int i = framesToHalfway; i >= 0; i--) {
            velX += curveStep;
        }
        // Uses this sprite's own handedness, while startSlider reads the pitcher's.
        if (handedness == 1) {
            curveStep = -curveStep;
        } else {
            velX = -velX;
        }
    }

    private void stepCurveball() {
        velX += curveStep;
    }

    private void startSinker() {
        framesToHalfway = (framesLeft) >> 1;
        // Same ramp as the curve on velZ with half the strength: velZ starts positive and the
        // negated step bends it back down.
        curveStep = (Math.max(pitchBreak, 0) * 1 << 7) / framesLeft / framesToHalfway;

        velZ = 0;
        for (int i = framesToHalfway; i >= 0; i--) {
            velZ += curveStep;
        }
        curveStep = -curveStep;
    }

    private void stepSinker() {
        velZ += curveStep;
    }

    private void startKnuckleball() {
        framesToHalfway = (framesLeft) >> 1;
        // Three times the sinker's step. Only a quarter of it is applied per frame, both in the
        // start ramp and in stepKnuckleball.
        curveStep = (Math.max(pitchBreak, 0) * 3 << 7) / framesLeft / framesToHalfway;

        velZ = 0;
        for (int i = framesToHalfway; i >= 0; i--) {
            // Only a quarter of curveStep accumulates here, matching the quarter that stepKnuckleball adds
            // back each frame.
            velZ += curveStep >> 2;
        }
        curveStep = -curveStep;
        // Steps restart at entry 0. At most 20 entries are used, one every second frame.
        knuckleStep = 0;
    }

    private void stepKnuckleball() {
        // Acts every other frame. Entry 0 moves left, 1 moves right, and 2 does nothing.
        // knuckleStep indexes the 20-entry knuckleSteps.
        if ((framesToHalfway--) % 2 == 0) {
            switch (knuckleSteps[knuckleStep]) {
                case 0:
                    posX -= curveStep;
                    break;
                case 1:
                    posX += curveStep;
                    break;
            }
            knuckleStep++;
        }
        velZ += (curveStep >> 2);
    }

    private void startCutter() {
        framesToHalfway = (framesLeft) >> 1;
        // A cutter has no start ramp. stepCutter adds the negated step only after the first half.
        curveStep = (Math.max(pitchBreak, 0) * 1 << 7) / framesLeft / framesToHalfway;
        curveStep = -curveStep;
    }

    private void stepCutter() {
        // Velocity is held for the first half, then ramps by curveStep every frame.
        if ((framesToHalfway--) <= 0) {
            velZ += curveStep;
        }
    }

    private void startSlider() {
        framesToHalfway = (framesLeft) >> 1;
        curveStep = (Math.max(pitchBreak, 0) * 2 << 7) / framesLeft / framesToHalfway;

        velX = 0;
        for (int i = framesToHalfway; i >= 0; i--) {
            velX += curveStep;
        }
        // Same ramp as startCurveball, but the sign follows the pitcher's handedness and is reversed from
        // handedness == 1 there.
        if (Game.pitcher.handedness == 0) {
            curveStep = -curveStep;
        } else {
            velX = -velX;
        }
    }

    private void stepSlider() {
        velX += curveStep;
    }

    /**
     * Dry run of the y motion only, from the current pitch values, to find the frames where the
     * ball is inside the hitting band. The counter it returns is the number of frames until the
     * catch row.
     */
    private int computeSwingWindow() {
        int vy = velY;
        int y = posY;
        int fy = pitchAccelY;
        int counter = 0;
        int drop_time = (framesLeft) >> 1;
        swingWindowEnd = -1;
        swingWindowStart = -1;

        do {
            // swingWindowEnd ends as the last frame still at or below the upper band edge. swingWindowStart
            // is the first frame above the lower edge. The band is 14 or 11 units in fixed point.
            if (y <= 0 + (((Game.skillLevel == 0) ? 14 : 11) << 7)) {
                swingWindowEnd = counter;
            }

            if (y > 0 - (((Game.skillLevel == 0) ? 14 : 11) << 7)
                    && swingWindowStart == -1) {
                swingWindowStart = counter;
            }

            // Mirrors stepChangeup's halving for state 3 so the count matches the real flight.
            if ((drop_time--) == 0 && state == 3) {
                fy >>= 1;
                vy >>= 1;
            }

            vy += (fy);

            y += vy;
            counter++;
        } while (y <= layoutManager.getValue(448) << 7);

        // The window is pulled earlier, 5 frames at the start and 3 at the end, and skill level 0
        // widens it by one frame on each side.
        swingWindowEnd -= 3;
        swingWindowStart -= 5;

        if (Game.skillLevel == 0) {
            swingWindowStart--;
            swingWindowEnd++;
        }

        return counter;
    }

    private void simulatePitch() {
        Game.pitchInZone = false;

        // Dry run: every field saved here is put back at the end. Only driftX/driftZ and the AI
        // fields (swingChance, contactChance, shotBoost, history) outlive the call.
        int save_vx = velX;
        int save_vy = velY;
        int save_vz = velZ;
        int save_x = posX;
        int save_y = posY;
        int save_z = posZ;
        int save_fx = pitchAccelX;
        int save_fy = pitchAccelY;
        int save_fz = pitchAccelZ;
        int save_time = framesLeft;
        int save_click_counter = knuckleStep;
        boolean save_halved = pastHalfway;

        // Same half-flight setup as the real start routines, which the step routines count down.
        framesToHalfway = (framesLeft) >> 1;
        switch (state) {
            case 1:
                startCurveball();
                break;
            case 2:
                startSinker();
                break;
            case 3:
                startChangeup();
                break;
            case 5:
                startSlider();
                break;
            case 6:
                startKnuckleball();
                break;
            case 7:
                startCutter();
                break;
        }

        int steps = 0;
        driftX = 0;
        driftZ = 0;

        int x_prev = 0;
        int y_prev = 0;
        int z_prev = 0;

        // Steps until the ball reaches row 0, saving the previous point for the interpolation.
        while (posY < 0) {
            switch (state) {
                case 1:
                    stepCurveball();
                    break;
                case 2:
                    stepSinker();
                    break;
                case 3:
                    stepChangeup();
                    break;
                case 5:
                    stepSlider();
                    break;
                case 6:
                    stepKnuckleball();
                    break;
                case 7:
                    stepCutter();
                    break;
            }

            // save previous positions
            x_prev = posX;
            y_prev = posY;
            z_prev = posZ;

            advancePitch();

            steps++;
        }

        // interpolate the crossing point of y == 0 from the last step
        int x_new = posX - ((posX - x_prev) * (posY - 0) / (posY - y_prev));
        int z_new = posZ - ((posZ - z_prev) * (posY - 0) / (posY - y_prev));

        // Spreads the miss evenly over every simulated step, so advancePitch() adds it each frame. For
        // example, targetX 1000, x_new 400 and 30 steps give driftX 20. This needs at least one
        // step, so posY must start below zero.
        driftX = (targetX - x_new) / steps;
        driftZ = (targetZ - z_new) / steps;


        // The plate crossing is reported at the target, since driftX/driftZ steer the real pitch
        // there.
        Game.plateX = targetX;
        Game.plateY = 0;
        Game.plateZ = targetZ;

        Game.pitchInZone = inStrikeZone(Game.plateX, Game.plateZ);

        int zone;
        // When playerBats is false, the pitch also sets swing and contact odds and records itself
        // in pitchHistory.
        if (!Game.playerBats) {
            shotBoost = 0;

            // Zones a to f are nested rectangles around the plate centre, and smaller zones give
            // higher swing odds.
            if (inRect(targetX, targetZ, -128, 1152, 256, 512)) {
                swingChance = 90;
                pitchHistory[historyIndex] = 16;
                zone = 'a';
            } else if (inRect(targetX, targetZ, -256, 896, 512, 1024)) {
                swingChance = 80;
                pitchHistory[historyIndex] = 16;
                zone = 'b';
            } else if (inRect(targetX, targetZ, -384, 768, 768, 1280)) {
                // Skill level 0 or 2 gives 70; any other level gives 75.
                swingChance = (Game.skillLevel == 0) ? 70 : (Game.skillLevel == 1
                        || Game.skillLevel != 2) ? 75 : 70;
                pitchHistory[historyIndex] = 16;
                zone = 'c';
            } else if (inRect(targetX, targetZ, -576, 576, 1152, 1664)) {
                swingChance = (Game.skillLevel == 0) ? 40
                        : (Game.skillLevel == 1) ? 33
                        : (Game.skillLevel == 2) ? 30 : 25;
                zone = 'd';
            } else if (inRect(targetX, targetZ, -768, 448, 1536, 1920)) {
                swingChance = 10;
                zone = 'e';
            } else {
                swingChance = 0;
                zone = 'f';
            }

            // With 3 balls and no strikes, swings drop by 50 points.
            if (Game.balls == 3 && Game.strikes == 0) {
                swingChance -= 50;
            }

            // history byte: bit 4 inner target, bits 5-7 state, bits 0-3 cell
            pitchHistory[historyIndex] |= ((state - 1) << 5);
            pitchHistory[historyIndex] |= pitchCell(targetX, targetZ);

            // A repeat of the previous cell moves swingChance by the inner bits of the last two or
            // three pitches. Two inner pitches in a row force 100, and two outer ones force 0.
            if (historyIndex > 0 && (pitchHistory[historyIndex - 1] & 0xf) == (pitchHistory[historyIndex] & 0xf)) {
                swingChance = ((pitchHistory[historyIndex - 1] & 0x10) != (0) && (pitchHistory[historyIndex] & 0x10) == (0)) ? swingChance + 20
                        : (historyIndex > 1 && (pitchHistory[historyIndex - 2] & 0x10) != (0)
                        && (pitchHistory[historyIndex - 1] & 0x10) != (0)) ? 100
                        : (historyIndex > 1 && (pitchHistory[historyIndex - 2] & 0x10) == (0)
                        && (pitchHistory[historyIndex - 1] & 0x10) == (0)) ? 0
                        : ((pitchHistory[historyIndex] & 0x10) != (0)) ? swingChance + 10
                        : swingChance - 10;
            }

            // Contact starts at 5 per contact point, and the centre cell 5 adds 20.
            contactChance = Game.batter.contact * 5;

            if ((pitchHistory[historyIndex] & 0xf) == (5)) {
                contactChance += 20;
            }

            if (historyIndex > 0) {
                // A new pitch type costs contact depending on skill. The same type as last time
                // adds contact, 40 if it differs from two pitches back.
                if ((pitchHistory[historyIndex] & 0xe0) != (pitchHistory[historyIndex - 1] & 0xe0)) {
                    contactChance -= ((Game.skillLevel == 0) ? 15 : (Game.skillLevel == 1) ? 12
                            : (Game.skillLevel == 2) ? 10 : 7);
                } else {
                    contactChance += (historyIndex > 1 && (pitchHistory[historyIndex] & 0xe0) != (pitchHistory[historyIndex - 2] & 0xe0)) ? 40
                            : ((Game.skillLevel == 0) ? 10 : (Game.skillLevel == 1) ? 15
                            : (Game.skillLevel == 2) ? 20 : 25);
                }

                int cell;

                if ((cell = (pitchHistory[historyIndex] & 0xf)) != (5)) {
                    int prevCell = (pitchHistory[historyIndex - 1] & 0xf);

                    // Cells 1-3 and 7-9 are opposite rows, and 1/4/7 versus 3/6/9 are opposite
                    // columns. Jumping across either costs 10. Staying in the same outer row adds
                    // 20, and the same outer column adds a skill level bonus.
                    if ((cell <= 3) && prevCell >= 7 || cell >= 7 && prevCell <= 3) {
                        contactChance -= 10;
                    } else if (!((cell == 1 || cell == 4 || cell == 7) && (prevCell == 3 || prevCell == 6 || prevCell == 9)) && !((cell == 3 || cell == 6 || cell == 9) && (prevCell == 1 || prevCell == 4 || prevCell == 7))) {
                        if (cell <= 3 && prevCell <= 3 || cell >= 7 && prevCell >= 7) {
                            contactChance += 20;
                        } else if ((cell == 1 || cell == 4 || cell == 7) && (prevCell == 1 || prevCell == 4 || prevCell == 7) || (cell == 3 || cell == 6 || cell == 9) && (prevCell == 3 || prevCell == 6 || prevCell == 9)) {
                            contactChance += (Game.skillLevel == 0) ? 10 : (Game.skillLevel == 1) ? 15 : (Game.skillLevel == 2) ? 20 : 25;
                        }
                    } else {
                        contactChance -= 10;
                    }
                }
            }

            // An A-B-A-B pattern in pitch types adds contact and a shotBoost of 9 to 19 by skill.
            if (historyIndex > 2 && (pitchHistory[historyIndex] & 0xe0) == (pitchHistory[historyIndex - 2] & 0xe0) && (pitchHistory[historyIndex - 1] & 0xe0) == (pitchHistory[historyIndex - 3] & 0xe0)) {
                contactChance += ((Game.skillLevel == 0) ? 20 : (Game.skillLevel == 1) ? 30
                        : (Game.skillLevel == 2) ? 35 : 35);
                shotBoost = (Game.skillLevel == 0) ? 9 : (Game.skillLevel == 1) ? 13
                        : (Game.skillLevel == 2) ? 17 : 19;
            }

            contactChance = (Game.skillLevel == 0) ? contactChance - 15
                    : (Game.skillLevel == 1) ? contactChance - 10
                    : (Game.skillLevel == 2) ? contactChance + 5 : contactChance + 10;

            contactChance -= Game.aimY;

            // Zone c floors contact at 15 after taking 10, zone d takes 80 with no floor, zones e
            // and f allow no contact, and a and b floor at 15.
            if (zone == 'c') {
                if ((contactChance -= 10) < 15) {
                    contactChance = 15;
                }
            } else if (zone == 'd') {
                contactChance -= 80;
            } else {
                if (zone == 'e' || zone == 'f') {
                    contactChance = 0;
                } else if (contactChance < 15) {
                    contactChance = 15;
                }
            }

            // Once full, the index stays at the last slot and older entries shift down.
            if (++historyIndex == pitchHistory.length) {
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

        pitchAccelX = save_fx;
        pitchAccelY = save_fy;
        pitchAccelZ = save_fz;
        framesLeft = save_time;
        knuckleStep = save_click_counter;
        pastHalfway = save_halved;

    }


    private static void shiftHistory() {
        // Entry 0 is dropped and entries 1..4 move to 0..3.
        for (int index = 1; index < pitchHistory.length; index++) {
            pitchHistory[index - 1] = pitchHistory[index];
        }
    }

    private byte pitchCell(int x, int z) {
        // 3 by 3 grid: columns x -576..-192, -192..192 and 192..576, rows z 576..1216, 1216..1600
        // and 1600..2240, numbered 1 to 9 across each row. Shared edges go to the lower number,
        // and 0 means outside.
        if (inRect(x, z, -576, 576, 384, 640)) {
            return 1;
        }

        if (inRect(x, z, -192, 576, 384, 640)) {
            return 2;
        }

        if (inRect(x, z, 192, 576, 384, 640)) {
            return 3;
        }

        if (inRect(x, z, -576, 1216, 384, 384)) {
            return 4;
        }

        if (inRect(x, z, -192, 1216, 384, 384)) {
            return 5;
        }

        if (inRect(x, z, 192, 1216, 384, 384)) {
            return 6;
        }

        if (inRect(x, z, -576, 1600, 384, 640)) {
            return 7;
        }

        if (inRect(x, z, -192, 1600, 384, 640)) {
            return 8;
        }

        if (inRect(x, z, 192, 1600, 384, 640)) {
            return 9;
        }
        return 0;

    }

    private void advancePitch() {
        velX += (pitchAccelX);
        // The drift moves the position only, so it does not build up in velocity. y gets no drift.
        posX += (velX + driftX);
        velY += (pitchAccelY);
        posY += (velY);
        velZ += (pitchAccelZ);
        posZ += (velZ + driftZ);
    }

    public final int getAction(int x, int y) {
        // x and y are not used, and the call starts the throw motion.
        return startThrowMotion();
    }

    private int startThrowMotion() {
        int mode = 8;
        // Standing on a base, or in sequence 1 or 2, uses throw sequence 9. Otherwise 8 is used.
        // Repeating the same sequence restarts it.
        if (baseAtPosition() > 0 || animState[6] == 1 || animState[6] == 2) {
            mode = 9;
        }
        
        if ( animState[6] != mode ) {
            Game.setSpriteSequence(animState, mode, false);
        }
        else {
            Game.restartSequence(animState);
        }


        // 4 is the sequence number that callers start on the receiving fielder.
        return 4;
    }

    private void releaseThrow() {
        // State 4 plays the throw, flag 0x200 marks it, and ball state 10 launches the ball on its
        // next update.
        state = 4;
        flags |= 0x200;
        throwerSlot = slot;
        Game.sprites[slot].hasBall = false;
        controlled = false;
        ball.state = 10;
    }

    public final void throwToBase(int base) {
        Sprite blocker;
        // When playerBats is true, a throw is refused while the runner one base behind (4 for base
        // 1) carries flags 0x3000.
        if (Game.playerBats &&
                (blocker = Game.findRunnerAtBase((base > 1) ? base - 1 : 4,
                null)) != null
                && (blocker.flags & 0x3000)
                != 0) {
            return;
        }

        // Throwing to the base one stands on does nothing except reset throwScale.
        if (baseAtPosition() == base) {
            throwScale = 64;
            return;
        }

        int savedFlags = ball.flags;
        int tx;
        int ty;
        int throwFlag;
        switch (base) {
            case 1:
                tx = 18560;
                ty = -19456;
                throwFlag = 8;
                break;
            case 2:
                tx = 0;
                ty = -38400;
                throwFlag = 16;
                break;
            case 3:
                tx = -18560;
                ty = -19456;
                throwFlag = 32;
                break;
            case 5:
                tx = 0;
                ty = -17920;
                throwFlag = 2048;
                break;
            default:
                tx = 0;
                ty = 0;
                throwFlag = 64;
                break;
        }
        // The lane flag tells update state 10 where to aim and tells reconsiderRun which lane the
        // throw threatens.
        ball.flags = throwFlag;
        int canMove = 0;
        // With nobody covering, slot 3 going to base 1, or any fielder within 165 cells, runs
        // there instead of throwing.
        if (Game.fielderOnBase(base) == 0) {
            Game.suggestedBase = 0;
            // close enough (within 165 units) to go there directly
            if (slot == 3 && base == 1
                    || ((tx >> 7) - (posX >> 7)) * ((tx >> 7) - (posX >> 7)) + ((ty >> 7) - (posY >> 7)) * ((ty >> 7) - (posY >> 7)) < 165 * 165) {
                canMove = 1;
            }
        }

        int catchSequence = 0;
        if (canMove != 0) {
            // Only the direct-move path restores ball.flags; the other path keeps throwFlag.
            ball.flags = savedFlags;
            Game.releaseOthers(false, -1);
            easeStep = 0;
            runToBase(base, true);
            // The run starts at full speed: 6 frames fewer and easeStep 13 skip the ease-in.
            framesLeft -= 6;
            easeStep = 13;
            controlled = false;
            return;
        }

        if (Game.playerBats) {
            catchSequence = startThrowMotion();
        }

        releaseThrow();

        int receiverSlot;
        // When playerBats is true, the covering fielder starts the catch sequence and waits in
        // state 5.
        if (Game.playerBats && ((receiverSlot = Game.fielderOnBase(base)) != 0)) {
            Game.startSequence(Game.sprites[receiverSlot].animState, catchSequence);
            Game.sprites[receiverSlot].state = 5;
        }
    }

    private void throwToFielder(int fielderSlot) {
        int catchSequence = throwTo(Game.sprites[fielderSlot].posX, Game.sprites[fielderSlot].posY);
        Game.startSequence(Game.sprites[fielderSlot].animState, catchSequence);
        // The receiver waits in state 5 with the catch sequence started.
        Game.sprites[fielderSlot].state = 5;
    }

    private int throwTo(int x, int y) {
        ball.targetX = x;
        ball.targetY = y;
        // 128 carries no lane flag, so update state 10 keeps ball.targetX/targetY as the target.
        ball.flags = 128;
        int catchSequence = startThrowMotion();
        releaseThrow();
        return catchSequence;
    }

    public final void startRunToBase() {
        if (targetBase == 1) {
            targetX = 18560;
            targetY = -19456;
        } else if (targetBase == 2) {
            targetX = 0;
            targetY = -38400;
        } else if (targetBase == 3) {
            targetX = -18560;
            targetY = -19456;
        } else {
            targetX = 0;
            targetY = 0;
        }

        int sequence;
        if (this.animState[6] != 0) {
            sequence = 0;
        } else {
            sequence = -1;
        }

        Game.startSequence(this.animState, sequence);

        computeAim(runSpeed);

        // When playerBats is true, a runner with ammo below 30 starts at full speed. ammo counts
        // frames on base and activate sets 30, so only those starts use the ease-in and its 6
        // extra frames.
        if (Game.playerBats && ammo < 30) {
            easeStep = 13;
            return;
        }

        framesLeft += 6;
    }

    /**
     * Requests are ignored at base 4 or while bit 32 is set. Moving up needs keyMask >= 2 * base
     * (base 2 needs 4) and is refused for request 2. Request 0 with targetBase above base and currentBase()
     * 0 instead pulls targetBase back to base. Any accepted request sets state 1.
     */
    public final void queueMove(int request) {
        if (base == 4 || (flags & 32) != 0) {
            return;
        }

        if (request == 1 || targetBase <= base || currentBase() != 0) {
            if (request == 2 || keyMask < (base << 1)) {
                return;
            }
            if (targetBase != base || currentBase() == 0) {
                // Leaving the base resets the on-base frame count.
                ammo = 0;
            }
            targetBase = base + 1;
        } else {
            targetBase = base;
        }

        state = 1;
    }

    private void toggleRunIfPressed(int mask) {
        if ((Game.inputFlags & mask) != 0) {
            queueMove(0);
        }
    }

    private void updateRunnerByKeys() {
        // Key toggles only work during gameState 3, with play not frozen and no flags 0x3000.
        if (Game.gameState == 3 && !Game.playFrozen && (flags & 12288) == 0) {
            if (keyMask == 2) {
                // Each keyMask value produced by assignRunKey (2, 4, 8) is paired with its own
                // input mask.
                toggleRunIfPressed(262152);
            } else if (keyMask == 4) {
                toggleRunIfPressed(524320);
            } else if (keyMask == 8) {
                toggleRunIfPressed(2097664);
            }
        }

        switch (state) {
            case 1:
                startRunToBase();
                state = 2;
                // Flags 8 or 4096 keep every bit and add 1. Otherwise flags become 1.
                flags = (flags & 4104) != 0 ? (flags | 1) : 1;
                // fallthrough intentional
            case 2:
                advance(false);
                return;
            case 3:
                if (currentBase() != 0) {
                    // The base < 4 guard keeps the index at 0..2. This relies on base being at
                    // least 1 here.
                    if (base < 4 && Game.tagUpRunners[base - 1] == rosterIndex && (ball.flags & 256) == 0) {
                        Game.tagUpRunners[base - 1] = 0;
                    }

                    if (homeRunTrot && currentBase() == 4) {
                        Game.scoreRunner(this, false);
                        return;
                    }
                }

                // Counts frames on base, then reassigns the runner key in case other runners have
                // moved.
                ammo++;
                standOnBase();
                assignRunKey();
                return;
            case 4:
                updateRelease();
                return;
            case 6:
                updateWait();
                return;
            case 7:
                updateWalkOff();
                return;
            case 8:
                slowToStop();
                return;
            default:
                return;
        }
    }

    /**
     * With bit 8192 and easeStep >= 0, velocity decays linearly: speed 256 at easeStep 4 gives velX 204. The
     * post-decrement tests easeStep before lowering it. easeStep = -1 stops further decay.
     */
    private void slowToStop() {
        boolean stuck = (flags & 8192) != 0 && easeStep >= 0;

        if (stuck) {
            // A sliding runner (flag 32) keeps its speed for framesLeft frames and then walks off.
            if ((flags & 32) != 0) {
                framesLeft--;
                if (framesLeft <= 0) {
                    walkOff();
                    easeStep = -1;
                }
            } else {
                if (easeStep-- == 0 || (velX == 0 && velY == 0)) {
                    walkOff();
                    easeStep = -1;
                } else {
                    // speed and keyMask hold the velocity from markOut, scaled by the remaining
                    // easeStep over 5.
                    velX = (speed * easeStep) / 5;
                    velY = (keyMask * easeStep) / 5;
                }
            }
        }

        this.posX += velX;
        this.posY += velY;
        Game.setTablePosition(this.animState, this.posX >> 7, this.posY >> 7);
    }

    public final void activate() {
        this.state = 1;
        // ammo 30 makes the next startRunToBase use the ease-in, and flags 8 keeps all flags
        // through updateRunnerByKeys.
        this.active = true;
        this.ammo = 30;
        this.easeStep = 0;
        this.controlled = true;
        this.flags = 8;
    }

    private void advance(boolean byAi) {
        if (!Game.playFrozen) {
            // playTimeout is kept at 2000 unless play is frozen.
            Game.playTimeout = 2000;
        }

        int interpX = velX;
        int interpY = velY;

        // ease in over the first 13 steps
        easeStep++;
        if (easeStep < 13) {
            interpX = (easeStep * velX) / 13;
            interpY = (easeStep * velY) / 13;
        }

        // checkRunProgress fails when the base ahead is held and the runner is not sliding.
        // queueMove(0) then sends it back to its base.
        if (!checkRunProgress()) {
            queueMove(0);
            return;
        }

        posX += interpX;
        posY += interpY;
        framesLeft--;

        // Arrival happens only when framesLeft reaches exactly 0 and both eased steps are non-zero.
        // Otherwise bit 4 is cleared while frames remain.
        if (framesLeft != 0 || interpX == 0 || interpY == 0) {
            if (framesLeft > 0) {
                flags &= -5;
                // While running, the AI looks again every frame unless a steal flag is set without
                // flag 2048.
                if (byAi && ((flags & 24) == 0 || (flags & 2048) != 0)) {
                    reconsiderRun();
                }
            }
        } else {
            velX = 0;
            velY = 0;
            state = 3;

            // A shortened run (flags 194) ends where it stopped, without snapping to the base or
            // promotion, and state 3 then decides whether to go on.
            if (!byAi || (flags & 194) == 0) {
                posX = targetX;
                posY = targetY;
                Game.needsRedraw = false;

                // False means this sprite yielded to the selected unit, so the base promotion
                // below is skipped.
                if (!isSafeAtBase()) {
                    return;
                }

                // Counts unitStats column 28 when a runner with flag 8 or 16 advances and no hit
                // is in play.
                if ((flags & 24) != 0 && (ball.flags & 256) == 0 && targetBase > base) {
                    Game.unitStats[statsRow][28]++;
                }

                // 516 keeps flag 512 alongside 4 when it was set.
                flags = (byAi && (flags & 512) != 0) ? 516 : 4;
                base = targetBase;

                // base takes the old targetBase, targetBase moves one past it, and speed is 128 per
                // base (base 3 gives 384). At base 4 targetBase stays 4.
                switch (targetBase) {
                    case 1:
                        targetBase = 2;
                        speed = 128;
                        break;
                    case 2:
                        targetBase = 3;
                        speed = 256;
                        break;
                    case 3:
                        targetBase = 4;
                        speed = 384;
                        break;
                    case 4:
                        speed = 512;
                        break;
                }

                if (byAi && Game.playerBats) {
                    controlled = true;
                }
            }
        }

        Game.setTablePosition(animState, posX >> 7, posY >> 7);
    }

    private boolean isSafeAtBase() {
        Sprite fielder = Game.findBallHolder();
        // Only a holder standing on this runner's target base can put it out here.
        if (fielder == null || fielder.baseAtPosition() != targetBase) {
            return true;
        }

        // The runner is safe when sliding (4096) or when a 0..4 roll reaches min(5,
        // baseHoldTicks). Example: 2 hold ticks leave rolls 2, 3 and 4, a 60% chance. From 5 ticks
        // on, only a slide escapes.
        int odds = Math.min(5, baseHoldTicks);
        if ((flags & 4096) != 0 || Math.abs(Game.random.nextInt() % 5) >= odds) {
            Game.showMessage("^" + Game.lookupString(19333123), layoutManager.getWidth() >> 1, layoutManager.getHeight() >> 1 >> 1, 30, false);
            // The fielder's next tag scan skips this runner once.
            safeRunnerSlot = rosterIndex;
            return true;
        }

        putOutBy(fielder);
        return false;
    }

    /**
     * The exit point mirrors on x for the player's turn. Landscape, not the player's turn:
     * (-17920, 7680). The sprite is removed only if it lies within 512 units on both axes on the
     * exact tick framesLeft reaches 0. That check never repeats.
     */
    private void updateWalkOff() {
        posX += velX;
        posY += velY;
        Game.setTablePosition(animState, posX >> 7, posY >> 7);
        framesLeft--;

        if (framesLeft != 0) {
            return;
        }

        // The exit point depends on orientation. Landscape gives x -(16640+1280) and y 3840+3840.
        int dx = -((layoutManager.isLandscape() ? 16640 : 19200) + 1280);
        int dy = (layoutManager.isLandscape() ? 3840 : 8960) + 3840;
        if (Game.playerBats) {
            dx = 1280 + (layoutManager.isLandscape() ? 16640 : 19200);
            dy = 3840 + (layoutManager.isLandscape() ? 3840 : 8960);
        }

        if (dx <= posX + 512 && dx >= posX - 512 && dy <= posY + 512 && dy >= posY - 512) {
            if (this == Game.selectedUnit) {
                Game.selectedUnit = null;
            }
            Game.removeSprite(this);
            released = false;
            active = false;
        }
    }

    private void updateRelease() {
        posX += velX;
        posY += velY;
        Game.playTimeout = 2000;

        // Runs until both coordinates are positive. With fewer than 4 runners it plays sequence 6
        // and keeps moving, and otherwise it stops in sequence 7.
        if (posX > 0 && posY > 0) {
            framesLeft = 0;
            if (runnerCount < 4) {
                Game.setSpriteSequence(animState, 6, false);
            } else {
                velX = 0;
                velY = 0;
                Game.setSpriteSequence(animState, 7, false);
            }

            // Only slots 10 to 13 of sprites switch to waiting, and the selected unit is left
            // alone.
            for (int i = 10; i < 14; i++) {
                Sprite sp = Game.sprites[i];
                if (sp != null && sp != Game.selectedUnit) {
                    sp.state = 6;
                    Game.setAnimationState(sp.animState, 4, 0, 0, false);
                }
            }

            state = 6;
        }

        Game.setTablePosition(animState, posX >> 7, posY >> 7);
    }

    private void updateWait() {
        int timeout = 2000;
        // playTimeout drops to 0 only after the sequence finishes. An unselected sprite returns
        // before storing it, leaving the global unchanged.
        if (Game.isSequenceFinished(animState)) {
            timeout = 0;
            if (this != Game.selectedUnit) {
                Game.startSequence(animState, 5);
                return;
            }
        } else {
            posX += velX;
            posY += velY;
        }
        Game.playTimeout = timeout;
    }

    /**
     * With a single neighbour, keyMask becomes 2 * base, with 6 remapped to 8, so bases 1, 2 and
     * 3 map to 2, 4 and 8. Otherwise it is cleared, except that keyMask 2 is kept at base 1.
     */
    private void assignRunKey() {
        // keyMask is 2 for base 1, 4 for base 2 and 8 for base 3, so updateRunnerByKeys finds one
        // key group per base.
        if (Game.countRunnersAt(base, false) == 1) {
            keyMask = base << 1;
            if (keyMask != 6) {
                return;
            }
            keyMask = 8;
            return;
        }

        if (base != 1 || keyMask != 2) {
            keyMask = 0;
        }
    }

    public final void standOnBase() {
        Game.startSequence(animState, 1);
    }

    /**
     * Distance is the integer root of the squared fixed-point offsets, shifted left 7 more, so
     * progress = root * 128 / 26496. For example, a root of 20700 gives 2649600, so progress is
     * 100. When targetBase equals base, the value is flipped to 128 - progress before the > 80
     * test. With baseSpeed 0 (base 4) the test is skipped and the method always returns true.
     */
    private boolean updateRunProgress(int baseX, int baseY, int baseSpeed, int slideSequence) {
        boolean ok = true;
        int dx = baseX - posX;
        int dy = baseY - posY;

        // Distance from the lane point being left. Progress is distance·128/26496, and the lane
        // from base 1 to base 2 is about 26496 long, so a full lane gives about 128. Example:
        // halfway, about 13248, gives 64, so speed 192 for a runner that left base 1.
        distance = integerSqrt(dx * dx + dy * dy);
        distance <<= 7;

        int progress = distance / 26496;
        speed = progress + baseSpeed;

        int adjusted = progress;
        if (targetBase == base) {
            adjusted = 128 - progress;
        }

        if (Game.gameState == 3 && adjusted > 80 && baseSpeed != 0) {
            // Another runner holding targetBase (except home while coming from 3) stops this one
            // unless it is sliding.
            boolean baseOccupied = Game.isBaseHeld(targetBase, this) && (targetBase != 4 || base != 3);
            if (baseOccupied) {
                if ((flags & 32) == 0) {
                    ok = false;
                }
            } else if (ball.targetX == targetX && ball.targetY == targetY && ball.active) {
                // Setting bit 32 makes queueMove ignore every later request for this sprite.
                // slideLayerPushed keeps the layer push and sequence change to once, until update()
                // clears it when the state leaves 2.
                flags |= 32;
                if (animState[6] != slideSequence && !slideLayerPushed) {
                    slideLayerPushed = true;
                    switch (targetBase) {
                        case 1:
                            SceneRenderer.getInstance().pushLayerType(4);
                            break;
                        case 2:
                            SceneRenderer.getInstance().pushLayerType(5);
                            break;
                        case 3:
                            SceneRenderer.getInstance().pushLayerType(6);
                            break;
                        case 4:
                            SceneRenderer.getInstance().pushLayerType(7);
                            break;
                    }
                    Game.setSpriteSequence(animState, slideSequence, false);
                }
            }
        }

        return ok;
    }

    private boolean checkRunProgress() {
        int slideSequence;
        int baseSpeed;
        int baseX;
        int baseY;

        // Base 4 has no next waypoint. Passing baseSpeed 0 disables the engagement check in
        // updateRunProgress.
        if (base == 4) {
            baseX = 0;
            baseY = 0;
            baseSpeed = 0;
            slideSequence = -1;
        } else {
            if (base == 1) {
                baseX = 18560;
                baseY = -19456;
                baseSpeed = 128;
            } else if (base == 2) {
                baseX = 0;
                baseY = -38400;
                baseSpeed = 256;
            } else {
                baseX = -18560;
                baseY = -19456;
                baseSpeed = 384;
            }
            slideSequence = 2;
        }

        return updateRunProgress(baseX, baseY, baseSpeed, slideSequence);
    }

    public final void render(Graphics g, Graphics3D g3d) {
        // The clip is reset to the full screen for every sprite.
        g.setClip(0, 0, layoutManager.getWidth(), layoutManager.getHeight());

        switch (slot) {
            case 0: {
                if (Game.gameState != 50) {
                    // The ball spins 30 degrees per frame, wrapping to 0 after passing 320, except
                    // in gameState 50.
                    baseAngle = baseAngle > 320 ? 0 : baseAngle + 30;
                }
                Game.setTablePosition(animState, posX >> 7, posY >> 7);

                int ballScale;
                if (Game.gameState == 21) {
                    ballScale = layoutManager.getValue(452);
                    Game.flashPending = true;
                    Game.showStrikeZone = true;
                } else {
                    // The ball's scale is a percentage from layout value 452 in gameState 21, 450
                    // in states 3 and 50, and 451 otherwise.
                    ballScale = (Game.gameState == 3 || Game.gameState == 50) ? layoutManager.getValue(450) : layoutManager.getValue(451);
                }
                Game.billboards[1].renderScaled(g3d, posX / 128.0F, posZ / 128.0F, posY / 128.0F, baseAngle, ballScale / 100.0F);
                return;
            }

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                // During gameState 3 with playerBats false, marker 8 goes on the holder or on a
                // fielder awaiting a throw (8704 is 8192 plus 512), and marker 9 on the controlled
                // fielder.
                if (Game.gameState == 3 && !Game.playerBats) {
                    if (hasBall || (!ball.active && (flags & 8704) == 8704)) {
                        Game.billboards[8].renderAt(g3d, posX / 128.0F, 0.0F, posY / 128.0F, 0.0F);
                    } else if (controlled || (flags & 2097152) != 0) {
                        Game.billboards[9].renderScaled(g3d, posX / 128.0F, 0.0F, posY / 128.0F, 0.0F, 0.36799997F);
                    }
                }

                // Slot 2 uses texture 2, and every other fielder uses the fielding team's.
                if (slot == 2) {
                    Game.models[3].setTexture(Game.textures[2]);
                } else {
                    Game.models[3].setTexture(Game.textures[Game.fieldingTeam]);
                }

                updateHeading();
                break;
            }

            case 10: {
                if (Game.gameState != 50) {
                    // A standing runner (sequence 1) faces a fixed point per base, and a moving
                    // one faces its target or home.
                    if (animState[6] == 1) {
                        switch (base) {
                            case 1:
                                baseAngle = angleOf(0 - posX, 0 - posY) * 360 / 1024;
                                break;
                            case 2:
                                baseAngle = angleOf(18560 - posX, -19456 - posY) * 360 / 1024;
                                break;
                            case 3:
                                baseAngle = angleOf(0 - posX, -38400 - posY) * 360 / 1024;
                                break;
                            case 4:
                                baseAngle = angleOf(18560 - posX, 19456 - posY) * 360 / 1024;
                                break;
                            default:
                                break;
                        }
                        break;
                    }

                    if (state == 5) {
                        baseAngle = 270;
                    } else if (targetBase == 4) {
                        baseAngle = angleOf(18560 - posX, 19456 - posY) * 360 / 1024;
                    } else if (targetX != posX || targetY != posY) {
                        baseAngle = angleOf(targetX - posX, targetY - posY) * 360 / 1024;
                    }
                }
                break;
            }

            case 14: {
                if (Game.gameMode == 3 && (Game.nextState2 == 9 || Game.nextState2 == 70)) {
                    Game.addPoint(posX / 128.0F, (posZ + layoutManager.getValue(56)) / 128.0F, posY / 128.0F, 7.5f);
                } else if ((Game.gameMode == 2 && Game.nextState2 == 21) || (Game.gameMode == 3 && Game.nextState2 == 15 && Game.gameState == 12)) {
                    Game.addPoint(posX / 128.0F, posZ / 128.0F, posY / 128.0F, 7.5f);
                }

                if (Game.gameMode == 3 && Game.nextState2 == 15 && Game.gameState != 12 && Game.playerBats) {
                    if (Game.gameState == 7 && Game.pitcher.state == 2) {
                        Game.billboards[8].renderScaled(g3d, posX / 128.0F, 0.0F, posY / 128.0F, 0.0F, 0.25f);
                    } else {
                        Game.billboards[9].renderScaled(g3d, posX / 128.0F, 0.0F, posY / 128.0F, 0.0F, 0.25f);
                    }
                }
                break;
            }

            case 15: {
                // pitchFrame counts render frames outside the windup states, and in gameState 1
                // only from stateFrames 6 on.
                if (Game.gameState != 1 && Game.gameState != 48 || (Game.gameState == 1 && (Game.stateFrames >= 6 || (Game.stateFrames == 0 && Game.pitchState == 48)))) {
                    pitchFrame++;
                }

                float restOffsetX = layoutManager.getValue(435);
                float restOffsetY = layoutManager.getValue(436);
                float actOffsetX = restOffsetX;
                float actOffsetY = restOffsetY;

                // blend the offset between the rest and action values as the animation advances
                if (animState[6] == 0) {
                    int blend = animState[8] - 5;
                    if (blend > 0) {
                        if (blend > 8) {
                            blend = 8;
                        }
                        actOffsetX = layoutManager.getValue(435) + (layoutManager.getValue(437) - layoutManager.getValue(435)) * blend / 8.0f;
                        actOffsetY = layoutManager.getValue(436) + (layoutManager.getValue(438) - layoutManager.getValue(436)) * blend / 8.0f;
                    }
                } else if (animState[6] == 2) {
                    int blend = animState[8] - 3;
                    if (blend > 0) {
                        if (blend > 10) {
                            blend = 10;
                        }
                        actOffsetX = layoutManager.getValue(437) + (layoutManager.getValue(435) - layoutManager.getValue(437)) * blend / 10.0f;
                        actOffsetY = layoutManager.getValue(438) + (layoutManager.getValue(436) - layoutManager.getValue(438)) * blend / 10.0f;
                    } else {
                        actOffsetX = layoutManager.getValue(437);
                        actOffsetY = layoutManager.getValue(438);
                    }
                } else if (animState[6] == 4) {
                    actOffsetX = layoutManager.getValue(437);
                    actOffsetY = layoutManager.getValue(438);
                }

                float px = posX / 128.0F;
                // The x offset is mirrored by handedness. The depth offset is not.
                px = (handedness == 1) ? (px + actOffsetX) : (px - actOffsetX);
                float pz = posY / 128.0F + actOffsetY;
                Game.addPoint(px, 0.0f, pz, 7.5f);
                if (Game.gameState != 65 && Game.gameState != 16 && Game.gameState != 17 && Game.gameState != 63 && Game.gameState != 64) {
                    Game.showStrikeZone = true;
                }
                break;
            }

            default:
                break;
        }

        Game.setTablePosition(animState, posX >> 7, posY >> 7);
        if (mesh != null) {
            Game.advanceAnimation(animState);
            // The mesh is mirrored when handedness is 1.
            mesh.render(g3d, mesh.getSequenceFrame(0, animState[6], animState[8]), posX / 128.0F, posZ / 128.0F, posY / 128.0F, baseAngle, scale, handedness == 1);
        }
    }

    /**
     * The trail keeps at most two samples. trailOldest indexes the oldest one, and each segment
     * emits 1 + sub points with increasing size.
     */
    public final void drawTrail() {
        int trailColor = 15196898;
        int trailLen = Game.gameState == 21 ? layoutManager.getValue(452) : ((Game.gameState == 3 || Game.gameState == 50) ? layoutManager.getValue(450) : layoutManager.getValue(451));

        float tx = 0.0f;
        float ty = 0.0f;
        float tz = 0.0f;
        float px = 0.0f;
        float pz = 0.0f;
        float fz = 0.0f;
        float step = 0.0f;
        float distance = 0.0f;
        int sub = 8;

        switch (SceneRenderer.getInstance().getTopLayer().mode) {
            // Renderer modes 2 and 1 use fewer in-between points per segment than the default 8.
            case 2:
                sub = 4;
                break;
            case 1:
                sub = 2;
                break;
        }

        // Point size grows by step per point, from the trail's start up to about the ball scale.
        step = (trailLen - 10) / (100.0f * (sub * Game.trailLength + 1));

        // On the first call trailLength is 0, so nothing is drawn and only the first sample is
        // stored.
        for (int i = 0; i < Game.trailLength; i++) {
            // trailY holds posZ, so each sample is (x, height, depth), the same order render uses.
            tx = Game.trailX[(Game.trailOldest + i) % 2] / 128.0f;
            ty = Game.trailY[(Game.trailOldest + i) % 2] / 128.0f;
            tz = Game.trailZ[(Game.trailOldest + i) % 2] / 128.0f;

            distance += step;
            Game.addPoint(tx, ty, tz, distance, trailColor, 255);

            if (i == Game.trailLength - 1) {
                px = posX / 128.0f - tx;
                pz = posZ / 128.0f - ty;
                fz = posY / 128.0f - tz;
            } else {
                px = Game.trailX[(Game.trailOldest + i + 1) % 2] / 128.0f - tx;
                pz = Game.trailY[(Game.trailOldest + i + 1) % 2] / 128.0f - ty;
                fz = Game.trailZ[(Game.trailOldest + i + 1) % 2] / 128.0f - tz;
            }

            // interpolated points between this sample and the next one
            for (int j = 1; j <= sub; j++) {
                float f = j / (sub + 1.0f);
                Game.addPoint(tx + px * f, ty + pz * f, tz + fz * f, distance, trailColor, 255);
                distance += step;
            }
        }

        Game.drawPoints(1, true);
        Game.trailLength++;

        // Once two samples exist, the oldest is overwritten and trailOldest advances. This keeps
        // trailLength capped at 2.
        if (Game.trailLength > 2) {
            Game.trailLength = 2;
            Game.trailX[Game.trailOldest] = posX;
            Game.trailY[Game.trailOldest] = posZ;
            Game.trailZ[Game.trailOldest] = posY;
            Game.trailOldest = (Game.trailOldest + 1) % 2;
        } else {
            Game.trailX[Game.trailLength - 1] = posX;
            Game.trailY[Game.trailLength - 1] = posZ;
            Game.trailZ[Game.trailLength - 1] = posY;
        }
    }

    /**
     * Only slot 0 has a reset. Placing it in state 8 hands it to slowToStop.
     */
    public final void resetForPitch() {
        switch (slot) {
            case 0:
                // The ball waits in state 8 at the release point, and Game's coin and key state is
                // cleared.
                playFrames = 0;
                state = 8;
                flags = 0;
                released = false;
                active = false;
                pastHalfway = false;
                posX = layoutManager.getValue(440) << 7;
                posY = (layoutManager.getValue(433) << 7) + (layoutManager.getValue(442) << 7);
                posZ = layoutManager.getValue(441) << 7;
                velY = 0;
                Game.coinCount = 0;
                Game.keysHeld = 0;
                animState[14] = 1;
                return;
            default:
                return;
        }
    }

    /**
     * Picks zone weights from the count of balls and strikes. Any pair not listed returns
     * without calling pickPitchTarget.
     */
    private void aimPitchForCount() {
        int r1;
        int r2;
        int r3;
        int r4;

        // The weights are percents for zones 1 to 4, and the rest go to zone 5. Example: at 0-0
        // they sum to 90, so zone 5 gets 10%.
        if ((Game.balls == 0 && Game.strikes == 0) || (Game.balls == 0 && Game.strikes == 1) ||
                (Game.balls == 1 && Game.strikes == 1) || (Game.balls == 2 && Game.strikes == 1) ||
                (Game.balls == 1 && Game.strikes == 0)) {
            r1 = 25; r2 = 35; r3 = 15; r4 = 15;
        } else if ((Game.balls == 2 && Game.strikes == 0) || (Game.balls == 3 && Game.strikes == 1)) {
            r1 = 25; r2 = 40; r3 = 20; r4 = 10;
        } else if (Game.balls == 3 && Game.strikes == 0) {
            r1 = 30; r2 = 40; r3 = 20; r4 = 5;
        } else if (Game.balls == 0 && Game.strikes == 2) {
            r1 = 5; r2 = 10; r3 = 15; r4 = 45;
        } else if (Game.balls == 1 && Game.strikes == 2) {
            r1 = 5; r2 = 10; r3 = 25; r4 = 35;
        } else if (Game.balls == 2 && Game.strikes == 2) {
            r1 = 10; r2 = 20; r3 = 35; r4 = 25;
        } else if (Game.balls == 3 && Game.strikes == 2) {
            r1 = 20; r2 = 30; r3 = 25; r4 = 20;
        } else {
            return;
        }

        pickPitchTarget(r1, r2, r3, r4);
    }

    private void pickPitchTarget(int r1, int r2, int r3, int r4) {
        int zone = 0;
        int roll = (Math.abs(Game.random.nextInt() % 100));
        // power is stat*47 (see loadBatterStats), so this recovers the stat. Half of it moves from
        // the weights of zones 1 and 2 to zones 3 and 4. For example, stat 6 moves 3 from each.
        if (Game.difficulty != 0) {
            int powerStat = Game.batter.power / 47;
            r1 -= powerStat >> 1;
            r2 -= powerStat >> 1;
            r3 += powerStat >> 1;
            r4 += powerStat >> 1;
        }
        // Each zone takes the next band of the 0..99 roll.
        if (roll < r1) {
            zone = 1;
        } else if (roll >= r1 && roll < r1 + r2) {
            zone = 2;
        } else if (roll >= r1 + r2 && roll < r1 + r2 + r3) {
            zone = 3;
        } else if (roll >= r1 + r2 + r3 && roll < r1 + r2 + r3 + r4) {
            zone = 4;
        } else {
            zone = 5;
        }
        switch (zone) {
            case 1:
                // targetX is in -128..127 and targetZ in 641..1152.
                this.targetX = -128 + (Math.abs(Game.random.nextInt() % 256));
                this.targetZ = 1152 - (Math.abs(Game.random.nextInt() % 512));
                break;
            case 2:
                pickTargetInRing(-128, 1152, 256, 512, 512, 1024);
                break;
            case 3:
                pickTargetInRing(-256, 896, 512, 1024, 768, 1280);
                break;
            case 4:
                pickTargetInRing(-384, 768, 768, 1280, 1152, 1664);
                break;
            default:
                pickTargetInRing(-576, 576, 1152, 1664, 1536, 1920);
                break;
        }
    }

    private void pickTargetInRing(int originX, int originY, int innerWidth, int innerHeight, int outerWidth, int outerHeight) {
        // nextInt() % n may be negative. A negative offset lands left of originX, and a positive
        // one lands past the inner width. Example: inner 256 wide at -128 with outer 512 makes -50
        // give -178 and 50 give 178.
        int offsetX = Game.random.nextInt() % ((outerWidth - innerWidth) >> 1);
        this.targetX = originX + offsetX;
        if (offsetX > 0) {
            this.targetX += innerWidth;
        }
        int offsetZ = Game.random.nextInt() % ((outerHeight - innerHeight) >> 1);
        this.targetZ = originY - offsetZ;
        if (offsetZ > 0) {
            this.targetZ += innerHeight;
        }
    }

    public final void playIdle() {
        int sequence = 1;
        if (this.hasBall) {
            sequence = 2;
        }
        // Holders idle in sequence 2 and empty-handed fielders in 1.
        Game.startSequence(this.animState, sequence);
    }

    private void startCatch() {
        // posZ below 2048 gives class 3, posZ below 3414 gives 4, otherwise 5. animState[8] is reset
        // only when the class changes.
        int catchSequence = ball.posZ < 2048 ? 3 : (ball.posZ < 3414 ? 4 : 5);
        if (this.animState[6] != catchSequence) {
            this.animState[6] = catchSequence;
            this.animState[8] = 3;
        }
        this.keyDirection = 9;
        this.state = 5;
    }

    private void updateHeading() {
        // invulnerable stays true only while the throw is being charged below frame 5.
        this.invulnerable = false;
        if (Game.gameState != 50 && (!this.hasBall || this.state != 5)) {
            int dx, dy;
            // Under direct control the fielder faces its velocity, and a stopped fielder keeps its
            // last facing.
            if ((this.ammo == 1 && this.hasBall && this.state != 5 && this.state != 3)
                    || (Game.autoFielding == 0 && this.controlled && !this.hasBall)
                    || (this.flags & 4096) != 0) {
                if (this.velX != 0 || this.velY != 0) {
                    dx = this.velX;
                    dy = this.velY;
                    this.baseAngle = 360 * angleOf(dx, dy) / 1024;
                }
            } else if ((this.flags & 8192) == 0
                    && ((this.flags & 512) == 0 || ball.active)) {
                // Otherwise it faces the ball, the base 4 point for a holder, or 180 for slot 2,
                // or else its target while moving.
                if ((this.hasBall && (this.flags & 256) == 0)
                        || (this.flags & 49680) != 0
                        || (this.flags == 64 && this.state == 5)) {
                    if (!this.hasBall && (ball.active || ball.fielded)) {
                        dx = ball.posX - this.posX;
                        dy = ball.posY - this.posY;
                        this.baseAngle = 360 * angleOf(dx, dy) / 1024;
                    } else if (this.slot == 2) {
                        this.baseAngle = 180;
                    } else {
                        dx = 0 - this.posX;
                        dy = 0 - this.posY;
                        this.baseAngle = 360 * angleOf(dx, dy) / 1024;
                    }
                } else if (this.targetX != this.posX || this.targetY != this.posY) {
                    dx = this.targetX - this.posX;
                    dy = this.targetY - this.posY;
                    this.baseAngle = 360 * angleOf(dx, dy) / 1024;
                }
            } else {
                // During a throw (flag 8192) the thrower faces the lane. When playerBats is true
                // the lane comes from the ball's flags, and otherwise from throwBase.
                int tx;
                int ty;
                if (Game.playerBats) {
                    if ((ball.flags & 8) != 0) {
                        tx = 18560;
                        ty = -19456;
                    } else if ((ball.flags & 16) != 0) {
                        tx = 0;
                        ty = -38400;
                    } else if ((ball.flags & 32) != 0) {
                        tx = -18560;
                        ty = -19456;
                    } else if ((ball.flags & 2048) != 0) {
                        tx = 0;
                        ty = -17920;
                    } else if ((ball.flags & 64) == 0) {
                        tx = ball.targetX;
                        ty = ball.targetY;
                    } else {
                        tx = 0;
                        ty = 0;
                    }
                } else {
                    switch (throwBase) {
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
                dx = tx - this.posX;
                dy = ty - this.posY;
                this.baseAngle = 360 * angleOf(dx, dy) / 1024;
            }
        }
        // While the player holds keys during the throw sequence, throwScale rises by 11 per frame.
        // Example: 64 reaches 130 after 6 frames, a full-strength throw. Releasing the keys clears
        // flag 8192.
        if (!Game.playerBats && (this.flags & 8192) != 0) {
            if (((Game.inputFlags | Game.keysHeld) & 3932840) != 0) {
                boolean throwing = (this.animState[6] == 8 || this.animState[6] == 9);
                boolean throwQueued = (this.animState[7] == 8 || this.animState[7] == 9);
                if ((((throwing && this.animState[7] == -1)) || throwQueued)) {
                    throwScale += 11;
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
        // Without the ball, a direction that points toward the ball (or the catch point of an
        // airborne hit) locks into a run straight at it.
        if (!this.hasBall) {
            int x, y;
            // Both bits 1 and 256 must be set to aim at the catch point instead of the ball.
            if ((ball.flags & 257) == 257) {
                x = catchX;
                y = catchY;
            } else {
                x = ball.posX;
                y = ball.posY;
            }
            boolean b;
            switch (dir) {
                case 1:
                    b = (x < this.posX && y < this.posY);
                    break;
                case 2:
                    b = (y < this.posY);
                    break;
                case 3:
                    b = (x > this.posX && y < this.posY);
                    break;
                case 4:
                    b = (x < this.posX);
                    break;
                case 5:
                default:
                    b = false;
                    break;
                case 6:
                    b = (x > this.posX);
                    break;
                case 7:
                    b = (x < this.posX && y > this.posY);
                    break;
                case 8:
                    b = (y > this.posY);
                    break;
                case 9:
                    b = (x > this.posX && y > this.posY);
                    break;
            }
            if (b) {
                this.keyDirection = dir;
                moveTo(x, y);
                return;
            }
        }
        startMove(sequence, dir, vx, vy);
    }

    private void startMove(int sequence, int direction, int vx, int vy) {
        if (this.animState[6] != sequence) {
            Game.startSequence(this.animState, sequence);
        }
        this.keyDirection = direction;
        this.velX = vx;
        this.velY = vy;
    }

    private void putOutBy(Sprite fielder) {
        // A fielder making a catch keeps its pose. Any other fielder returns to state 3.
        if (fielder.state != 5) {
            fielder.playIdle();
            fielder.flags = 16;
            fielder.state = 3;
        }
        // Every tag-up entry of this runner is cleared.
        for (int i = 0; i < 3; i++) {
            if (Game.tagUpRunners[i] == this.rosterIndex) {
                Game.tagUpRunners[i] = 0;
            }
        }
        // Never lets runnerCount go below zero.
        if (runnerCount > 0) {
            runnerCount--;
        }
        Game.recordOut(false);
        markOut();
    }

    private static boolean isFair() {
        // heading bounds are inclusive and elevation bounds are exclusive.
        return heading >= -64 && heading <= 64 && elevation > -128 && elevation < 128;
    }

    private static int wallDistance(int x, int y) {
        // Left-zone positions use Game.wallDistance, and all others use Game.rightWallDistance.
        if (Game.isInLeftZone(x, y)) {
            return Game.wallDistance(x, y);
        } else {
            return Game.rightWallDistance(x, y);
        }
    }

    private boolean isAtWall() {
        int cost = wallDistance(this.posX, this.posY);
        if (this.slot == 0) {
            // Slot 0 is clear only at a non-positive cost, and only if it just left a
            // positive-cost point or wallFaceDistance is non-negative. Other slots accept any cost up to
            // 512.
            if (cost <= 0 && (wallDistance(this.posX - this.velX, this.posY - this.velY) > 0
                    || Game.wallFaceDistance(this.posX, this.posY) >= 0)) {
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

    private boolean hitsWall() {
        // Bit 1 also requires posZ at most 3456.
        if (((this.flags & 1) == 0 || this.posZ <= 3456) && isAtWall()) {
            return true;
        }
        return false;
    }

    // Clamps the position onto the boundary segment crossed along the current velocity.
    private void clampToWall() {
        // Each segment stores a slope and intercept in fixed point (y = slope·x >> 7 + base). The
        // code intersects it with the motion line through the position. Index 0 or the corner
        // count means beyond the ends, where x snaps to the end corner and y slides along the
        // motion.
        int[][] corners;
        int[][] segments;
        if (Game.isInLeftZone(this.posX, this.posY)) {
            corners = Game.leftWallCorners;
            segments = Game.leftWallSegments;
        } else {
            corners = Game.rightWallCorners;
            segments = Game.rightWallSegments;
        }
        int segment = Game.findBoundarySegment(this.posX, this.posY, corners);
        int length = corners.length;
        int slope = 0;
        if (this.velX != 0) {
            slope = (int) (((long) this.velY << 14) / this.velX >> 7);
        }
        int newX;
        int newY;
        if (segment != 0 && segment != length) {
            int edgeSlope = segments[segment - 1][0];
            int edgeBase = segments[segment - 1][1];
            newX = this.velX == 0 ? this.posX
                    : (int) (((long) (edgeBase - this.posY + (int) ((long) this.posX * slope >> 7)) << 14) / (slope - edgeSlope) >> 7);
            newY = (int) ((long) edgeSlope * newX >> 7) + edgeBase;
        } else {
            newX = corners[segment == 0 ? 0 : length - 1][0];
            newY = this.posY - (int) ((long) (this.posX - newX) * slope >> 7);
        }
        this.posX = newX;
        this.posY = newY;
    }

    public final void loadFielderStats(int position) {
        int matchedRow = -1;
        // The first of the 9 order slots whose position matches wins. With no match, every stat
        // field keeps its old value.
        for (int i = 0; i < 9; i++) {
            int row = Game.fieldingTeam * 20 + Game.battingOrder[Game.fieldingTeam][i];
            if (Game.playerBats ? (position == Game.unitStats[row][10])
                    : (position == Game.lineupPositions[i + 9])) {
                matchedRow = row;
                break;
            }
        }
        if (matchedRow != -1) {
            this.statsRow = matchedRow;
            this.runSpeed = 300 + Game.unitStats[this.statsRow][13] * 4;
            // 181/256 is about 0.707. For example, runSpeed 300 gives 212.
            this.diagonalSpeed = this.runSpeed * 181 >> 8;
            // throwSpeed is 990 plus 25 per stat point. When playerBats is true, outfielders'
            // throws are halved.
            this.throwSpeed = 990 + Game.unitStats[this.statsRow][14] * 25;
            if (Game.playerBats && position >= 7) {
                this.throwSpeed >>= 1;
            }
        }
    }

    public final void loadBatterStats() {
        if (Game.playMode == 5) {
            this.statsRow = Game.practiceBatter;
        } else {
            // Outside playMode 5 the row follows the batting order and the batting slot in play.
            this.battingSlot = Game.battingSlot[Game.battingSide];
            this.statsRow = Game.battingSide * 20 + Game.battingOrder[Game.battingSide][this.battingSlot];
        }
        setRunSpeed(Game.unitStats[this.statsRow][13]);
        this.power = Game.unitStats[this.statsRow][12] * 47;
        this.contact = Game.unitStats[this.statsRow][11];
        this.repairRate = Game.unitStats[this.statsRow][15];
        this.drag = Game.unitStats[this.statsRow][16];
        short speedStat = Game.unitStats[this.statsRow][13];
        // stealChance is 60, 40 and 20 for speed 20, 19 and 18, 15, 10 and 5 for 17, 16 and 15,
        // and 2 below 15.
        this.stealChance = speedStat >= 18 ? ((3 - (20 - speedStat)) * 20) : (speedStat >= 15 ? ((3 - (17 - speedStat)) * 5) : 2);
        Game.aiFinished = false;
    }

    public final void setRunSpeed(int speedStat) {
        this.runSpeed = 300 + speedStat * 4;
    }

    private void copyStatsFrom(Sprite batter) {
        this.power = batter.power;
        this.contact = batter.contact;
        this.runSpeed = batter.runSpeed;
        this.stealChance = batter.stealChance;
        this.diagonalSpeed = batter.diagonalSpeed;
        this.throwSpeed = batter.throwSpeed;
        this.statsRow = batter.statsRow;
        this.battingSlot = batter.battingSlot;
        this.repairRate = batter.repairRate;
        this.drag = batter.drag;
    }

    private void fieldBall() {
        // Picking up the ball lets the holder dive at once, sets throw mode 2 and resets the throw
        // scale when playerBats is false.
        diveCooldown = 0;
        this.ammo = 2;
        Game.lastKey = 0;
        if (!Game.playerBats) {
            throwScale = 64;
            Game.deselectFielders();
            this.controlled = true;
            if ((this.flags & 256) != 0) {
                Game.releaseOthers(false, this.slot);
            }
        }
        ball.animState[14] = 1;
        // -257 clears flag 256, which ends the hit-in-play checks in the fielder and runner AI.
        ball.flags &= -257;
        int base = baseAtPosition();
        if ((this.flags & 4096) == 0) {
            if (base > 0 && base < 4) {
                // Only sprites 10..13 are checked, and the first one whose rosterIndex owns this zone
                // yields. base is 1..3 so that tagUpRunners[base-1] stays within the three
                // entries.
                for (int i = 10; i < 14; i++) {
                    Sprite runner;
                    if ((runner = Game.sprites[i]) != null) {
                        if (Game.tagUpRunners[base - 1] == runner.rosterIndex) {
                            runner.putOutBy(this);
                            break;
                        }
                        if (base == runner.currentBase()) {
                            Game.showText(3);
                        }
                    }
                }
            }
            startCatch();
        }
        throwerSlot = -1;
        Game.sprites[this.slot].hasBall = true;
        this.speed = Math.abs(Game.random.nextInt() % 6);
        Game.unfreezePlay();
        if (!Game.homeRunTrot) {
            Game.stateFrames = 0;
        }
        ball.released = false;
        ball.active = false;
        // Bit 1 ends the battle. Otherwise the ball is moved onto this sprite.
        if ((ball.flags & 1) != 0) {
            ball.flags = 2;
            Game.flyOut();
        } else {
            ball.flags = 4;
            ball.posX = this.posX;
            ball.posY = this.posY;
        }
        if (!isOutfielder()) {
            // An infielder's pickup sends a cutoff-moving slot 4 or slot 6 (flags 1 to 8) back to
            // state 3.
            if (this.slot != 4 && (Game.sprites[4].flags & 15) != 0) {
                Sprite secondBaseman;
                (secondBaseman = Game.sprites[4]).flags = 16;
                secondBaseman.state = 3;
            } else if (this.slot != 6 && (Game.sprites[6].flags & 15) != 0) {
                Game.sprites[6].flags = 16;
                Game.sprites[6].state = 3;
            }
        }
    }

    /**
     * targetBase is always base+1. Any base other than 2 or 3 uses the first base's spot. These
     * spots match throwBase 1..3 in updateHeading.
     */
    public final void placeOnBase(int base) {
        this.base = base;
        // The lane point for the base also gives speed 128 per base, which currentBase decodes.
        this.targetBase = base + 1;
        switch (base) {
            case 2:
                this.posX = 0;
                this.posY = -38400;
                this.speed = 256;
                break;
            case 3:
                this.posX = -18560;
                this.posY = -19456;
                this.speed = 384;
                break;
            default:
                this.posX = 18560;
                this.posY = -19456;
                this.speed = 128;
                break;
        }
    }

    // Bitwise integer square root.
    public static int integerSqrt(int anInt) {
        int k = 0;
        // j starts at 2^28 and moves down two bits per step. The result is the floor of the root,
        // and negative input gives 0. Example: 26 gives 5.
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
        return integerSqrt(gridDistSq(this.posX, this.posY, other_x, other_y));
    }

    private static int gridDistSq(int x1, int y1, int x2, int y2) {
        x1 = x1 >> 7;
        y1 = y1 >> 7;
        x2 = x2 >> 7;
        y2 = y2 >> 7;
        int dx = x1 - x2;
        // y offsets count three times, so the result is not a plain Euclidean distance. Example: 3
        // cells in x and 4 in y give 9 + 144 = 153, whose root is 12.
        int dy = (y1 - y2) * 3;
        return dx * dx + dy * dy;
    }

    public final void returnToStance() {
        swingStep = 0;
        Game.startSequence(this.animState, 1);
    }

    public final void markOut() {
        this.speed = this.velX;
        this.keyMask = this.velY;
        this.easeStep = 5;
        // Keeps only bit 32 before marking recovery with 8192. speed holds the old velX,
        // to pair with keyMask.
        this.flags &= 32;
        this.flags |= 8192;
        this.state = 8;
    }

    public final void walkOff() {
        this.targetX = (0 - ((layoutManager.isLandscape() ? 16640 : 19200) + 1280));
        this.targetY = (layoutManager.isLandscape() ? 3840 : 8960) + 3840;
        if (Game.playerBats) {
            this.targetX = (layoutManager.isLandscape() ? 16640 : 19200) + 1280;
        }
        // Walks at 260 toward the same exit point that placeAtStart queues, and counts in
        // Game.runnersOff.
        computeAim(260);
        Game.runnersOff++;
        Game.startSequence(this.animState, 0);
        this.flags = 8192;
        this.state = 7;
        // targetBase 0 and speed 0 take the sprite out of every base check.
        this.targetBase = 0;
        this.speed = 0;
    }

    private void jumpForBall() {
        this.velX = this.velY = 0;
        int dx = ball.posX - this.posX;
        int dy;
        if ((dy = ball.posY - this.posY) > 0) {
            if (dx != 0) {
                // The ratio is |dy/dx| in 1/128 units. ammo 3 is set when the ball is further
                // along +y and the ratio exceeds 64 (0.5), or when dx is 0.
                final int slope = Math.abs((dy << 7) / dx);
                if ((dx > 0) ? (slope > 256 || slope > 64) : (slope > 256 || slope > 64)) {
                    this.ammo = 3;
                }
            } else {
                this.ammo = 3;
            }
        }
        // Also runs when ammo was already 3 before this call.
        if (this.ammo == 3) {
            this.flags |= 16384;
            Game.startSequence(this.animState, 6);
            Game.restartSequence(this.animState);
        }
    }

    private boolean awaitRunner(int base) {
        boolean runnerArriving = false;
        if (base > 0) {
            Sprite runner = Game.findNearestRunner(this.posX, this.posY);
            // Sync holds only while the nearest enemy shares targetBase and its framesLeft is strictly
            // between 0 and 9.
            if (runner != null && runner.targetBase == base && runner.framesLeft < 10 && runner.framesLeft > 0) {
                runnerArriving = true;
                if (this.animState[6] != 3) {
                    Game.startSequence(this.animState, 3);
                }
            } else if (this.animState[6] == 3) {
                Game.startSequence(this.animState, 2);
            }
        }
        return runnerArriving;
    }

    private void dive(int diveSpeed) {
        // -1025 and -524289 clear flags 0x400 and 0x80000, so the dive cannot trigger itself
        // again.
        this.flags &= -1025;
        this.flags &= -524289;
        this.flags |= 4096;
        // Only fieldingTeam 0 aims the dive, and any other team dives along its current velocity.
        if (Game.fieldingTeam == 0) {
            int dx, dy;
            // With no velocity, the direction comes from the aim point, the catch point or the
            // ball.
            if (this.velX == 0 && this.velY == 0) {
                final int x, y;
                if ((ball.flags & 257) == 257) {
                    x = catchX;
                    y = catchY;
                } else {
                    x = ball.posX;
                    y = ball.posY;
                }
                dx = x - this.posX;
                dy = y - this.posY;
            } else {
                dx = this.velX;
                dy = this.velY;
            }

            // Swapping x and y in angleOf measures from +x toward +y. >>1 converts the 1024 steps
            // to the 512 of sine and cosine.
            int angle = angleOf(dy, dx) >> 1;
            // sine and cosine are scaled by diveSpeed, then shifted right by 16 in total.
            this.velX = (int) ((long) cosine(angle) * diveSpeed >> 7) >> 9;
            this.velY = (int) ((long) sine(angle) * diveSpeed >> 7) >> 9;

        }
        Game.setSpriteSequence(this.animState, 7, true);
        Game.restartSequence(this.animState);
        // ammo 3 keeps the fielder in dive handling until the sequence ends.
        this.ammo = 3;
    }

    private boolean throwKeyPressed(int keys, int base, int currentBase) {
        // The base must differ from currentBase. For sequences 8 and up, the base must also
        // be throwBase.
        return (((Game.inputFlags | Game.keysHeld) & keys) != 0
                && (currentBase != base)
                && (this.animState[6] < 8 || throwBase == base)
        );
    }

    public final void placeAt(int tOx, int tOy, int side) {
        // The position is set first, then the same entry route as reset is queued.
        this.posX = tOx;
        this.posY = tOy;
        placeAtStart(side);
    }

    public final void reset() {
        placeAtStart(startSide());
    }

    private void placeAtStart(int side) {
        final int startX = (side == 0 ? (layoutManager.isLandscape() ? 16640 : 19200) : -(layoutManager.isLandscape() ? 16640 : 19200)) +
                (side == 0 ? 1280 : -1280);
        final int startY = (layoutManager.isLandscape() ? 3840 : 8960) + 3840;
        // Walks to the side entry point and then to a waypoint 1280 further out in x and 3840 down
        // in y, the point walkOff also uses.
        moveTo((side == 0 ? (layoutManager.isLandscape() ? 16640 : 19200) : -(layoutManager.isLandscape() ? 16640 : 19200)),
                (layoutManager.isLandscape() ? 3840 : 8960));
        queueWaypoint(startX, startY);
    }

    public final void placeAtSpot(int offsetX, int offsetY) {
        placeAtGrid(offsetX, offsetY, startSide());
    }

    public final void placeAtGrid(int offsetX, int offsetY, int side) {
        final int startX = (side == 0 ? (layoutManager.isLandscape() ? 16640 : 19200) : -(layoutManager.isLandscape() ? 16640 : 19200)) +
                (side == 0 ? 1280 : -1280);
        final int startY = (layoutManager.isLandscape() ? 3840 : 8960) + 3840;
        final int tx = side == 0 ? (layoutManager.isLandscape() ? 16640 : 19200) : -(layoutManager.isLandscape() ? 16640 : 19200);
        final int ty = layoutManager.isLandscape() ? 3840 : 8960;
        // Starts at the off-field point, walks in to the entry point and then to (offsetX,
        // offsetY).
        this.posX = startX;
        this.posY = startY;
        moveTo(tx, ty);
        queueWaypoint(offsetX, offsetY);
    }

    private int startSide() {
        // Slots 1..9 follow fieldingTeam. Slot 0 and all other slots follow battingSide.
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
                if (Game.fieldingTeam != 0) {
                    return 1;
                } else {
                    return 0;
                }

        }
        if (Game.battingSide != 0) {
            return 1;
        } else {
            return 0;
        }

    }

    private static void updateTimingText() {
        // The checks run in order: the earlier swingWindowStart match beats the swingWindowEnd ones. Falling
        // outside the window, or swingWindowStart equal to swingWindowEnd, selects the default text.
        if (pitchFrame > swingWindowStart - 2 && swingWindowStart != swingWindowEnd) {
            if (pitchFrame == swingWindowStart - 1) {
                timingText = Game.lookupString(19333192);
                return;
            }
            if (pitchFrame == swingWindowEnd + 1) {
                timingText = Game.lookupString(19333194);
                return;
            }
            if (pitchFrame >= swingWindowEnd + 2) {
                timingText = Game.lookupString(19333195);
                return;
            }
            timingText = null;
            return;
        }
        timingText = Game.lookupString(19333193);
    }
}
