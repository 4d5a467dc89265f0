/*
 * Tests the MIDlet's lifecycle end to end: Host builds it without loading, and startApp must
 * return while a separate thread loads and plays. The test then checks that pauseApp freezes
 * Game.stateFrames, startApp resumes it, and destroyApp ends the loop thread and clears
 * GloftDJ73.game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/**
 * The MIDlet's start: its own game thread, on the host's display, driven by the lifecycle.
 */
public class GameStartTest
{
	private static void await( BooleanSupplier condition, long millis ) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		// Polls every 20 ms and fails once the deadline passes.
		while( !condition.getAsBoolean() )
		{
			assertTrue( "timed out", System.currentTimeMillis() < end );
			Thread.sleep( 20 );
		}
	}

	@Test
	public void startAppReturnsAndTheGameThreadPlaysUntilTheMidletIsDestroyed() throws Exception
	{
		GloftDJ73 midlet = Host.start( false );
		Game game = GloftDJ73.game;
		Thread.currentThread().setName( "lifecycle" );
		midlet.startApp();
		assertFalse( GloftDJ73.paused );

		await( () -> Display.getDisplay( midlet ).getCurrent() == game, 5000 );
		assertEquals( 176, game.getWidth() );
		assertEquals( 220, game.getHeight() );
		// A pitch, at fifteen frames a second.
		await( () -> Game.gameState == 7, 8000 );

		midlet.pauseApp();
		// The first sleep lets any frame already under way finish before the count is sampled.
		Thread.sleep( 200 );
		int step = Game.stateFrames;
		Thread.sleep( 300 );
		assertEquals( step, Game.stateFrames );

		midlet.startApp();
		await( () -> Game.stateFrames != step, 1000 );

		Thread loop = null;
		// The loop thread is the one with a Game.run frame on its stack.
		for( Thread thread : Thread.getAllStackTraces().keySet() )
			for( StackTraceElement frame : thread.getStackTrace() )
				if( frame.getClassName().equals( "Game" ) && frame.getMethodName().equals( "run" ) )
					loop = thread;
		// It must differ from the caller, so startApp cannot have run the loop itself.
		assertTrue( loop != null && loop != Thread.currentThread() );
		midlet.destroyApp( true );
		loop.join( 2000 );
		assertFalse( loop.isAlive() );
		assertSame( null, GloftDJ73.game );
	}
}
