/*
 * Checks the pieces the play is built on, against one Host started once for the class, so Game's
 * tables and the SceneRenderer singleton carry over from test to test. The animation tests drive a
 * sprite table through startSequence and advanceAnimation and read the frame back from slot 8. The
 * geometry tests feed field coordinates to Game's classifiers and wall measures. The camera tests
 * push layers onto the renderer and clear them again, so the next test starts from the base layer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The parts the play rests on: the animation sequencer, the field's geometry, the cameras and
 * the layout values.
 */
public class PartsTest
{
	/**
	 * This runs once for the whole class, not before each test, so a test that pushes renderer
	 * layers clears them before it ends.
	 */
	@BeforeClass
	public static void setUp()
	{
		Host.start( true );
	}

	/**
	 * Each call builds a new table, so no test sees another's animation frames or timers.
	 */
	private static int[] fielderTable()
	{
		int[] table = Game.createDefaultTable();
		Game.setModel( table, 3, 1 );
		return table;
	}

	private static void advance( int[] table, int ticks )
	{
		for( int i = 0 ; i < ticks ; i++ )
			Game.advanceAnimation( table );
	}

	@Test
	public void aSequenceIsNotRestartedWhilePlayingAndHoldsItsLastFrameOnceFinished()
	{
		// Fielder sequence 8, the throw: 8 frames of 2 ticks, no loop.
		int[] table = fielderTable();
		Game.startSequence( table, 8 );
		advance( table, 5 );
		// Five ticks at two ticks a frame land on frame 2 (5 / 2).
		assertEquals( 2, table[8] );
		Game.startSequence( table, 8 );
		Game.startSequence( table, -1 );
		// Starting the sequence that is already playing, or asking for -1, leaves the frame where
		// it was.
		assertEquals( 2, table[8] );

		advance( table, 11 );
		// 5 + 11 = 16 ticks covers all 8 frames of 2 ticks, so the sequence reports finished.
		assertTrue( Game.isSequenceFinished( table ) );
		advance( table, 4 );
		// Further ticks hold the last frame, 7, instead of wrapping to 0.
		assertEquals( 7, table[8] );
		assertTrue( Game.isSequenceFinished( table ) );

		// Finished, the same sequence starts again.
		Game.startSequence( table, 8 );
		assertEquals( 0, table[8] );
		assertFalse( Game.isSequenceFinished( table ) );
	}

	@Test
	public void aLoopingSequenceWrapsAndReportsTheEndOfEachCycle()
	{
		// Fielder sequence 0, running: 4 frames of 2 ticks, looping.
		int[] table = fielderTable();
		Game.startSequence( table, 0 );
		// One cycle is 4 frames of 2 ticks, or 8 ticks, so after 7 ticks the cycle is still
		// running.
		advance( table, 7 );
		assertFalse( Game.isSequenceFinished( table ) );
		advance( table, 1 );
		assertEquals( 0, table[8] );
		// The eighth tick wraps to frame 0 and flags the cycle's end; the next tick clears that
		// flag again.
		assertTrue( Game.isSequenceFinished( table ) );
		advance( table, 1 );
		assertFalse( Game.isSequenceFinished( table ) );

		// The loop flag makes the dive (sequence 7) loop too.
		Game.setSpriteSequence( table, 7, true );
		// With the loop flag on, the dive wraps instead of holding its last frame, and after 20
		// ticks it is back on frame 0.
		advance( table, 20 );
		assertEquals( 0, table[8] );
	}

	@Test
	public void framesWrittenByCallersAreClampedAndClearTableRestarts()
	{
		int[] table = fielderTable();
		// The 40 written here lies past the sequence's last frame, and a single advance brings
		// slot 8 down to 7.
		Game.setAnimationState( table, 3, 40, 0, false );
		Game.advanceAnimation( table );
		assertEquals( 7, table[8] );

		// restartSequence zeroes both slot 8 and slot 5.
		Game.restartSequence( table );
		assertEquals( 0, table[8] );
		assertEquals( 0, table[5] );
	}

	@Test
	public void theFieldIsFairBetweenTheLinesFoulOutsideAndOutOfTheParkBeyondTheWall()
	{
		// 127 means fair, 1 foul and 0 out of the park; negative y runs out from home plate, so
		// (0, -60000) is straight out in fair ground and (0, 5000) behind home is foul.
		assertEquals( 127, Game.classifyPosition( 0, -60000 ) );
		assertEquals( 127, Game.classifyPosition( 18000, -19456 ) );
		assertEquals( 1, Game.classifyPosition( 30000, -10000 ) );
		assertEquals( 1, Game.classifyPosition( 0, 5000 ) );
		// Around home plate a ball is not judged yet.
		assertEquals( 127, Game.classifyPosition( 1000, 1500 ) );
		assertEquals( 0, Game.classifyPosition( 0, -120000 ) );
		assertEquals( 0, Game.classifyPosition( -60000, -80000 ) );
	}

	@Test
	public void theWallDistanceIsPositiveInsideAndKeepsFallingBeyond()
	{
		int inside = Game.wallDistance( -20000, -60000 );
		int beyond = Game.rightWallDistance( 20000, -150000 );
		int further = Game.rightWallDistance( 30000, -250000 );
		assertTrue( inside > 0 );
		// On this x, the sign of wallDistance flips between y -106000 and y -108500, which places
		// the wall there.
		assertTrue( Game.wallDistance( -20000, -106000 ) > 0 && Game.wallDistance( -20000, -108500 ) < 0 );
		assertTrue( beyond < 0 && further < beyond );
		// wallFaceDistance crosses zero further out, between y -108000 and y -112000.
		assertTrue( Game.wallFaceDistance( -20000, -108000 ) >= 0 );
		assertTrue( Game.wallFaceDistance( -20000, -112000 ) < 0 );

		// Segment indices grow with x: x -90000 gives 0 and x -50000 gives 2 on the left wall, and
		// x 90000 gives 4 on the right wall.
		assertEquals( 0, Game.findBoundarySegment( -90000, 0, Game.leftWallCorners ) );
		assertEquals( 2, Game.findBoundarySegment( -50000, 0, Game.leftWallCorners ) );
		assertEquals( 4, Game.findBoundarySegment( 90000, 0, Game.rightWallCorners ) );

		// The normal is 128 long and square to the wall.
		int[] normal = Game.wallNormal( -50000, -90000 );
		// Direction of the wall segment from (-64000, -68000) to (-38400, -99840), which is
		// (25600, -31840).
		int[] segment = { -38400 + 64000, -99840 + 68000 };
		assertEquals( 128, Math.sqrt( normal[0] * normal[0] + normal[1] * normal[1] ), 2 );
		// The integer division by 40000 lets a small dot product left over from rounding still
		// count as square.
		assertEquals( 0, ( normal[0] * segment[0] + normal[1] * segment[1] ) / 40000 );
	}

	@Test
	public void theBaseLayerProjectsItsLookAtPointToTheMiddleOfTheScreen()
	{
		SceneRenderer renderer = SceneRenderer.getInstance();
		renderer.clearLayers();
		MotionBase base = renderer.getTopLayer();
		float[] point = { base.target[0], base.target[1], base.target[2], 1 };
		// false means the point is in view; the look-at point lands at (88, 110), the middle of
		// the 176 by 220 screen.
		assertFalse( renderer.projectPoint( point ) );
		assertEquals( 88, point[0], 0.5 );
		assertEquals( 110, point[1], 0.5 );

		float[] above = { base.target[0], base.target[1] + 5, base.target[2], 1 };
		renderer.projectPoint( above );
		// Screen y grows downward, so a point 5 units above the target projects higher up.
		assertTrue( above[1] < 110 );

		float[] behind = { 0, 15, 100, 1 };
		// A point at z 100 lies behind the eye, which projectPoint reports by returning true.
		assertTrue( renderer.projectPoint( behind ) );
	}

	@Test
	public void theChaseCameraLooksAtTheBallOnTheGroundFromBehindIt()
	{
		Sprite ball = Host.ball();
		ball.posX = 12800;
		ball.posY = -38400;
		ball.posZ = 6400;
		SceneRenderer renderer = SceneRenderer.getInstance();
		renderer.pushLayer( 26, ball );
		MotionBase chase = renderer.getTopLayer();
		chase.refresh();
		// Field units scale down by 128 into scene units: x 12800 becomes 100 and y -38400 becomes
		// z -300. The ball's height of 6400 is dropped, so the target sits on the ground.
		assertEquals( 100, chase.target[0], 0.01 );
		assertEquals( 0, chase.target[1], 0.01 );
		assertEquals( -300, chase.target[2], 0.01 );
		// Behind the ball as seen from home, between the lowest and highest eye.
		assertTrue( chase.position[2] > -300 );
		assertTrue( chase.position[1] >= 60 && chase.position[1] <= 150 );
		// Rolling on to the right, it is seen from behind along its own way.
		ball.posX = 25600;
		chase.refresh();
		// After the roll, the eye moves onto the ball's line of travel: it takes the ball's z, and
		// x stays short of 200 (25600 / 128).
		assertEquals( -300, chase.position[2], 0.01 );
		assertTrue( chase.position[0] < 200 );
		renderer.clearLayers();
	}

	@Test
	public void aPathLayerMovesItsEyeOneStepAFrameToTheLastWaypoint()
	{
		SceneRenderer renderer = SceneRenderer.getInstance();
		renderer.pushLayerType( 15 );
		MotionBase path = renderer.getTopLayer();
		assertTrue( path instanceof PresetPath );
		float[] start = path.position.clone();
		path.refresh();
		float dx = path.position[0] - start[0], dy = path.position[1] - start[1], dz = path.position[2] - start[2];
		// Each refresh moves the eye exactly 4 units toward the next waypoint.
		assertEquals( 4, Math.sqrt( dx * dx + dy * dy + dz * dz ), 0.01 );
		assertEquals( -600, path.target[2], 0.01 );
		// 400 steps of 4 reach the last waypoint, where the eye stops at y 120 and z -420.
		for( int i = 0 ; i < 400 ; i++ )
			path.refresh();
		assertEquals( 120, path.position[1], 0.01 );
		assertEquals( -420, path.position[2], 0.01 );
		renderer.clearLayers();
	}

	@Test
	public void arcTangentsHaveTheQuadrantsOfMathAtan2()
	{
		double[] values = { -3, -1, -0.2, 0, 0.2, 1, 3 };
		for( double y : values )
			for( double x : values )
				assertEquals( Math.atan2( y, x ), MathUtil.atan2( y, x ), 1e-12 );
		assertEquals( Math.atan( 7.5 ), MathUtil.atan( 7.5 ), 1e-12 );
	}

	@Test
	public void textsAreLookedUpByPackAndIndex()
	{
		// A key holds the pack in its high 16 bits and the index in its low 16, so 19333123 is
		// pack 295, index 3.
		assertEquals( "SAFE!", Game.lookupString( 19333123 ) );
		assertEquals( "Too late", Game.lookupString( ( 295 << 16 ) | 75 ) );
		// Index 76, past pack 295's last text, and index 3 of pack 296 both give an empty string.
		assertEquals( "", Game.lookupString( ( 295 << 16 ) | 76 ) );
		assertEquals( "", Game.lookupString( ( 296 << 16 ) | 3 ) );
	}

	@Test
	public void theLayoutIsTheCanvasSizeAndPlacesTheReleasePointBeforeTheCatcher()
	{
		LayoutManager layout = LayoutManager.getInstance();
		// The layout takes the canvas size of 176 by 220, which is taller than it is wide, so it
		// is not landscape.
		assertEquals( 176, layout.getWidth() );
		assertEquals( 220, layout.getHeight() );
		assertFalse( layout.isLandscape() );
		assertTrue( layout.getValue( 433 ) + layout.getValue( 442 ) < 0 );
		assertTrue( layout.getValue( 448 ) > 14 );
	}
}
