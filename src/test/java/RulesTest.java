/*
 * Drives Game's rule bookkeeping directly. Each test restarts the Host, sets counts, runners and
 * states by hand, and then calls a rule method (callPitch, flyOut, scoreRunner, handleOutOfPark)
 * or lets Host tick the loop. It checks the balls, strikes, outs, runs and runner counts, and the
 * states the game moves to. Host.until waits for later states, so the tests also prove that each
 * play ends and leads to the next pitch (state 21), the next half or a new game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules' bookkeeping: the count, outs, runs, and the end of a half and of the game.
 */
public class RulesTest
{
	/**
	 * The Host restarts before each test, so no count, runner or inning carries over from one test
	 * to the next.
	 */
	@Before
	public void setUp()
	{
		Host.start( true );
	}

	/**
	 * Puts the game in state 7 before calling callPitch, with the swing flag and the landing zone
	 * already set for the call to read.
	 */
	private static void judgePitch( boolean swung, int landingZone )
	{
		Game.setState( 7 );
		Game.batterSwung = swung;
		Sprite.pitchCall = landingZone;
		Game.callPitch();
	}

	@Test
	public void eachFielderHasTheRatingsOfTheRosterPlayerAtHisPosition()
	{
		// The player bats, so the computer's team (rows 20 to 39) is in the field.
		for( int i = 1 ; i <= 9 ; i++ )
		{
			// With the player batting, fielder i takes a row from the computer's rows 20 to 39,
			// and column 10 of that row holds position i.
			int row = Game.sprites[i].statsRow;
			assertTrue( row >= 20 && row < 40 );
			assertEquals( i, Game.unitStats[row][10] );
		}
	}

	@Test
	public void pitchesAreJudgedIntoTheCount()
	{
		// An unswung pitch in zone 2 is a ball (the ball-four test below relies on this), an
		// unswung pitch in zone 1 is a strike, and a swing is a strike. That makes 1 ball and 2
		// strikes.
		judgePitch( false, 2 );
		judgePitch( false, 1 );
		judgePitch( true, 2 );
		assertEquals( 1, Game.balls );
		assertEquals( 2, Game.strikes );

		// A fourth pitch swung at is the third strike, so there is one out and the state stays at
		// 7.
		judgePitch( true, 2 );
		assertEquals( 1, Game.outs );
		assertEquals( 7, Game.gameState );
	}

	@Test
	public void ballFourWalksTheBatterAndForcesTheRunnerOnFirst()
	{
		Sprite onFirst = Host.runnerOn( 1 );
		Sprite onThird = Host.runnerOn( 3 );
		Game.balls = 3;
		// On ball four the batter, sprite 12, goes from base 4 toward first. The forced runner on
		// first moves (state 1), the unforced runner on third stays at state 3, and three runners
		// are counted.
		judgePitch( false, 2 );

		Sprite batter = Game.sprites[12];
		assertEquals( 4, batter.base );
		assertEquals( 1, batter.targetBase );
		assertEquals( 1, onFirst.state );
		assertEquals( 3, onThird.state );
		assertEquals( 3, Sprite.runnerCount );
	}

	@Test
	public void aBallInPlaySendsThePlayersForcedRunnersAndLeavesTheOthersToHisKeys()
	{
		Sprite onFirst = Host.runnerOn( 1 );
		Sprite onThird = Host.runnerOn( 3 );
		// A batter-runner in slot 10 forces the runner on first, and the runner on third is left
		// to stand.
		new Sprite( 10, 0, 0, 0, 0, 0, true, true ).setMesh( Game.models[4] );
		Game.setState( 3 );
		Host.tick();

		assertEquals( 1, onFirst.state );
		assertEquals( 3, onThird.state );
	}

	@Test
	public void aHitBatterTakesFirstOnce()
	{
		// The pitch reaches the plate inside, at the batter's hands, while he stands idle.
		Game.setState( 7 );
		Game.batter.handedness = 1;
		Game.plateX = 1500;
		Game.plateZ = 1000;
		// The batter is idle and the pitch comes inside at plate x 1500, z 1000, so one tick makes
		// it a hit batter (state 36).
		Sprite.pitchCall = 0;
		Sprite ball = Host.ball();
		ball.posY = 0;
		ball.released = true;
		Host.tick();
		assertEquals( 36, Game.gameState );

		Host.until( () -> Game.gameState == 21, 200 );
		assertEquals( 1, Sprite.runnerCount );
		// He ends up on first as the only runner, and the batting slot moves on by one, not by
		// two.
		assertEquals( 1, Game.battingSlot[0] );
	}

	@Test
	public void theThirdOutEndsTheHalfWithoutAReturnThrow()
	{
		Game.outs = 2;
		Game.strikes = 2;
		Game.setState( 7 );
		Game.batterSwung = true;
		// The third strike on two outs returns 0 and goes straight to state 8. A second call must
		// change nothing, so outs stays at 3.
		assertEquals( 0, Game.callPitch() );
		assertEquals( 8, Game.gameState );
		// Judged once only.
		assertEquals( 0, Game.callPitch() );
		assertEquals( 3, Game.outs );

		// State 48 starts the next half with the sides swapped and outs reset to 0.
		Host.until( () -> Game.gameState == 48, 100 );
		assertFalse( Game.playerBats );
		assertEquals( 1, Game.battingSide );
		assertEquals( 0, Game.fieldingTeam );
		assertEquals( 0, Game.outs );
	}

	@Test
	public void aPlayThatEndsWithTheBallLooseStillBringsTheNextPitch()
	{
		Host.runnerOn( 1 );
		Sprite ball = Host.ball();
		ball.state = 9;
		ball.flags = 0x100;
		ball.released = true;
		ball.posY = -60000;
		ball.posZ = 128;
		Game.setState( 3 );
		// At 900 frames into the play, with the ball still loose, the next tick ends the play in
		// state 11.
		Game.stateFrames = 900;
		Host.tick();
		assertEquals( 11, Game.gameState );

		Host.until( () -> Game.gameState == 21, 200 );
	}

	@Test
	public void aCaughtFlyPutsOutTheBatterAndSendsRunnersBackToTagUp()
	{
		Sprite batter = new Sprite( 10, 0, 0, 0, 0, 0, true, true );
		Sprite runner = Host.runnerOn( 1 );
		runner.speed = 150;
		// The batter is marked out with flag 0x2000, the runner on first is listed to tag up, and
		// only that runner still counts.
		Game.flyOut();

		assertEquals( 1, Game.outs );
		assertTrue( ( batter.flags & 0x2000 ) != 0 );
		assertEquals( runner.rosterIndex, Game.tagUpRunners[0] );
		assertEquals( 1, Sprite.runnerCount );
	}

	@Test
	public void aBatterRunnerOnFirstBeforeTheFlyLandsForcesTheRunnerWhoHeldOrIsOutOnTheCatch()
	{
		Host.runnerOn( 2 );
		Sprite onFirst = Host.runnerOn( 1 );
		// The pitch is hit in the air.
		Game.setState( 7 );
		Sprite ball = Host.ball();
		ball.state = 7;
		ball.flags = 0x100;
		Game.focusUnit = ball;
		Host.tick();
		assertEquals( 3, Game.gameState );
		// The runner on first holds for the catch; the batter-runner reaches first.
		Sprite batterRunner = Game.sprites[12];
		// Both now stand on first: the batter-runner placed there and the runner who held.
		batterRunner.placeOnBase( 1 );
		onFirst.state = batterRunner.state = 3;

		// The fly drops: the runner who held for it is forced on to second.
		assertEquals( 2, onFirst.forcedBase() );
		// The fly is caught: the batter-runner is out, not the runner who held.
		Game.flyOut();
		assertTrue( ( batterRunner.flags & 0x2000 ) != 0 );
		// flyOut puts out the batter-runner, spares the runner who held, and leaves two runners
		// counted.
		assertEquals( 0, onFirst.flags & 0x2000 );
		assertEquals( 2, Sprite.runnerCount );
	}

	@Test
	public void aRunnerWhoScoresCountsARunAndLeavesTheField()
	{
		Sprite runner = Host.runnerOn( 3 );
		Game.setState( 11 );
		// The score counts for side 0 and drops the runner from the count at once; his sprite slot
		// is cleared later.
		Game.scoreRunner( runner, false );
		assertEquals( 1, Game.runs[0] );
		assertEquals( 0, Sprite.runnerCount );

		Host.until( () -> Game.sprites[runner.rosterIndex] == null, 400 );
	}

	@Test
	public void onAHomeRunEveryRunnerTrotsHomeThenTheNextBatterComesUp()
	{
		Game.setState( 3 );
		new Sprite( 10, 0, 0, 0, 0, 0, true, true ).setMesh( Game.models[4] );
		Host.runnerOn( 2 );
		// With a batter and a runner on second, the trot scores both, so runs[0] reaches 2.
		Game.handleOutOfPark();
		assertTrue( Game.homeRunTrot );

		Host.until( () -> Game.gameState == 11, 1500 );
		assertEquals( 2, Game.runs[0] );
		assertFalse( Game.homeRunTrot );
		Host.until( () -> Game.gameState == 21, 200 );
	}

	@Test
	public void theGameEndsWhenTheHomeSideLeadsAfterTheLastTopHalfAndANewOneBegins()
	{
		Game.inning = 3;
		Game.runs[0] = 1;
		Game.runs[1] = 2;
		Game.outs = 2;
		Game.strikes = 2;
		// In inning 3 with the home side ahead 2 to 1, the third out of the top half ends the game
		// (state 13). A new game then starts at inning 1 with runs cleared and sprite 14 batting.
		judgePitch( true, 1 );
		assertEquals( 13, Game.gameState );

		Host.until( () -> Game.gameState == 21, 300 );
		assertEquals( 1, Game.inning );
		assertEquals( 0, Game.runs[0] );
		assertSame( Game.sprites[14], Game.batter );
	}

	@Test
	public void aTieGoesToExtraInningsAndTheHomeSideWinsAtOnceWhenAhead()
	{
		Game.inning = 3;
		Game.battingSide = 1;
		Game.outs = 2;
		Game.strikes = 2;
		// With the score level after the home side's third out in inning 3, play goes on into
		// inning 4.
		judgePitch( true, 1 );
		Host.until( () -> Game.gameState == 21, 100 );
		assertEquals( 4, Game.inning );

		// A walk-off with a runner left on first and the ball back in the pitcher's hand.
		Game.battingSide = 1;
		Game.runs[1] = 1;
		Host.runnerOn( 1 );
		Game.pitcher.state = 4;
		// With the home side ahead in the extra inning, the end of this play ends the game at
		// once.
		Game.setState( 11 );
		Host.until( () -> Game.gameState == 13, 100 );
		Host.until( () -> Game.gameState == 21, 300 );
		assertEquals( 1, Game.inning );
	}
}
