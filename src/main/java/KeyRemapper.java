/**
 * Singleton that maps screen size to a tier and offsets codes by it: width below 176 gives 0,
 * width or height below 240 gives 1, else 2, starting at 240 by 240 (tier 2). remapKey returns the
 * code plus the tier, adjusted for listed code groups and landscape layout; adjustMagicCode adds 1
 * to one fixed code unless the tier is 2.
 */
public final class KeyRemapper
{
	private static KeyRemapper instance = null ;
	private int screenTier = 0 ;

	private KeyRemapper( )
	{
		setScreenTier(240,240);
	}

	public static KeyRemapper getInstance()
	{
		if( instance==null )
			instance	=	new KeyRemapper() ;

		return instance ;
	}

	public final int remapKey( int keyCode )
	{
		int tier = this.screenTier;
		switch( keyCode )
		{
			case 47: case 60: case 78: case 80:
			case 143: case 151: case 153: case 155: case 157: case 159:
			case 288: case 320:					{if(tier==2){tier=1;}};break ;

			case 50:
			case 56:
			case 115:	{if(tier==1&&LayoutManager.getInstance().isLandscape()){++tier;}};break ;

			case 94:
			case 98:
			case 102:
			case 106:
			case 110:	{if(tier==2 && LayoutManager.getInstance().isLandscape()){++tier;}else
												if(tier==1 && LayoutManager.getInstance().isLandscape()){tier+=2;}};break;
		}

		return keyCode + tier ;
	}

	public final int adjustMagicCode( int code )
	{
		if( (code==19726337)
		&&	screenTier!=2 )
		{
			return code+1 ;
		}
		return code ;
	}

	public final void setScreenTier( int width, int height )
	{
		screenTier =	(width<176 ) ? 0 :
				(width<240) ? 1 :
				(height<240)? 1 :
				2 ;
	}
}
