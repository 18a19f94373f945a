package com.zensatro.myscript.engine;

/**
 * A stroke of ink given as a sequence of points with float coordinates.
 */
public interface IFloatStroke
{
	/**
	 * Returns the number of points of this stroke.
	 * 
	 * @return the number of points.
	 */
	public int getPointCount();

	/**
	 * Returns the x coordinate of a point.
	 * 
	 * @param index
	 *            the point index, from 0 to {@link #getPointCount()} - 1.
	 * @return the x coordinate.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is out of range.
	 */
	public float getX(int index) throws IndexOutOfBoundsException;

	/**
	 * Returns the y coordinate of a point.
	 * 
	 * @param index
	 *            the point index, from 0 to {@link #getPointCount()} - 1.
	 * @return the y coordinate.
	 * @throws IndexOutOfBoundsException
	 *             if <code>index</code> is out of range.
	 */
	public float getY(int index) throws IndexOutOfBoundsException;
}
