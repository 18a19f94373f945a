package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.internal.engine.Structure;

/**
 * Data structure that describes the geometry of a cell
 */
public final class voEquationCellData extends Structure
{

	/**
	 * Spans include both ends. A cell covering rows 1 and 2 has rowStart 1 and rowStop 2, and a
	 * single row has rowStart equal to rowStop.
	 */
	public voEquationCellData()
	{

	}

	/** Row of the first table cell spanned by this cell */
	public final Int32 rowStart = new Int32();

	/** Row of the last table cell spanned by this cell */
	public final Int32 rowStop = new Int32();

	/** Column of the first table cell spanned by this cell */
	public final Int32 columnStart = new Int32();

	/** Column of the last table cell spanned by this cell */
	public final Int32 columnStop = new Int32();
}
