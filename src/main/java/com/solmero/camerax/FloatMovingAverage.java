/*
 * Keeps the last 16 float samples in a ring buffer and returns their mean after each add.
 */
package com.solmero.camerax;

public final class FloatMovingAverage {
	private int capacity = 16;
	private int index = 0;
	private float[] samples = null;

	public FloatMovingAverage()
	{
		this.capacity = 16;
		this.samples = new float[this.capacity];
		this.index = 0;
	}

	public final float addSample(float f)
	{
		int i = this.index;
		this.index = (i + 1);
		this.samples[i] = f;
		if (this.index >= this.capacity)
			this.index = 0;
		float f2 = 0.0F;
		i = 0;
		while (i < this.capacity)
		{
			f2 += this.samples[i];
			i++;
		}
		// The sum is always divided by 16, so unfilled slots count as zero: a first sample of 8
		// returns 0.5.
		return f2 / this.capacity;
	}
}
