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
		Host.start( true );
	}

	@Test
	public void aPitchThroughTheZoneIsACalledStrikeAndTheNextPitchFollows()
	{
		assertTrue( Game.isPlayerTurn );
		assertEquals( 21, Game.gameState );
		Game.pitchCenter = true;

		Host.until( () -> Game.gameState == 7, 200 );
		Host.until( () -> Game.allyCount == 1, 200 );
		assertEquals( 0, Game.attackPower );
		// The catcher throws the ball back, then the next pitch is set up.
		Host.until( () -> Game.gameState == 21, 300 );
		assertEquals( 8, Host.ball().state );
	}

	@Test
	public void theThirdOutChangesSidesAndThePlayerPitchesWhereHeAims()
	{
		Game.pitchCenter = true;
		Game.allyCount = 2;
		Game.aiPhase = 2;
		Host.until( () -> Game.gameState == 8, 400 );
		Host.until( () -> Game.gameState == 48, 100 );
		assertTrue( !Game.isPlayerTurn );
		assertEquals( 0, Game.aiPhase );

		// Six steps left and eight down, far outside the zone where the batter never swings; no
		// scatter, so it stays there: ball one.
		for( int i = 0 ; i < 8 ; i++ )
		{
			if( i < 6 )
				Host.press( Canvas.KEY_NUM4 );
			Host.press( Canvas.KEY_NUM8 );
			Host.tick();
		}
		assertEquals( -768, Host.ball().targetX );
		assertEquals( 384, Host.ball().groupId );
		Game.knockback = 20;
		Host.press( Canvas.KEY_NUM5 );
		Host.until( () -> Game.gameState == 1, 100 );
		Host.until( () -> Game.attackPower == 1, 200 );
		assertEquals( 0, Game.allyCount );
	}

	@Test
	public void aKnuckleballForTheThirdStrikeLeavesTheBallDeadUntilTheNextHalf()
	{
		Game.pitchCenter = true;
		Game.aiPhase = 2;
		Game.allyCount = 2;
		Host.until( () -> Game.gameState == 48, 300 );
		Game.aiPhase = 2;
		Game.allyCount = 2;
		while( Game.fontSize != 6 )
		{
			Host.press( Canvas.KEY_NUM3 );
			Host.tick();
		}
		Host.press( Canvas.KEY_NUM5 );
		Host.until( () -> Game.gameState == 8, 200 );
		assertTrue( !Host.ball().active2 );
		Host.until( () -> Game.gameState == 21, 100 );
		assertEquals( 0, Game.aiPhase );
	}

	@Test
	public void aFielderWhoDoveAndMissedGetsUpAndGoesAfterTheBall()
	{
		// The player bats; the left fielder dove for a fly that landed past him and rolled on.
		Sprite fielder = Game.sprites2[7];
		fielder.state = 5;
		Game.setSpriteSequence( fielder.animState, 1, false );
		Sprite ball = Host.ball();
		ball.state = 9;
		ball.flags = 0x100;
		ball.active2 = true;
		ball.posX = -48000;
		ball.posY = -76000;
		ball.posZ = 128;
		Sprite.heading = -44;
		Game.setState( 3 );

		Host.until( () -> fielder.active4, 300 );
	}

	/** Swings at pitches, from the given one on, until the ball is hit; returns the next pitch. */
	private static int swingUntilContact( int pitch )
	{
		for( int first = pitch ; Game.gameState != 3 ; pitch++ )
		{
			assertTrue( "no contact in 40 pitches", pitch < first + 40 );
			Game.allyCount = Game.aiPhase = 0;
			Host.until( () -> Game.gameState == 7, 3000 );
			final int swingAt = -4096 + ( pitch % 8 ) * 512;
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
		Sprite batterRunner = Game.sprites2[10];
		assertEquals( 4, batterRunner.level );
		assertEquals( 1, batterRunner.laneKey );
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
			Host.tick();
			Host.tick();
			assertEquals( 0, Game.aiPhase );
			Host.until( () -> Game.gameState != 3, 1200 );
		}
	}

	@Test
	public void aFoulSendsTheBatterRunnerOffEvenFromFirstBase()
	{
		Game.pitchCenter = true;
		swingUntilContact( 0 );
		Sprite batterRunner = Game.sprites2[10];
		batterRunner.setLane( 1 );
		Game.finishPlay( true );

		assertEquals( null, Game.sprites2[10] );
		assertEquals( 0, Sprite.hitCount );
	}

	@Test
	public void keysSetThePressedHeldAndReleasedBits()
	{
		GloftDJ73.game.keyPressed( Canvas.KEY_NUM5 );
		GloftDJ73.game.keyPressed( -5 );
		Host.tick();
		assertEquals( 0x40 | 0x400000, Game.inputFlags );
		assertEquals( 0x40 | 0x400000, Game.cursorY2 );
		assertEquals( -5, Game.lastKey );

		Host.tick();
		assertEquals( 0, Game.inputFlags );
		assertEquals( 0x40 | 0x400000, Game.cursorY2 );

		GloftDJ73.game.keyReleased( Canvas.KEY_NUM5 );
		Host.tick();
		assertEquals( 0x40, Game.keysReleased );
		assertEquals( 0x400000, Game.cursorY2 );

		Host.press( Canvas.KEY_NUM0 );
		Host.press( -1 );
		Host.tick();
		assertEquals( 0x2 | 0x40000, Game.inputFlags );
	}
}
