package com.zensatro.myscript.internal.equation;

import com.zensatro.myscript.internal.engine.Structure;

/**
 * Data structure that describes the geometry of a table
 */
public final class voEquationTableData extends Structure
{

	/**
	 * The table holds rowCount times columnCount cells, so a table of 2 rows and 3 columns has 6
	 * cells.
	 */
	public voEquationTableData()
	{

	}

	/** Number of rows */
	public final Int32 rowCount = new Int32();

	/** Number of columns */
	public final Int32 columnCount = new Int32();
}
