import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.pim.PIM;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The promotions menu, run as the player meets it: the game in MicroEmulator's Headless host,
 * where the menu's own resource loading finds /dataIGP, played with the keys.
 */
public class PromotionsMenuTest
{
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private DisplayAccess display;
	private ClassLoader midletClasses;

	private static void await( BooleanSupplier condition ) throws InterruptedException
	{
		// Polls every 20 ms for up to 8 seconds.
		long end = System.currentTimeMillis() + 8000;
		while( !condition.getAsBoolean() )
		{
			assertTrue( "timed out", System.currentTimeMillis() < end );
			Thread.sleep( 20 );
		}
	}

	private Object read( String className, String field )
	{
		try
		{
			// Headless loads the game through its own class loader. The test's own copies of these
			// classes would have separate statics, so fields are read through the MIDlet's loader.
			java.lang.reflect.Field f = midletClasses.loadClass( className ).getDeclaredField( field );
			f.setAccessible( true );
			return f.get( null );
		}
		catch( ReflectiveOperationException e )
		{
			throw new AssertionError( e );
		}
	}

	private void press( int keyCode ) throws InterruptedException
	{
		display.keyPressed( keyCode );
		display.keyReleased( keyCode );
		// Gives the game's thread time to handle the key before the next one arrives.
		Thread.sleep( 250 );
	}

	private void awaitPage( int page ) throws InterruptedException
	{
		await( () -> read( "StringTable", "currentItem" ).equals( page ) );
	}

	@Test
	public void aSoftKeyOpensTheMenuWhoseLinksOpenAndWhoseFriendGetsTheSms() throws Exception
	{
		PIM.addContact( "Ann", "555 0101" );
		// Set before the launch so that opened links and sent messages print into the buffer.
		System.setOut( new PrintStream( printed, true ) );
		Headless.main( new String[] { "--logCallLocation", "false", "--rms", "memory", "GloftDJ73",
				"--propertiesjad", "src/main/resources/GloftDJ73.jad" } );
		await( () -> MIDletBridge.getMIDletAccess() != null && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
				&& MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null );
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		midletClasses = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		assertEquals( Boolean.TRUE, read( "StringTable", "hasData" ) );

		press( -6 );
		await( () -> read( "StringTable", "menuState" ).equals( 1 ) );
		// Kept to show the game stands still while the menu is open.
		int step = (Integer) read( "Game", "stateFrames" );

		// Page 0 links to a page of sports games.
		press( -5 );
		await( () -> printed.toString().contains( "http://localhost/games/sports?from=dj73" ) );

		// Left of page 0: tell a friend, choose the message, then the friend from the phone book.
		press( -3 );
		awaitPage( 7 );
		press( -5 );
		awaitPage( 8 );
		press( -5 );
		awaitPage( 9 );
		await( () -> read( "ContactSmsSender", "contactCount" ).equals( 2 ) );
		press( -2 );
		press( -5 );
		awaitPage( 11 );
		for( int digit : new int[] { 5, 5, 5, 1, 2, 3, 4 } )
			press( '0' + digit );
		press( -6 );
		// The space in the contact's number does not appear in the printed number.
		await( () -> printed.toString().contains( "SMS to 5550101: Try this baseball game" ) );
		assertTrue( printed.toString().contains( "SMSS=FFFBCDE" ) );

		// Back out of the menu: the game goes on from where it was.
		press( -7 );
		awaitPage( 7 );
		assertEquals( step, read( "Game", "stateFrames" ) );
		press( -7 );
		await( () -> read( "Game", "menuOpen" ).equals( false ) );
		// Once the menu is closed, the game's frames advance again.
		await( () -> (Integer) read( "Game", "stateFrames" ) > step );
	}
}
