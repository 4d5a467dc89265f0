import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftDJ73 extends MIDlet
{
	public static GloftDJ73 instance ;
	public static Game game ;
	public static volatile boolean paused = true;

	public GloftDJ73()
	{
		// The constructor publishes the instance and creates the game before startApp can run, so
		// the wait loop in startApp normally exits at once.
		instance = this ;
		game = new Game();
	}

	public void startApp()
	{
		// Spins until the constructor has assigned the game; run() starts the game's own thread, or
		// resumes it, and returns.
		while( game==null )
			Thread.yield();

		game.run();
	}

	public void pauseApp()
	{
		notifyPaused();
		paused	=	true;
	}

	public void destroyApp( boolean uncond )
	{
		// The game loop runs while it is the current game.
		game = null;
		if( Display.getDisplay(this)!=null )
			Display.getDisplay(this).setCurrent(null);


		notifyDestroyed();
	}
}
