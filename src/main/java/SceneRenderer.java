/*
 * Keeps a stack of camera layers whose top entry drives the single M3G camera used for drawing.
 * Slot 0 holds a base PresetLayer(2) that popLayer and clearLayers never remove; pushLayer builds
 * a layer from a kind code and puts it on top. Every change of top layer resets the camera
 * perspective, caches its projection for projectPoint and may raise refreshBuffer. renderLayer
 * refreshes the top layer, sets the viewport and installs the camera each frame.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public final class SceneRenderer
{
	private static SceneRenderer instance = null ;

	/**
	 * Fixed capacity of 10: the base in slot 0 plus at most 9 pushed layers; layerIndex points at
	 * the current top.
	 */
	public MotionBase [] layers = new MotionBase[10] ;
	public int layerIndex  = 0;
	private Camera camera = null ;
	private Transform projection ;
	public static LayoutManager layoutManager = null ;

	public Background	background	=	null ;
	public boolean refreshBuffer	=	false ;
	public Image buffer			=	null ;

	static
	{
		layoutManager = LayoutManager.getInstance();
		KeyRemapper.getInstance();
	}

	private SceneRenderer()
	{
		camera = new Camera();
		projection = new Transform();
		background = new Background();
		background.setColorClearEnable(false);

		resetBuffer();

		this.layers[layerIndex] = new PresetLayer(2);

		this.camera.setPerspective(layers[layerIndex].fieldOfView, (float)layoutManager.getWidth()/layoutManager.getHeight(),layers[layerIndex].nearPlane,layers[layerIndex].farPlane);
		this.camera.getProjection(projection);
	}

	/**
	 * Both branches replace buffer with a new image of the current screen size, detaching any
	 * background image first; these methods only ever set refreshBuffer to true, never clear it.
	 */
	public final void resetBuffer()
	{
		if( this.background.getImage()!=null )
		{
			this.background.setImage(null);
			this.buffer = Image.createImage(layoutManager.getWidth(),layoutManager.getHeight());
			updateRefreshFlag();
		}
		else
		{
			this.buffer = Image.createImage(layoutManager.getWidth(),layoutManager.getHeight());
			if( this.getLayerKind()==0
			&&	this.layers[this.layerIndex].refreshes
			)
			{
				this.refreshBuffer = true;
			}
		}
	}

	public final void updateRefreshFlag()
	{
		if( this.getLayerKind()==0
		&&	this.layers[this.layerIndex].refreshes
		)
		{
			this.refreshBuffer = true;
		}
	}

	public static SceneRenderer getInstance()
	{
		if( instance==null )
			instance	=	new SceneRenderer();

		return instance ;
	}

	public final void pushLayerType( int kind )
	{
		this.pushLayer(kind, null);
	}

	/**
	 * Kinds 0 to 13 map to presets of the same number, 14 to 17 to PresetPath 0 to 3, 18 to 25 to
	 * presets 14 to 21, and 26 to 28 to sprite-based cameras; any other kind is ignored.
	 */
	public final void pushLayer( int kind, Sprite target )
	{
		MotionBase layer = null ;

		switch(kind)
		{
			case 0:		layer	=	new PresetLayer(0);break;
			case 1:		layer	=	new PresetLayer(1);break;

			case 2:		layer	=	new PresetLayer(2);break;
			case 3:		layer	=	new PresetLayer(3);break;
			case 4:		layer	=	new PresetLayer(4);break;
			case 5:		layer	=	new PresetLayer(5);break;
			case 6:		layer	=	new PresetLayer(6);break;

			case 7:		layer	=	new PresetLayer(7);break;
			case 8:		layer	=	new PresetLayer(8);break;
			case 9:		layer	=	new PresetLayer(9);break;
			case 10:	layer	=	new PresetLayer(10);break;

			case 11:	layer	=	new PresetLayer(11);break;
			case 12:	layer	=	new PresetLayer(12);break;
			case 13:	layer	=	new PresetLayer(13);break;

			case 14:	layer	=	new PresetPath(0);break;
			case 15:	layer	=	new PresetPath(1);break;
			case 16:	layer	=	new PresetPath(2);break;
			case 17:	layer	=	new PresetPath(3);break;
			case 18:	layer	=	new PresetLayer(14);break;
			case 19:	layer	=	new PresetLayer(15);break;
			case 20:	layer	=	new PresetLayer(16);break;
			case 21:	layer	=	new PresetLayer(17);break;
			case 22:	layer	=	new PresetLayer(18);break;

			case 23:	layer	=	new PresetLayer(19);break;
			case 24:	layer	=	new PresetLayer(20);break;
			case 25:	layer	=	new PresetLayer(21);break;

			// Needs a non-null target, because ChaseCamera reads the sprite's coordinates in its
			// constructor; pushLayerType passes null.
			case 26:	layer	=	new ChaseCamera(target);break;

			case 27:	layer	=	new PresetCamera(0,target);break;
			case 28:	layer	=	new PresetCamera(1,target);break;

			default:	return;
		}

		this.addLayer(layer);
	}

	private final void addLayer( MotionBase layer )
	{
		// When the stack is full the new layer is dropped silently and the top stays as it was.
		if( this.layerIndex+1<this.layers.length )
		{
			this.layerIndex++;
			this.layers[this.layerIndex] = layer;
			this.camera.setPerspective(layers[layerIndex].fieldOfView, (float)layoutManager.getWidth()/layoutManager.getHeight(),layers[layerIndex].nearPlane,layers[layerIndex].farPlane);
			this.camera.getProjection(projection);
			this.updateRefreshFlag();
		}
	}

	public final void popLayer()
	{
		// The base in slot 0 is never popped, so there is always a layer to read after the
		// decrement.
		if( this.layerIndex>0 )
		{
			this.layers[layerIndex] = null ;
			this.layerIndex--;

			this.camera.setPerspective
			(
				this.layers[layerIndex].fieldOfView ,
				(float)layoutManager.getWidth()/layoutManager.getHeight(),
				this.layers[layerIndex].nearPlane,
				this.layers[layerIndex].farPlane
			) ;

			this.camera.getProjection(projection);
			this.updateRefreshFlag();
		}
	}

	public final void clearLayers()
	{
		while( this.layerIndex>0 )
		{
			this.layers[layerIndex] = null ;
			this.layerIndex--;
		}

		this.camera.setPerspective(layers[layerIndex].fieldOfView, (float)layoutManager.getWidth()/layoutManager.getHeight(),layers[layerIndex].nearPlane,layers[layerIndex].farPlane);
		this.camera.getProjection(projection);
		this.updateRefreshFlag();
	}
	public final void render( Graphics3D g3d, boolean update )
	{
		renderLayer( g3d, update, false );
	}

	/**
	 * With lock true the top layer is drawn without refreshing, so a moving camera keeps its last
	 * pose.
	 */
	public final void renderLayer( Graphics3D g3d, boolean update, boolean lock )
	{
		MotionBase layer = this.layers[this.layerIndex];

		if( lock==false )
		{
			layer.refresh();
		}

		// Layer offsets are added to the screen size, so zero offsets give a full-screen viewport.
		g3d.setViewport
		(
			(int) layer.viewport[0] ,
			(int) layer.viewport[1] ,
			layoutManager.getWidth()+ (int) layer.viewport[2]   ,
			layoutManager.getHeight()+ (int) layer.viewport[3]
		) ;

		if(update)
		{
			this.camera.setPerspective
			(
				this.layers[this.layerIndex].fieldOfView ,
				((float)layoutManager.getWidth())/(((float)layoutManager.getHeight())-layoutManager.getValue(197)),
				this.layers[this.layerIndex].nearPlane,
				this.layers[this.layerIndex].farPlane
			) ;

			this.camera.getProjection(projection);
		}

		g3d.setCamera(this.camera, null);
	}

	public final MotionBase getTopLayer()
	{
		return this.layers[this.layerIndex];
	}

	/**
	 * Projects a homogeneous world point in place (at least 4 elements): the top layer's
	 * inverseTransform, then the cached projection, then division by w and mapping to pixels with
	 * y flipped.
	 */
	public final boolean projectPoint( float wPoint[])
	{
		this.layers[this.layerIndex].inverseTransform.transform(wPoint);
		this.projection.transform(wPoint);
		float invW = 1.0f/wPoint[3] ;
		// Example on a 240 by 240 screen: normalized x 0.5 gives 0.5*120 + 120 = 180, and
		// normalized y 0.5 gives -60 + 120 = 60.
		wPoint[0] =  ((wPoint[0]*invW)*(layoutManager.getWidth()>>1)) + (layoutManager.getWidth()>>1) ;
		wPoint[1] = -((wPoint[1]*invW)*(layoutManager.getHeight()>>1))+(layoutManager.getHeight()>>1);
		wPoint[2] =        wPoint[2]*invW;
		wPoint[3] =        wPoint[3]*invW;
		// A negative w marks a point behind the camera, reported as true.
		if	(invW<0.0f)
			return true;
		else
			return false;
	}

	private int getLayerKind()
	{
		if( this.layers[this.layerIndex] instanceof PresetPath )
			return 1 ;
		else
		if( this.layers[this.layerIndex] instanceof PresetLayer )
			return 0 ;
		else
		if( this.layers[this.layerIndex] instanceof ChaseCamera )
			return 2 ;
		else
		if( this.layers[this.layerIndex] instanceof PresetCamera )
			return 3 ;
		else
			return -1 ;
	}
}
