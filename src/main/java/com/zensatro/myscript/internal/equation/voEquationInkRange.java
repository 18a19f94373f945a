package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.internal.engine.Structure;

/**
 * Range of ink items of a video input stream
 */
public final class voEquationInkRange extends Structure
{

	/**
	 * component 0 covers all video components, 1 only X and 2 only Y. The item bounds are Float32,
	 * so they are not limited to whole item indices.
	 */
	public voEquationInkRange()
	{

	}

	/**
	 * Video component of the ink range.
	 * <ul>
	 * <li>0 <code>VO_ComponentAll</code></li>
	 * <li>1 <code>VO_ComponentX</code></li>
	 * <li>2 <code>VO_ComponentY</code></li>
	 * </ul>
	 * 
	 */
	public final Int32 component = new Int32();

	/** The first ink item of the range */
	public final Float32 firstItem = new Float32();

	/** The last ink item of the range */
	public final Float32 lastItem = new Float32();
}
