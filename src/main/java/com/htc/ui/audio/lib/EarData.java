/*
 * Holds one result set for both ears: a left and a right array of 16-bit values plus an integer
 * gain, written through setters and read through getters; both arrays start as 1024 zeros.
 */
package com.htc.ui.audio.lib;

class EarData {

	private int bufferSize = 1024;
	private short[] FFT_Hl = null;
	private short[] FFT_Hr = null;
	private int gain = 0;

	protected EarData() {

		this.FFT_Hl = new short[this.bufferSize];
		this.FFT_Hr = new short[this.bufferSize];
	}

	protected void setFFTl(short[] inFFT) {

		// Stores the caller's array itself, so later writes to that array show here.
		this.FFT_Hl = inFFT;
	}

	protected void setFFTr(short[] inFFT) {

		this.FFT_Hr = inFFT;
	}

	protected void setGain(int inGain) {

		this.gain = inGain;
	}

	protected int getGain() {

		return this.gain;
	}

	protected short[] getFFT_Hl() {

		return (this.FFT_Hl != null) ? this.FFT_Hl : new short[this.bufferSize];
	}

	protected short[] getFFT_Hr() {

		return (this.FFT_Hr != null) ? this.FFT_Hr : new short[this.bufferSize];
	}


}
