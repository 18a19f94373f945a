/*
 * Builds the argument block for adding one stroke: copies the caller's coordinates into two native
 * Float32 arrays, then fills seven parameters whose field order is the native argument order
 * (engine, target, x, x stride, y, y stride, count).
 */
package com.zensatro.myscript.internal.engine;

/**
 * The parameters of the native functions that add a stroke: the engine and the target, then the
 * points as two native float arrays with their byte strides, and the point count.
 * 
 * @exclude
 */
public final class StrokeParameters extends ParameterList
{
	/**
	 * Copies <code>pointCount</code> points, from <code>xOffset</code> in <code>x</code> and from
	 * <code>yOffset</code> in <code>y</code>, into native float arrays read with a 4-byte stride.
	 */
	public StrokeParameters(long engine, long target, float[] x, int xOffset, float[] y, int yOffset, int pointCount)
	{
		// The standalone Float32, not the member type of the same name.
		final com.zensatro.myscript.internal.engine.Float32[] nativeX =
				com.zensatro.myscript.internal.engine.Float32.newArray(pointCount);
		final com.zensatro.myscript.internal.engine.Float32[] nativeY =
				com.zensatro.myscript.internal.engine.Float32.newArray(pointCount);
		// Copies pointCount points starting at each offset; for example xOffset 2 and pointCount 3
		// reads x[2], x[3] and x[4].
		for (int i = 0; i < pointCount; ++i)
		{
			nativeX[i].set(x[xOffset + i]);
			nativeY[i].set(y[yOffset + i]);
		}
		this.engine.set(engine);
		this.target.set(target);
		// Only the first element's address is passed; with a 4-byte stride the native side steps
		// through consecutive Float32 values.
		this.x.set(nativeX[0]);
		this.xByteStride.set(4);
		this.y.set(nativeY[0]);
		this.yByteStride.set(4);
		this.pointCount.set(pointCount);
	}

	private final OpaquePointer engine = new OpaquePointer();
	private final OpaquePointer target = new OpaquePointer();
	private final Pointer x = new Pointer();
	private final UInt32 xByteStride = new UInt32();
	private final Pointer y = new Pointer();
	private final UInt32 yByteStride = new UInt32();
	private final UInt32 pointCount = new UInt32();
}
