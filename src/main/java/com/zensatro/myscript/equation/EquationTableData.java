package com.zensatro.myscript.equation;

/**
 * Describes a table node.
 */
public final class EquationTableData {
	
	/**
	 * Describes the number of rows of the equation table node.
	 */
	private int	rowCount;

	/**
	 * Describes the number of columns of the equation table node.
	 */
	private int	columnCount;

	/**
	 * Creates table data with the given dimensions.
	 * 
	 * @param rowCount
	 *            the number of rows.
	 * @param columnCount
	 *            the number of columns.
	 */
	EquationTableData(int rowCount, int columnCount) {
		// The dimensions are stored as given; no range check is made.
		this.rowCount = rowCount;
		this.columnCount = columnCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean equals(final Object object) {
		boolean isEqual = true;
		// Equal only when both dimensions match and the classes are exactly the same.
		if (object != this)
			if ((object == null) || (object.getClass() != getClass()))
				isEqual = false;
			else {
				EquationTableData equationTableData = (EquationTableData) object;
				isEqual = ((rowCount == equationTableData.rowCount) && (columnCount == equationTableData.columnCount));
			}
		return isEqual;
	}

	/**
	 * @return the number of columns.
	 */
	public final int getColumnCount() {
		return this.columnCount;
	}

	/**
	 * @return the number of rows.
	 */
	public final int getRowCount() {
		return rowCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode() {
		// Uses the same two fields as equals, keeping hash codes consistent. For example, 2 rows
		// and 3 columns give (629 + 2) * 37 + 3 = 23350.
		return (629 + rowCount) * 37 + columnCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {
		// For example, this prints "rowCount: 2, columnCount: 3".
		return "rowCount: " + rowCount + ", columnCount: " + columnCount;
	}
}
