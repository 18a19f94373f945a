package com.zensatro.myscript.engine;

/**
 * Receives the progress notifications of a long running operation and may cancel it.
 */
public interface IProgress
{
	/**
	 * Called as the operation goes on.
	 * 
	 * @param amountDone
	 *            the amount of work done so far.
	 * @param amountToDo
	 *            the total amount of work.
	 * @return <code>true</code> to go on, <code>false</code> to cancel the operation, which then
	 *         fails with a {@link CanceledException}.
	 */
	public boolean update(int amountDone, int amountToDo);
}
