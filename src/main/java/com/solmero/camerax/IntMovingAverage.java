/*
 * Keeps the last four int samples in a ring buffer and returns their truncated mean.
 */
package com.solmero.camerax;

public final class IntMovingAverage {
	private int capacity = 16;
	private int index = 0;
	private int[] samples = null;

	public IntMovingAverage()
	{
		this.capacity = 4;
		this.samples = new int[this.capacity];
		this.index = 0;
	}

	public final int addSample(int n)
	{
		int i = this.index;
		this.index = (i + 1);
		this.samples[i] = n;
		if (this.index >= this.capacity)
			this.index = 0;
		int j = 0;
		i = 0;
		while (i < this.capacity)
		{
			j += this.samples[i];
			i++;
		}
		// Integer division over all four slots, so a first sample of 10 returns 2.
		return j / this.capacity;
	}
}
