import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's headless context, set up as its Headless start does, with the JAD's
 * properties; the game is then driven frame by frame as its own thread drives it.
 */
final class Host
{
	static GloftDJ73 midlet;
	private static Image screen;

	/** The MIDlet as the host creates it; with load, also loaded as the game thread loads it. */
	static GloftDJ73 start( boolean load )
	{
		final DisplayComponent display = new NoUiDisplayComponent();
		EmulatorContext context = new EmulatorContext()
		{
			final InputMethod input = new J2SEInputMethod();
			final DeviceDisplay device = new J2SEDeviceDisplay( this );
			final FontManager fonts = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return device; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream( String name ) { return getClass().getResourceAsStream( name ); }
			public boolean platformRequest( String url ) { return false; }
		};
		Common common = new Common( context )
		{
			{
				try
				{
					// Relative to the working directory, so tests must run from the project root;
					// a read failure fails the test rather than running without the JAD's
					// properties.
					jad.read( new FileInputStream("src/main/resources/GloftDJ73.jad") );
				}
				catch( IOException e )
				{
					throw new AssertionError( e );
				}
			}
		};
		// Record stores are kept in memory, so nothing saved carries over between runs.
		common.initParams( new ArrayList<Object>( Arrays.asList("--rms", "memory") ),
				new DeviceEntry( "Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false ), J2SEDevice.class );
		midlet = new GloftDJ73();
		// Makes this instance the one that MIDlet lookups such as Display.getDisplay resolve to.
		MIDletBridge.setCurrentMIDlet( midlet );
		screen = Image.createImage( 176, 220 );
		// A fixed seed, set before load, makes every run draw the same random sequence.
		Game.random.setSeed( 73 );
		if( load )
			Game.load();
		return midlet;
	}

	/** One frame of the game thread: the update, then the paint. */
	static void tick()
	{
		Game.frame();
		GloftDJ73.game.paint( screen.getGraphics() );
	}

	/** Ticks until the condition holds; fails after max frames. */
	static void until( BooleanSupplier condition, int max )
	{
		// The condition is checked before each tick: one already true ticks nothing, and the
		// failure comes after max ticks.
		for( int i = 0 ; !condition.getAsBoolean() ; i++ )
		{
			if( i == max )
				throw new AssertionError( "not reached in " + max + " frames, state " + Game.gameState );
			tick();
		}
	}

	static void press( int keyCode )
	{
		GloftDJ73.game.keyPressed( keyCode );
		// Released at once, with no frame between press and release.
		GloftDJ73.game.keyReleased( keyCode );
	}

	static Sprite ball()
	{
		return Game.sprites[0];
	}

	/** A runner standing on the base, as the constructor puts him there. */
	static Sprite runnerOn( int base )
	{
		Sprite runner = new Sprite( 10, 0, 0, 0, base, 0, true, true );
		runner.setMesh( Game.models[4] );
		runner.state = 3;
		runner.flags = 4;
		return runner;
	}
}
