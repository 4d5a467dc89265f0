import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The play as the loop runs it: pitches, swings, contact and the keys.
 */
public class PlayTest
{
	@Before
	public void setUp()
	{
		// Restarted before every test, so each one begins with the player batting in state 21.
		Host.start( true );
	}

	@Test
	public void aPitchThroughTheZoneIsACalledStrikeAndTheNextPitchFollows()
	{
		assertTrue( Game.playerBats );
		assertEquals( 21, Game.gameState );
		Game.pitchCenter = true;

		Host.until( () -> Game.gameState == 7, 200 );
		Host.until( () -> Game.strikes == 1, 200 );
		assertEquals( 0, Game.balls );
		// The catcher throws the ball back, then the next pitch is set up.
		Host.until( () -> Game.gameState == 21, 300 );
		assertEquals( 8, Host.ball().state );
	}

	@Test
	public void theThirdOutChangesSidesAndThePlayerPitchesTheTypeHeChoosesWhereHeAims()
	{
		// With two strikes and two outs, the called strike is the third out and the sides change.
		Game.pitchCenter = true;
		Game.strikes = 2;
		Game.outs = 2;
		Host.until( () -> Game.gameState == 8, 400 );
		Host.until( () -> Game.gameState == 48, 100 );
		assertTrue( !Game.playerBats );
		assertEquals( 0, Game.outs );

		// Six steps left and eight down, far outside the zone where the batter never swings; no
		// scatter, so it stays there: ball one.
		for( int i = 0 ; i < 8 ; i++ )
		{
			if( i < 6 )
				Host.press( Canvas.KEY_NUM4 );
			Host.press( Canvas.KEY_NUM8 );
			Host.tick();
		}
		// Each left press moves the aim 128 (6 × 128 = 768), and each down press 48 (8 × 48 =
		// 384).
		assertEquals( -768, Host.ball().targetX );
		assertEquals( 384, Host.ball().targetZ );
		// A changeup: it drops to half its speed once, midway to the plate.
		Game.chosenPitch = 3;
		Game.controlBonus = 20;
		Host.press( Canvas.KEY_NUM5 );
		Sprite ball = Host.ball();
		int lastVelY = 0, drops = 0;
		for( int i = 0 ; i < 300 && Game.balls == 0 ; i++ )
		{
			Host.tick();
			if( ball.state == 3 && ball.flags == 2 )
			{
				// Halving the speed passes (2/4 < 3/4), but smaller slowdowns do not. Because
				// lastVelY starts at 0, a positive first speed is never counted.
				if( ball.velY * 4 < lastVelY * 3 )
					drops++;
				lastVelY = ball.velY;
			}
		}
		assertEquals( 1, drops );
		assertEquals( 1, Game.balls );
		assertEquals( 0, Game.strikes );
	}

	@Test
	public void aKnuckleballForTheThirdStrikeLeavesTheBallDeadUntilTheNextHalf()
	{
		Game.pitchCenter = true;
		Game.outs = 2;
		Game.strikes = 2;
		Host.until( () -> Game.gameState == 48, 300 );
		// Set again because changing sides reset the count and the outs.
		Game.outs = 2;
		Game.strikes = 2;
		// This loop has no frame limit; it hangs if pitch 6 is never offered.
		while( Game.chosenPitch != 6 )
		{
			Host.press( Canvas.KEY_NUM3 );
			Host.tick();
		}
		Host.press( Canvas.KEY_NUM5 );
		Host.until( () -> Game.gameState == 8, 200 );
		// The third strike ends the half with the ball still in hand, so no throw comes back.
		assertTrue( !Host.ball().released );
		Host.until( () -> Game.gameState == 21, 100 );
		assertEquals( 0, Game.outs );
	}

	@Test
	public void aFielderWhoDoveAndMissedGetsUpAndGoesAfterTheBall()
	{
		// The player bats; the left fielder dove for a fly that landed past him and rolled on.
		Sprite fielder = Game.sprites[7];
		fielder.state = 5;
		Game.setSpriteSequence( fielder.animState, 1, false );
		Sprite ball = Host.ball();
		ball.state = 9;
		ball.flags = 0x100;
		ball.released = true;
		ball.posX = -48000;
		ball.posY = -76000;
		ball.posZ = 128;
		Sprite.heading = -44;
		Game.setState( 3 );

		Host.until( () -> fielder.hasBall, 300 );
	}

	/** Swings at pitches, from the given one on, until the ball is hit; returns the next pitch. */
	private static int swingUntilContact( int pitch )
	{
		// The loop also increments after the contact pitch, so the value returned is one past it.
		for( int first = pitch ; Game.gameState != 3 ; pitch++ )
		{
			assertTrue( "no contact in 40 pitches", pitch < first + 40 );
			// Clearing the count every pitch keeps the batter up and the side from changing.
			Game.strikes = Game.outs = 0;
			Host.until( () -> Game.gameState == 7, 3000 );
			// The swing point steps through -4096, -3584 … -512 over eight pitches; pitch 3 swings
			// at -2560.
			final int swingAt = -4096 + ( pitch % 8 ) * 512;
			// Stops waiting as soon as the pitch is over, even if the ball never got that far.
			Host.until( () -> Host.ball().posY >= swingAt || Game.gameState != 7, 100 );
			Host.press( Canvas.KEY_NUM5 );
			Host.until( () -> Game.gameState != 7, 200 );
		}
		return pitch;
	}

	@Test
	public void contactPutsTheBallInPlayWithTheBatterRunningAndTheCameraOnTheBall()
	{
		Game.pitchCenter = true;
		swingUntilContact( 0 );
		Sprite batterRunner = Game.sprites[10];
		// The batter-runner starts on base 4 and heads for first.
		assertEquals( 4, batterRunner.base );
		assertEquals( 1, batterRunner.targetBase );
		assertEquals( 9, Host.ball().state );
		assertTrue( SceneRenderer.getInstance().getTopLayer() instanceof ChaseCamera );
		// The play ends in time, and the camera goes back to the base layer.
		Host.until( () -> Game.gameState != 3, 2000 );
		assertTrue( SceneRenderer.getInstance().getTopLayer() instanceof PresetLayer );
	}

	@Test
	public void theCatcherDoesNotTakeBallsHitAwayFromHim()
	{
		Game.pitchCenter = true;
		for( int contact = 0, pitch = 0 ; contact < 4 ; contact++ )
		{
			pitch = swingUntilContact( pitch );
			// Two ticks give the catcher time to field the ball, if he would.
			Host.tick();
			Host.tick();
			assertEquals( 0, Game.outs );
			Host.until( () -> Game.gameState != 3, 1200 );
		}
	}

	@Test
	public void aFoulIsAStrikeUpToTwoAndPutsTheRunnersBackOnTheBasesTheyHeldAtThePitch()
	{
		Sprite runner = Host.runnerOn( 1 );
		Game.pitchCenter = true;
		swingUntilContact( 0 );
		Sprite batterRunner = Game.sprites[11];
		// A high fly far into foul ground: both runners reach their next base before it comes down.
		Sprite ball = Host.ball();
		ball.posX = 76800;
		ball.posY = 12800;
		ball.posZ = 244800;
		ball.velX = ball.velY = ball.velZ = 0;
		Sprite.heading = 100;
		Host.until( () -> batterRunner.base == 1 && runner.base == 2, 200 );
		Host.until( () -> Game.gameState == 11, 200 );

		assertEquals( 1, Game.strikes );
		// The foul takes the batter-runner off the field; the same batter bats again.
		assertEquals( null, Game.sprites[11] );
		assertEquals( 1, runner.base );
		assertEquals( 18560, runner.posX );
		assertEquals( 3, runner.state );
		assertEquals( 1, Sprite.runnerCount );
		assertEquals( 8, ball.state );

		// The same batter stays up, and a foul with two strikes leaves the count.
		Host.until( () -> Game.gameState == 21, 100 );
		assertEquals( 1, Game.strikes );
		// With two strikes, a foul adds no strike.
		Game.strikes = 2;
		Game.finishPlay( true );
		assertEquals( 2, Game.strikes );
	}

	@Test
	public void aForcedRunnerKeepsOnWhileTheRunnerAheadLeavesHisBase()
	{
		Sprite onFirst = Host.runnerOn( 1 );
		Host.runnerOn( 2 );
		Game.pitchCenter = true;
		swingUntilContact( 0 );
		// The ball rolls in the left field corner, out of everyone's reach for a while.
		Sprite ball = Host.ball();
		ball.posX = -48000;
		ball.posY = -76000;
		ball.posZ = 128;
		Sprite.heading = -44;
		// Fails fast if the runner turns back instead of reaching second.
		Host.until( () -> onFirst.base == 2 || onFirst.targetBase != 2, 200 );
		assertEquals( 2, onFirst.base );
	}

	@Test
	public void anUnforcedRunnerStandingOnHisBaseIsSafeFromTheFielderWithTheBall()
	{
		// No batter-runner: the runners on first and second stand, and a fielder holds the ball on second.
		Host.runnerOn( 1 );
		Sprite onSecond = Host.runnerOn( 2 );
		Game.setState( 3 );
		Sprite fielder = Game.sprites[4];
		fielder.posX = 0;
		fielder.posY = -38400;
		fielder.hasBall = true;
		Host.tick();
		Host.tick();
		// 0x2000 marks a runner put out, as flyOut sets it.
		assertEquals( 0, onSecond.flags & 0x2000 );
		assertEquals( 0, Game.outs );
	}

	@Test
	public void aRunnerTaggedUpOnFirstHoldsOnAFlyCaughtWithinReachOfFirst()
	{
		// The computer's runner stands on first, his lane first itself; the fly was caught (ball
		// flag 2) deep in right field, nearer first than home.
		Sprite runner = Host.runnerOn( 1 );
		runner.targetBase = 1;
		Game.setState( 3 );
		Game.playerBats = false;
		Sprite ball = Host.ball();
		ball.flags = 2;
		// 500 << 7 = 64000 and -400 << 7 = -51200, in the same 128-to-a-unit positions.
		ball.posX = 500 << 7;
		ball.posY = -400 << 7;
		// Called directly, so that only this runner's update runs.
		runner.update();
		assertEquals( 3, runner.state );
	}

	@Test
	public void aFielderStoppedAtTheWallStillHasTheBallInHand()
	{
		Game.setState( 3 );
		Sprite fielder = Game.sprites[8];
		fielder.posX = 0;
		fielder.posY = -114900;
		fielder.hasBall = true;
		fielder.moveTo( 0, -130000 );
		Sprite ball = Host.ball();
		ball.posX = fielder.posX;
		ball.posY = fielder.posY;
		// His first, eased step reaches the wall and is taken back.
		fielder.update();
		// The step into the wall is undone, and the ball in hand stays with him.
		assertEquals( -114900, fielder.posY );
		assertEquals( -114900, ball.posY );
	}

	@Test
	public void keysSetThePressedHeldAndReleasedBits()
	{
		GloftDJ73.game.keyPressed( Canvas.KEY_NUM5 );
		GloftDJ73.game.keyPressed( -5 );
		Host.tick();
		// Bit 0x40 is key 5 and bit 0x400000 is key -5. Pressed and held are both set on the first
		// tick.
		assertEquals( 0x40 | 0x400000, Game.inputFlags );
		assertEquals( 0x40 | 0x400000, Game.keysHeld );
		assertEquals( -5, Game.lastKey );

		Host.tick();
		// Pressed bits last one tick; held bits stay until the key is released.
		assertEquals( 0, Game.inputFlags );
		assertEquals( 0x40 | 0x400000, Game.keysHeld );

		GloftDJ73.game.keyReleased( Canvas.KEY_NUM5 );
		Host.tick();
		assertEquals( 0x40, Game.keysReleased );
		assertEquals( 0x400000, Game.keysHeld );

		Host.press( Canvas.KEY_NUM0 );
		Host.press( -1 );
		Host.tick();
		// Bit 0x2 is key 0 and bit 0x40000 is key -1.
		assertEquals( 0x2 | 0x40000, Game.inputFlags );
	}
}
