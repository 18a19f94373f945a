package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.internal.engine.Structure;

/**
 * Data structure that describes the geometry of a border
 */
public final class voEquationBorderData extends Structure
{

	/**
	 * type 0 is a square border and 1 a horizontal vector bar. start and stop matter only when the
	 * border spans several cells: over columns 2 to 4, start is 2 and stop is 4. The fields are
	 * final holders, so values are set through each Int32 rather than by reassignment.
	 */
	public voEquationBorderData()
	{

	}

	/**
	 * Type of the border.
	 * <ul>
	 * <li>0 <code>VO_EquationBorderSquare</code></li>
	 * <li>1 <code>VO_EquationBorderHorizontalVectorBar</code></li>
	 * </ul>
	 */
	public final Int32 type = new Int32();

	/** Position of the border */
	public final Int32 position = new Int32();

	/**
	 * If the border is composed of several cells, indicates the row or column of the first cell of the border.
	 */
	public final Int32 start = new Int32();

	/**
	 * If the border is composed of several cells, indicates the row or column of the last cell of the border.
	 */
	public final Int32 stop = new Int32();
}
