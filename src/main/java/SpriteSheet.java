/*
 * Parses a little-endian sprite sheet buffer into module sizes, frame and animation tables,
 * palettes and per-module pixel data, then draws by walking from animation entry to frame to frame
 * module to module image. Module pixels are decoded through the current palette into the shared
 * static pixelBuffer. From there they are either drawn directly with screen clipping or turned
 * into Images kept in imageCache, slotted by palette and module; cacheEnabled picks between the
 * two paths. parseSpriteData must run before the other methods, and once releasePixelData has run
 * only modules already cached can be drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one sprite sheet parsed from a binary buffer: module sizes, frames, animation frames,
 * palettes and per-module pixel data, with an optional Image cache indexed by palette and module.
 */
public final class SpriteSheet
{
	public SpriteSheet() {}
	
	
	/**
	 * Shared decode target for every instance: decodePixels returns this array itself, so a
	 * module's width times height must fit in 8400 entries, and each decode overwrites the last.
	 */
	public static int[] pixelBuffer = new int[ 140 * 60 ];
	
    public static LayoutManager layoutManager= null;
    
    
    /**
     * Runs after the null initializer above, so drawClippedRgb sees the LayoutManager instance.
     */
    static
    {
        layoutManager = LayoutManager.getInstance();
        KeyRemapper.getInstance();
    }   
	
	/**
	 * Two unsigned bytes per module: width, then height.
	 */
	public byte[] moduleSizes;
	
	/**
	 * Per frame: the number of its frame-module entries.
	 */
	public byte frameModuleCounts[];
	
	/**
	 * Per frame: the index of its first entry in frameModules, counted in 4-byte entries.
	 */
	public short frameModuleOffsets[];
	
	/**
	 * Four bytes per entry: module or frame index, signed x offset, signed y offset, flags.
	 */
	public byte frameModules[];
	
	public byte animFrameCounts[];
	
	/**
	 * Per animation: the index of its first entry in animFrames, counted in 5-byte entries.
	 */
	public short animFrameOffsets[];
	
	public byte animFrames[];
	
	/**
	 * Palette-major ARGB: color c of palette p sits at p * paletteSize + c.
	 */
	public int palettes[];
	
	public byte pixelData[];

	/**
	 * Start of each module's bytes in pixelData; read back with & 0xffff so that offsets up to
	 * 65535 work.
	 */
	public short pixelDataOffsets[];
	
	/**
	 * Selects both the palette that decodePixels uses and the imageCache row that is read and
	 * written.
	 */
	public int currentPalette;
	
	/**
	 * Set during parsing when any palette entry is not fully opaque; this code only ever sets it
	 * and never clears it.
	 */
	public boolean hasAlpha;
	
	public int paletteSize;
	
	public int paletteCount;
	
	public int moduleCount;
	
	public short pixelFormat;
	
	public Image imageCache[];
	
	/**
	 * When false, drawModuleImage draws uncached modules straight from pixelBuffer instead of
	 * storing Images.
	 */
	public boolean cacheEnabled;
	
	public void parseSpriteData(byte buffer[], int pointer)
	{
		try {
			// Skip the three header shorts.
			pointer += 6;
			// Each count is a little-endian 16-bit value cast to short, so values of 0x8000 and
			// above turn negative and their section is skipped.
			moduleCount = (short)((buffer[pointer++] & 0xff) + ((buffer[pointer++] & 0xff) << 8));
			//  Width and height of each module.
			if(moduleCount > 0){
			  moduleSizes = new byte[moduleCount << 1];
			  System.arraycopy(buffer, pointer, moduleSizes, 0, moduleSizes.length);
			  pointer += moduleSizes.length;
			}
			
			short nFrameModules = (short)((buffer[pointer++] & 0xff) + ((buffer[pointer++] & 0xff) << 8));
			
			if(nFrameModules > 0){
			  frameModules = new byte[nFrameModules << 2];
			  System.arraycopy(buffer, pointer, frameModules, 0, frameModules.length);
			  pointer += frameModules.length;
			}
			
			// Module count and module data offset of each frame, 4 bytes per entry.
			short nFrames = (short)((buffer[pointer++] & 0xff) + ((buffer[pointer++] & 0xff) << 8));
			
	  	  //  Reserves memory for the two arrays to be used in the image.

		if(nFrames > 0)
			{
			frameModuleCounts = new byte[nFrames];
			frameModuleOffsets = new short[nFrames];	
	        //  Read frame offsets for getting the actual offset data.
	        	for(int i = 0; i < nFrames;i++)
	        	{
	        		frameModuleCounts[i] = buffer[pointer++];
	        		// Skips the byte that lies between the count and the offset.
	        		pointer++;
	        		frameModuleOffsets[i] = (short)((buffer[pointer++] & 0xff) + ((buffer[pointer++] & 0xff) << 8));
	        	}  	        	
			}                                                           

            
            short nAnimFrames = (short)((buffer[pointer++] & 0xff) + ((buffer[pointer++] & 0xff) << 8));

			if( nAnimFrames > 0 )
			{
				  // Five bytes per entry: frame index, a byte returned by getFrameEntry,
				  // signed x, signed y, and transform flags in the low four bits.
				  animFrames = new byte[(nAnimFrames * 5)];
				  System.arraycopy(buffer, pointer, animFrames, 0, animFrames.length);
				  pointer += animFrames.length;
		    }
            
			 int nAnims = (short)( ( buffer[pointer++] & 0xff ) + ( ( buffer[pointer++] & 0xff ) << 8 ) );
			if(nAnims > 0)
			{
				animFrameCounts = new byte[nAnims];
				animFrameOffsets = new short[nAnims];	

		        //  Read animation offsets for getting the actual offset data.
		        for( int i = 0; i < nAnims;i++)
		        {
		        	animFrameCounts[i] = buffer[pointer++];
		        	pointer++;
		        	animFrameOffsets[i] = (short)((buffer[pointer++] & 0xff) + ((buffer[pointer++] & 0xff) << 8));
		        }  	        						
			}
        	
			// A sheet without modules has no palettes or pixels; the tables read so far stay in
			// place.
			if(moduleCount <= 0){
	  	  		System.gc();
	    		return;
			}
			
			// The cast to short sign-extends 0x8888 to a negative int, which is why that case
			// label is cast too; the other tags are below 0x8000 and match as written.
			int colorFormat = (short)((buffer[pointer++] & 0xff) + ((buffer[pointer++] & 0xff) << 8));
			// Both are unsigned bytes, so a sheet has at most 255 palettes of 255 colors.
			paletteCount = buffer[pointer++] & 0xff;
			paletteSize = buffer[pointer++] & 0xff;
			int paletteIndex = 0;
				palettes = new int[paletteCount * paletteSize];
			//   Load palettes
			for(	int i = 0; i < paletteCount; i++)
			{
				switch(colorFormat)
				{
				case (short) 0x8888:
					// 0x8888 stands for ARGB8888
					for ( int j = 0; j < paletteSize; j++ )
			    	{
				        int color = ( ( buffer[pointer++] & 0xff ) + ( ( buffer[pointer++] & 0xff ) << 8 ) + ( ( buffer[pointer++] & 0xff ) << 16 ) + ( ( buffer[pointer++] & 0xff ) << 24 ) );
				        if ( ( color & 0xff000000 ) != 0xff000000 )
				        {
				           	hasAlpha = true;
				        } 
			    		palettes[paletteIndex++] = color;
					}
					break;
				case 0x4444:
					// 0x4444 stands for ARGB4444
					for ( int j = 0; j < paletteSize; j++ )
				    {
						int color = ( buffer[pointer++] & 0xff ) + ( ( buffer[pointer++] & 0xff ) << 8 );
					
						if ( ( color & 0xf000 ) != 0xf000 )
						{
			            	hasAlpha = true;
						}
						// Each 4-bit channel is repeated into both nibbles of its byte, so 0xF80F
						// becomes 0xFF8800FF.
						palettes[paletteIndex++] = ( ((color & 0xf000) << 16) | ((color & 0xf000)<<12) | ((color & 0xf00)<<12) | ((color & 0xf00)<<8) | ((color & 0xf0)<<8)
								| ((color & 0xf0) << 4) | ((color & 0xf) << 4) | (color & 0xf) );
					}
					break;
				case 0x5515:
					// 0x5515 stands for ARGB1555
					for ( int j = 0; j < paletteSize; j++ )
			    	{
						int color = ( buffer[pointer++] & 0xff ) + ( ( buffer[pointer++] & 0xff ) << 8 );
						int alpha = 0xff000000;
			
						if ( ( color & 0x8000 ) != 0x8000 )
						{
							alpha = 0;
							hasAlpha = true;
						}
			
						// Bit 15 is the only alpha bit, and the 5-bit channels are shifted up with
						// zero low bits, so 0xFFFF becomes 0xFFF8F8F8.
						palettes[paletteIndex++] = alpha | ( ( color & 0x7c00 ) << 9 ) | ( ( color & 0x03e0 ) << 6 ) | ( ( color & 0x001f ) << 3 );
			    	}
					break;	
				case 0x6505:
					// 0x6505 stands for RGB565, 0xf81f is the transparent color
					for ( int j = 0; j < paletteSize; j++ )
			    	{
						int color = ( buffer[pointer++] & 0xff ) + ( ( buffer[pointer++] & 0xff ) << 8 );
						int alpha = 0xff000000;
						if(color == 0xf81f){	
								alpha = 0;
								hasAlpha = true;
						}
		
						// Example: 0xFFFF becomes 0xFFF8FCF8.
						palettes[paletteIndex++] = alpha | ( ( color & 0xf800 ) << 8 ) | (( color & 0x07e0 ) << 5 ) | (( color & 0x001f ) << 3 );
					
			    	}
					break;
				// An unrecognized tag reads no palette bytes and leaves that palette's entries at
				// zero.
				default:
					break;
				}
				 
			}
			pixelFormat = (short)((buffer[pointer++] & 0xff) + ((buffer[pointer++] & 0xff) << 8));
			
			//   Copy the pixel data of each module.
			    if(moduleCount > 0)
			    {
				    pixelDataOffsets = new short[moduleCount];	        

			    	// The first pass walks the size-prefixed blocks with its own cursor to fill
			    	// the offsets and the total size, leaving pointer on the first block. For
			    	// example, sizes 10 and 20 give offsets 0 and 10 and a 30-byte pixelData.
			    	int dataOffset = 0;
			    	int nOffset = pointer; 
				    for( int i = 0; i < moduleCount; i++ )
				    {
				        // Get pixel data size.
				        int dataSize = (short)( ( buffer[nOffset++] & 0xff ) + ( ( buffer[nOffset++] & 0xff ) << 8 ) );	        	  
				        pixelDataOffsets[i] = (short)( dataOffset );
				        nOffset += dataSize;
				        dataOffset += dataSize;
				    }
				    pixelData = new byte[dataOffset];
		    	
				    // The second pass reads the same blocks through pointer and copies each one
				    // into its slot.
				    for( int i = 0; i < moduleCount; i++ )
				    {
				        // Get pixel data size.
				        int dataSize = (short)( ( buffer[pointer++] & 0xff ) + ( ( buffer[pointer++] & 0xff ) << 8 ) );	        	  
				        System.arraycopy(buffer, pointer, pixelData, pixelDataOffsets[i] & 0xFFFF, dataSize);
		
				        pointer += dataSize;
		
				    }
			    }
			System.gc();
		}catch(Exception exception)
		{
			// Any exception, such as an index past the end of a truncated buffer, ends parsing
			// silently and keeps the fields set so far.
			return;
		}
	}
	
	public void releasePixelData()
	{
		// After this, decodePixels returns null, so only modules already in imageCache can still
		// be drawn.
		pixelDataOffsets = null;
		pixelData = null;
	}   

	private void cacheModuleImage(int nModule)
	{
		// imageCache is palette-major: with moduleCount 10, palette 2 module 3 is slot 23.
		int cacheOffset = currentPalette * moduleCount;
		// With caching enabled an existing slot is kept; otherwise the slot is rebuilt each time.
		// imageCache must already be allocated, which cacheModuleImages ensures before calling
		// this.
		if(cacheEnabled && imageCache[cacheOffset + nModule] != null)
			return;
		
		int width = moduleSizes[nModule << 1] & 0xff;
			int height = moduleSizes[(nModule << 1) + 1] & 0xff;
		
			if(width <= 0 || height <= 0)
				return;
		
			int pixels[] = null;
			// Decoded with transform 0, so the stored image is unflipped and drawRegion applies
			// any flip later.
			if((pixels = decodePixels(nModule, 0)) == null)
				return;
	
		boolean transparent = false;
		int imageSize = width * height;
		// Transparency is judged from this module's own pixels rather than from hasAlpha.
		for(int i = 0; i < imageSize; i++){
			if((pixels[i] & 0xff000000) != 0xff000000){
				transparent = true;
				break;
			}
		}
		imageCache[ cacheOffset + nModule ] = Image.createRGBImage(pixels, width, height, transparent);
	}
	
	private void ensureImageCache()
	{
		if(imageCache == null)
			imageCache = new Image[paletteCount * moduleCount];
	}
	
	public final void cacheModuleImages(int dstPalette, int firstModule, int lastModule, int srcPalette)
	{
		if(moduleSizes == null)
			return;
		
		// -1 means through the last module.
		if(lastModule == -1)
			lastModule = (moduleSizes.length >> 1) - 1;
		
		ensureImageCache();
		// A non-negative srcPalette copies the Image references already built for that palette
		// instead of decoding, so both palettes share the same images.
		if(srcPalette >= 0){
			int dstOffset = dstPalette * moduleCount;
			int srcOffset = srcPalette * moduleCount;
			for(int i = firstModule; i <= lastModule; i++)
				imageCache[dstOffset + i] = imageCache[srcOffset + i];
		} else {
			// Otherwise each module is decoded with currentPalette switched to dstPalette, and the
			// previous palette is restored afterwards.
			int oldPalette = currentPalette;
			currentPalette = dstPalette;
			
			System.gc();
			
			for(int i = firstModule; i <= lastModule; i++)
				cacheModuleImage(i);
			
			currentPalette = oldPalette;
		}
	}
	
	/**
	 * Clears slots firstModule..lastModule of one palette, with lastModule == -1 meaning the last
	 * module.
	 */
	public final void releaseImages(int nPalette, int firstModule, int lastModule, boolean gc)
	{
		if(lastModule == -1)
			lastModule = moduleCount - 1;
		if(imageCache != null)
		{
			int cacheOffset = nPalette * moduleCount;
			for(int k = firstModule; k <= lastModule; k++)
				imageCache[cacheOffset + k] = null;
			
		}
		if(gc)
			System.gc();
	}
	
	public final int getFrameEntry(int nAnim, int i)
	{
		// Returns byte 1 of entry i of the animation.
		return animFrames[(animFrameOffsets[nAnim] + i) * 5 + 1] & 0xff;
	}
	
	public final int getAnimFrameCount(int nAnim)
	{
		return animFrameCounts[nAnim] & 0xff;
	}
	
	public final int getModuleWidth(int nModule)
	{
		if(moduleSizes == null)
			System.out.println("GetModuleWidth is NULL");
		if(moduleSizes.length <= (nModule << 1))
			System.out.println("GetModuleWidth nModule out of bounds : " + nModule + "/" + moduleSizes.length);
		// Returns the raw signed byte, unlike the masked reads elsewhere, so a width of 200 comes
		// back as -56.
		return moduleSizes[nModule << 1];
	}
	
	public final int getModuleHeight(int nModule)
	{
		if(moduleSizes == null)
			System.out.println("GetModuleHeight is NULL");
		if(moduleSizes.length <= (nModule << 1))
			System.out.println("GetModuleHeight nModule out of bounds : " + nModule + "/" + moduleSizes.length);
		return moduleSizes[1 + (nModule << 1)];
	}
	
	public final void drawFrame(Graphics g, int nAnim, int nEntry, int xPos, int yPos, int nTransform, int xRef, int yRef)
	{
		// nEntry becomes the byte offset of entry nEntry within animation nAnim.
		nEntry = (animFrameOffsets[nAnim] + nEntry) * 5;
		// Example: xPos 100, xRef 0 and an entry x of 5 draw at 105; with bit 1 set, xRef becomes
		// 5 and the frame lands at 95, which mirrors the offset.
		int nFrame = animFrames[nEntry] & 0xff;
		
		//Initial movement
		xRef = (nTransform & 1) != 0 ? xRef + animFrames[nEntry + 2] : xRef - animFrames[nEntry + 2];
		yRef = (nTransform & 2) != 0 ? yRef + animFrames[nEntry + 3] : yRef - animFrames[nEntry + 3];
		
		// & binds tighter than ^, so the entry's low four flag bits are XORed into the caller's
		// transform.
		drawModules(g, nFrame, xPos - xRef, yPos - yRef, nTransform ^ animFrames[nEntry + 4] & 0xf, xRef, yRef);
	}
	
	public final void drawModules(Graphics g, int nFrame, int xPos, int yPos, int nTransform, int xRef, int yRef)
	{
		int nModuleCount = frameModuleCounts[nFrame] & 0xff;
		for(int i = 0; i < nModuleCount; i++)
			drawModule(g, nFrame, i, xPos, yPos, nTransform, xRef, yRef);
	
	}
	
	private void drawModule(Graphics g, int nFrame, int nFrameModule, int x, int y, int nTransform, int xRef, int yRef)
	{
		// Byte offset of entry nFrameModule in frame nFrame.
		int offset = (frameModuleOffsets[nFrame] + nFrameModule) << 2;
		int flag = frameModules[offset + 3] & 0xff;
		int entry = frameModules[offset] & 0xff;
		
		// Bit 1 mirrors horizontally and bit 2 vertically, and either one negates the entry's
		// offset on its axis.
		x = (nTransform & 1) != 0 ? x - frameModules[offset + 1] : x + frameModules[offset + 1];
		y = (nTransform & 2) != 0 ? y - frameModules[offset + 2] : y + frameModules[offset + 2];
		
		// Flag 0x10 marks the entry as another frame, drawn recursively with the combined
		// transform; otherwise it names an image module.
		if((flag & 0x10) != 0)
			drawModules(g, entry, x, y, nTransform ^ flag & 0xf, xRef, yRef);
		else
		{
			//  Update offsets
			if((nTransform & 1) != 0)
				x -= moduleSizes[entry << 1] & 0xff;
			// Flipped modules shift back by their width, or here by their height, so they cover
			// the mirrored span: x 50, offset 10 and width 20 give 20..40, the mirror of 60..80
			// about 50.
			if((nTransform & 2) != 0)
				y -= moduleSizes[(entry << 1) + 1] & 0xff;
			
			drawModuleImage(g, entry, x, y, nTransform ^ flag & 0xf);
		}
	}
	
	public final void drawModuleImage(Graphics g, int nModule, int xPos, int yPos, int nTransform)
	{
		int fWidth = moduleSizes[nModule << 1] & 0xff;
		int fHeight = moduleSizes[(nModule << 1) + 1] & 0xff;
		
		if(fWidth <= 0 || fHeight <= 0)
			return;
		
		Image image = null;
		int cacheOffset = currentPalette * moduleCount;
		
		if(imageCache != null)
			image = imageCache[ cacheOffset + nModule ];
		// A missing image is decoded with the draw transform; with caching on, decodePixels
		// ignores the mirror bit, so the stored image stays unflipped.
		if(image == null)
		{
			int pixels[];
			if((pixels = decodePixels(nModule, nTransform)) == null)
				return;
			//  Check if we just draw (in the case we not cache)...
			if(!cacheEnabled)
			{
				// This path draws the decoded pixels as they are: of the transform bits, only bit
				// 1 takes effect, and only through the 0x27f1 decoder's mirrored fill.
				drawClippedRgb(pixels, xPos, yPos, fWidth, fHeight, hasAlpha, g);
				return;
			}
			
			// The image's transparency follows hasAlpha for the whole sheet.
			image = Image.createRGBImage(pixels, fWidth, fHeight, hasAlpha);
			if(imageCache == null)
				imageCache = new Image[paletteCount * moduleCount];
			imageCache[ cacheOffset + nModule ] = image;
		}

		int w = image.getWidth();
		int h = image.getHeight();
		
		// MIDP Sprite transforms: 1 MIRROR_ROT180, 2 MIRROR, 3 ROT180, 5 ROT90, 6 ROT270
		int regionTransform= 0;

		// Bits 1 and 2 together give ROT180, bit 1 alone gives MIRROR and bit 2 alone gives
		// MIRROR_ROT180, a vertical flip; bits 4 and 8 are consulted only when neither is set.
		if((nTransform & 1) != 0)
			regionTransform = (nTransform & 2) != 0 ? 3 : 2;
		else if((nTransform & 2) != 0)
			regionTransform= 1;
		else if((nTransform & 4) != 0)
			regionTransform= 5;
		else if((nTransform & 8) != 0)
			regionTransform = 6;
			
			

		// drawRegion treats anchor 0 as TOP | LEFT.
		g.drawRegion(image, 0, 0, w, h, regionTransform, xPos, yPos, 0);
	}
	
	private int[] decodePixels(int nModule, int nTransform)
	{
		if(pixelData == null || pixelDataOffsets == null)
			return null;
		
		int fWidth = moduleSizes[nModule << 1] & 0xff;
		int fHeight = moduleSizes[(nModule << 1) + 1] & 0xff;
		
		int pixels[] = pixelBuffer;
		int nPaletteOffset = currentPalette * paletteSize;
		byte pixelDataTmp[] = pixelData;
		int nOffset = pixelDataOffsets[nModule] & 0xffff;
		int i = 0;
		int pixelCount = (fWidth * fHeight);
		
		//  Unpack the pixels
		if(pixelFormat == 0x27f1)
		{
			// Run-length code: a byte up to 127 is one pixel's palette index, and a larger byte n
			// means n - 128 copies of the next byte's color. For example, 0x83 0x05 gives three
			// pixels of color 5.
			int color = 0;
			int index = 0;
	        // Mirrored and uncached: fill each row from right to left.
			if(!cacheEnabled && (nTransform & 1) != 0)
			{
				// Writes start at the end of row 0 and move left. After fWidth pixels the index
				// jumps 2 * fWidth and then steps back once, landing on the next row's last pixel:
				// width 4 writes 3, 2, 1, 0, then 7, 6, 5, 4.
				int curKeep = 0;
				int keep = fWidth;
				index = fWidth - 1;

				while( index < pixelCount )
				{
					color = pixelDataTmp[ nOffset++ ] & 0xFF;                
					
					if(color <= 127)
					{
						pixels[ index ] = palettes[ nPaletteOffset + color ];
						curKeep++;
						if( curKeep == keep )
						{
							curKeep = 0;
							index += ( fWidth << 1 );
				        } 
						index--;
						continue;
					}
					
					//  Code the current palette color.
					int nPatternRepeat = color - 128;
					color = palettes[ nPaletteOffset + (pixelDataTmp[ nOffset++ ] & 0xff) ] ;
	
		            for( ; nPatternRepeat > 0; nPatternRepeat-- )
		            {
						pixels[ index ] = color;
						curKeep++;
						if( curKeep == keep )
						{
							curKeep = 0;	
							index += ( fWidth << 1 );
						}
						index--;
					}
				}
			}
			else
			{
				while( index < pixelCount )
				{
					color = pixelDataTmp[ nOffset++ ] & 0xFF;
					if(color <= 127)
					{
						pixels[ index++ ] = palettes[ nPaletteOffset + color ];
					}
					else
		            {
						int nPatternRepeat = color - 128;
						color = palettes[ nPaletteOffset + (pixelDataTmp[ nOffset++ ] & 0xFF) ];
		                for( ; nPatternRepeat > 0; nPatternRepeat-- )
		                {
							pixels[ index++ ] = color;
						}
					}
				}
			}
		}
		else if ( pixelFormat == 0x1600 )
		{
			while( i < pixelCount )
			{
				// Two 4-bit indices per byte, high nibble first. Like the 2-bit and 1-bit formats
				// below, a pixel count not divisible by the pixels per byte writes a few entries
				// past pixelCount.
				pixels[ i++ ] = palettes[ nPaletteOffset + ( ( pixelDataTmp[ nOffset ] >> 4 ) & 0xf ) ];
				pixels[ i++ ] = palettes[ nPaletteOffset + ( pixelDataTmp[ nOffset ] & 0xf ) ];
		        nOffset++;
			}
		}
		else if ( pixelFormat == 0x400 )
		{
			while( i < pixelCount )
			{
				// Four 2-bit indices per byte, most significant pair first.
				pixels[ i++ ] = palettes[ nPaletteOffset + ( ( pixelDataTmp[ nOffset ] >> 6 ) & 0x3 ) ];
				pixels[ i++ ] = palettes[ nPaletteOffset + ( ( pixelDataTmp[ nOffset ] >> 4 ) & 0x3 ) ];
				pixels[ i++ ] = palettes[ nPaletteOffset + ( ( pixelDataTmp[ nOffset ] >> 2 ) & 0x3 ) ];
				pixels[ i++ ] = palettes[ nPaletteOffset + ( pixelDataTmp[ nOffset ] & 0x3 ) ];
		        nOffset++;
			}
		}
		else if ( pixelFormat == 0x200 )
		{
			while( i < pixelCount )
			{
				// Eight 1-bit indices per byte, most significant bit first.
				pixels[ i++ ] = palettes[ nPaletteOffset + ( ( pixelDataTmp[ nOffset ] >> 7 ) & 0x1 ) ];
				pixels[ i++ ] = palettes[ nPaletteOffset + ( ( pixelDataTmp[ nOffset ] >> 6 ) & 0x1 ) ];
				pixels[ i++ ] = palettes[ nPaletteOffset + ( ( pixelDataTmp[ nOffset ] >> 5 ) & 0x1 ) ];
				pixels[ i++ ] = palettes[ nPaletteOffset + ( ( pixelDataTmp[ nOffset ] >> 4 ) & 0x1 ) ];
				pixels[ i++ ] = palettes[ nPaletteOffset + ( ( pixelDataTmp[ nOffset ] >> 3 ) & 0x1 ) ];
				pixels[ i++ ] = palettes[ nPaletteOffset + ( ( pixelDataTmp[ nOffset ] >> 2 ) & 0x1 ) ];
				pixels[ i++ ] = palettes[ nPaletteOffset + ( ( pixelDataTmp[ nOffset ] >> 1 ) & 0x1 ) ];
				pixels[ i++ ] = palettes[ nPaletteOffset + ( pixelDataTmp[ nOffset ] & 0x1 ) ];
		        nOffset++;
			}
		}
		else if ( pixelFormat == 0x5602 )
		{
			while ( i < pixelCount )
			{
				// One byte per pixel, read as an unsigned index.
				pixels[ i++ ] = palettes[ nPaletteOffset + ( pixelDataTmp[ nOffset++ ] & 0xFF ) ];
			}
		}
		else if ( pixelFormat == 0x56F2 )
		{
			int nPatternRepeat;
			while( i < pixelCount )
			{
				// The reverse of 0x27f1: a byte above 0x7F starts n - 0x80 literal indices, and a
				// smaller byte repeats the next index that many times. For example, 0x82 0x01 0x02
				// gives 1, 2, and 0x03 0x07 gives 7, 7, 7.
				nPatternRepeat = pixelDataTmp[ nOffset++ ] & 0xFF;

				if ( nPatternRepeat > 0x7F )
				{
					nPatternRepeat -= 0x80;
					while (  ( nPatternRepeat-- ) > 0 )
					{
						pixels[ i++ ] = palettes[ nPaletteOffset + ( pixelDataTmp[ nOffset++ ] & 0xFF ) ];
					}
				}
				else
				{
					int color = palettes[ nPaletteOffset + ( pixelDataTmp[ nOffset++ ] & 0xFF ) ];
					while ( ( nPatternRepeat-- )  > 0 )
					{
						pixels[ i++ ] = color;
					}
				}
			}
		}
		
		// An unrecognized pixelFormat returns the buffer holding whatever it last held.
		return pixels;
	}

	private static void drawClippedRgb( int[] pixels, int x, int y, int width, int height, boolean hasAlpha, Graphics g)
	{
		int useX = x, useY = y, useW = width, useH = height;
		
        // Left and top overhang shrink the drawn size, and that part of the source is skipped.
        if( x < 0 )
        {
            useW += x;
            useX = 0;
        }
        if( y < 0 )
        {
            useH += y;
            useY = 0;
        }

        // Test against the right of the screen.
        if( ( useX + useW ) >= layoutManager.getWidth())
        {
            // Example: screen width 240, x 235 and width 10 leave useW 5.
            useW -= ( ( useX + useW ) - layoutManager.getWidth()); 
        }

        // Test against the bottom of the screen.
        if( ( useY + useH >= layoutManager.getHeight()))
        {
            useH -= ( ( useY + useH ) - layoutManager.getHeight() );
        }
        if( useW <= 0 || useH <= 0 )
        {
            return;
        }
		
		// Skipped source rows times the full row width, plus skipped columns; scanlength stays
		// width. Example: x -3 and width 10 give useX 0, useW 7 and offset 3.
		int offset = ( useY - y ) * width + ( useX - x );
				
		g.drawRGB( pixels, offset, width, useX, useY, useW, useH, hasAlpha );
	}
	
    public final void lightenPalette() {
        // Only the current palette is changed.
        int ofs = paletteSize * currentPalette;
        int end = ofs + paletteSize;

        int c, green, red, blue;

        // Blend each color of the current palette two thirds towards white.
        for (int i = ofs; i < end; ++i) {
            c = palettes[i];

            green = ((c & 0xFF00) >> 8);
            // (v + 510) / 3 moves a channel two thirds of the way toward 255: 0 becomes 170 and
            // 255 stays 255.
            green = (green + 510) / 3;

            red = ((c & 0xFF0000) >> 16);
            red = (red + 510) / 3;

            blue = (c & 0xFF);
            blue = (blue + 510) / 3;
            
            // The rebuilt entry has a zero alpha byte.
            palettes[i]= ( ( green << 8 ) ) | ( red << 16 ) | blue;
        }
        
    }
	
}
