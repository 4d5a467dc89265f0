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
		// Spins until the constructor has assigned the game; startApp runs the game loop directly
		// on the calling thread.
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
		if( Display.getDisplay(this)!=null )
			Display.getDisplay(this).setCurrent(null);


		notifyDestroyed();
	}
}
