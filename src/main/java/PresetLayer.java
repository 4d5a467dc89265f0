/**
 * Fixed camera layer configured from one 15-float row of presetData. The constructor turns the
 * preset number into a row offset, falling back to row 0 when the offset is past the table's 23
 * rows. loadPreset then copies the row into the inherited mode, refresh flag, viewport, lens, eye
 * and target fields and applies them through setLookAt before the frustum is rebuilt. Example:
 * preset 3 starts at offset 45, giving field of view 20, near plane 60 and an eye at (-18, 30,
 * -245) looking at (15, 5, 0). refresh() does nothing, so the layer never moves itself.
 */
public final class PresetLayer extends MotionBase
{
	// each preset: type, refresh flag, viewport offsets (4), fovy, near, far, eye (3), look-at (3)
	public static float[] presetData =
		{
			0.0F,0.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,60.0F,1800.0F,	0.0F,230.0F,250.0F,		0.0F,190.0F,107.0F,
			0.0F,0.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,60.0F,1800.0F,	0.0F,50.0F,200.0F,		0.0F,10.0F,85.0F,
			2.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,35.0F,1800.0F,	0.0F,15.0F,53.0F,		0.0F,16.0F,0.0F,
			1.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	20.0F,60.0F,1800.0F,	-18.0F,30.0F,-245.0F,	15.0F,5.0F,0.0F,
			5.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,30.0F,1800.0F,	70.0F,15.0F,-135.0F,	145.0F,10.0F,-152.0F,
			6.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,30.0F,1800.0F,	5.0F,20.0F,-225.0F,		0.0F,10.0F,-300.0F,
			7.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,30.0F,1800.0F,	-70.0F,15.0F,-135.0F,	-145.0F,10.0F,-152.0F,
			8.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,30.0F,1800.0F,	-5.0F,20.0F,-75.0F,		0.0F,10.0F,0.0F,
			1.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	10.0F,30.0F,1800.0F,	-25.0F,20.0F,-150.0F,	10.0F,15.0F,0.0F,
			1.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	10.0F,30.0F,1800.0F,	25.0F,20.0F,-150.0F,	-10.0F,15.0F,0.0F,
			0.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	10.0F,30.0F,1800.0F,	-80.0F,20.0F,-52.0F,	10.0F,15.0F,-152.0F,
			0.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	10.0F,30.0F,1800.0F,	80.0F,20.0F,-52.0F,		-10.0F,15.0F,-152.0F,
			1.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	15.0F,30.0F,1800.0F,	-25.0F,20.0F,-150.0F,	10.0F,15.0F,0.0F,
			1.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	15.0F,30.0F,1800.0F,	25.0F,20.0F,-150.0F,	-10.0F,15.0F,0.0F,
			3.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	60.0F,30.0F,1800.0F,	75.0F,40.0F,50.0F,		-130.0F,20.0F,-30.0F,
			4.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,60.0F,1800.0F,	-200.0F,100.0F,200.0F,	0.0F,25.0F,-180.0F,
			3.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	60.0F,30.0F,1800.0F,	-75.0F,40.0F,50.0F,		130.0F,20.0F,-30.0F,
			4.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,60.0F,1800.0F,	200.0F,100.0F,200.0F,	0.0F,25.0F,-180.0F,
			0.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,60.0F,1800.0F,	0.0F,230.0F,250.0F,		0.0F,190.0F,107.0F,
			0.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,60.0F,1800.0F,	0.0F,75.0F,-300.0F,		0.0F,75.0F,-500.0F,
			0.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,30.0F,1800.0F,	275.0F,75.0F,-100.0F,	-150.0F,75.0F,85.0F,
			0.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	45.0F,30.0F,1800.0F,	-275.0F,75.0F,-100.0F,	150.0F,75.0F,85.0F,
			9.0F,1.0F,	0.0F,0.0F,0.0F,0.0F,	65.0F,30.0F,1800.0F,	0.0F,80.0F,-500.0F,		0.0F,0.0F,0.0F
		};

	private int presetOffset = 0 ;

	public PresetLayer( int preset	)
	{
		super() ;

		this.presetOffset = 0 ;
		if( (preset*15)<PresetLayer.presetData.length )
		{
			this.presetOffset =  preset*15 ;
		}

		this.loadPreset() ;

		// Preset 2 is the base layer; its frustum planes meet 10 units behind the eye instead of 30,
		// set after the preset loads.
		if(preset==2)
			this.originOffset = 10.0f;

		this.updateFrustum() ;
	}

	private void loadPreset( )
	{
		this.mode = (int) PresetLayer.presetData[this.presetOffset+0];
		this.refreshes = (int) PresetLayer.presetData[this.presetOffset+1]==1;

		this.viewport[0] = PresetLayer.presetData[this.presetOffset+2]	;
		this.viewport[1] = PresetLayer.presetData[this.presetOffset+3];
		this.viewport[2] = PresetLayer.presetData[this.presetOffset+4];
		this.viewport[3] = PresetLayer.presetData[this.presetOffset+5]	;

		this.fieldOfView	= PresetLayer.presetData[this.presetOffset+6]	;
		this.nearPlane	= PresetLayer.presetData[this.presetOffset+7]	;
		this.farPlane	= PresetLayer.presetData[this.presetOffset+8]	;

		this.position[0]		= PresetLayer.presetData[this.presetOffset+9];
		this.position[1]		= PresetLayer.presetData[this.presetOffset+10]	;
		this.position[2]		= PresetLayer.presetData[this.presetOffset+11]	;

		this.target[0]	= PresetLayer.presetData[this.presetOffset+12];
		this.target[1]	= PresetLayer.presetData[this.presetOffset+13];
		this.target[2]	= PresetLayer.presetData[this.presetOffset+14]	;

		// Applies the loaded eye and look-at so the layer has a valid pose before its frustum is
		// updated.
		this.setLookAt( this.position[0], this.position[1], this.position[2],
					  this.target[0], this.target[1], this.target[2]	);
	}

	public final void refresh()
	{
	}
}
