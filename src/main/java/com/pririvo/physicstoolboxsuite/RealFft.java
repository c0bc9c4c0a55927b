/*
 * Binds RealFftBase to one transform length n. The constructor builds the wavetable in a work
 * buffer of 2n + 15 doubles plus an n-double output buffer, and transform rejects input of any
 * other length before running forwardTransform.
 */
package com.pririvo.physicstoolboxsuite;

public class RealFft extends RealFftBase {
	private int tableSize;
	public double size;
	private double[] workBuffer;
	private double[] outputBuffer;

	public RealFft(int tableSize) {
		this.tableSize = tableSize;
		this.size = tableSize;
		if (workBuffer == null || workBuffer.length != 2 * tableSize + 15)
			workBuffer = new double[2 * tableSize + 15];
		this.initWavetable(tableSize, workBuffer);
		this.outputBuffer = new double[tableSize];
	}

	/**
	 * Implements the real transform using double type values.
	 * 
	 * @param data
	 *            array of double type data
	 */
	public void transform(double[] data) {
		if (data.length != this.tableSize) {
			throw new IllegalArgumentException(
					"The length of data can not match that of the wavetable");
		}
		this.forwardTransform(tableSize, data, workBuffer, outputBuffer);
	}
}
