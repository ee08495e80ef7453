/*
 * Turns five level values per ear into two 1024-entry Q15 gain curves and a gain flag. init checks
 * the inputs, creates a fresh EarData and calls getParaEQ. getParaEQ scales the values and spreads
 * them over eleven anchor frequencies from 0 to 24000 Hz. It pulls them within 2 of a fitted line,
 * aligns both ears and shifts them so the peak is 0, then interpolates to 512 bins, smooths,
 * converts to linear gain and mirrors the upper 512 bins. Results land in the EarData and are read
 * through getGain, getFFT_Hl and getFFT_Hr.
 */
package com.htc.ui.audio.lib;

public class SmartEqTable {

	/**
	 * Number of values init requires per ear; any other length is rejected.
	 */
	private int EAR_DATA_NUM = 5;
	private EarData oEarData = null;
	private float fCheckSum = 0f;

	/**
	 * Returns the largest element by index scan, keeping the first on ties; an empty array throws
	 * because ary[0] is read.
	 */
	private float findMax(float[] ary) {   //求陣列最大值

		int maxIndex = 0;

		for ( int i = 1; i < ary.length; i++ ) {

			if (ary[i]> ary[maxIndex]) {

				maxIndex = i;
			}
		}

		return ary[maxIndex];
	}

	private double findMax(double[] ary) {   //求陣列最大值

		int maxIndex = 0;

		for ( int i = 1; i < ary.length; i++
				) {
			if (ary[i]> ary[maxIndex]) {

				maxIndex = i;
			}
		}

		return ary[maxIndex];
	}

	/**
	 * Null yields 0; an empty array yields NaN from 0/0.
	 */
	private double getMatrixMean(double[] input) { //求陣列平均值

		double mean = 0;

		if ( input != null ) {

			for ( int i = 0; i < (input.length); i++ )
				mean += input[i];

			mean = mean / (input.length);
		}

		return mean;
	}

	private double getMatrixSum(double[] input) { //求陣列總和

		double msum = 0;

		if ( input != null ) {
			for ( int i = 0; i < (input.length); i++ ) {

				msum += input[i];
			}
		}

		return msum;
	}

	private double[] getMatrixSqr2(double[] input) {  //求陣列平方

		double[] msqr2 = new double[input.length];

		if ( input != null )
			for ( int i = 0; i < input.length; i++ ) {

				msqr2[i] = Math.pow(input[i], 2);
			}

		return msqr2;
	}

	/**
	 * Returns a new array with data subtracted from each element, leaving input unchanged; null
	 * comes back as null.
	 */
	private double[] getMatrixSubValue(double[] input, double data) {   //求陣列相減

		if ( input != null ) {

			double[] msub = new double[input.length];

			for ( int i = 0; i < input.length; i++ ) {

				msub[i] = input[i];
			}


			for ( int i = 0; i < (input.length); i++ ) {

				msub[i] -= data;
			}

			input = msub;
		}

		return input;
	}

	/**
	 * Element-wise product; when lengths differ the result is input1.length zeros instead of an
	 * error.
	 */
	private double[] get2MatrixMul(double[] input1, double[] input2) { //求陣列相乘

		double[] mmul = new double[input1.length];


		if ( input1.length == input2.length ) {

			for ( int i = 0; i < input1.length; i++ ) {

				mmul[i] = input1[i] * input2[i];
			}
		}

		return mmul;
	}

	/**
	 * Builds both gain curves from the six-value arrays made by init and stores them, with the
	 * gain flag, in oEarData, which must already exist. It writes into fAryL and fAryR, so it
	 * depends on init passing fresh arrays.
	 */
	private void getParaEQ(float[] fAryL, float[] fAryR) {


		int x = 0;

		double[] freq = { 0, 63, 125, 250, 500, 1000, 2000, 4000, 8000, 16000, 24000 };
		double[] left = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		double[] right = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		double[] fAry1_1024 = new double[1024];
		double[] fAry2_1024 = new double[1024];
		short[] FFT_Hl = new short[1024];
		short[] FFT_Hr = new short[1024];
		float[] fAry3 = new float[1024];

		// N bins span 0 to fs; only the lower half is computed and the upper half mirrors it.
		int numCoefs = 1024;
		int N = numCoefs;
		int fs = 48000;
		// l is the largest distance a point may keep from the fitted line; a_ep is the largest
		// slope magnitude kept from the fit.
		int l = 2;
		int m = freq.length;
		double a_ep = 0.00001;
		double[] y2 = new double[N];

		double[] x1_1024 = new double[N];
		double[] x2_1024 = new double[N];
		double[] P2 = new double[N];
		double[] x1_mean = new double[N];
		double[] x2_mean = new double[N];
		double[] _x1 = new double[N];
		double[] _x2 = new double[N];


		// Gain stays 0 only when every left and right value equals fAryR[0]; the first mismatch
		// sets 6 and ends the scan.
		if ( fAryL != null && fAryR != null ) {

			float checkL = fAryR[0];

			for ( int i = 0; i < fAryR.length; i++ ) {

				if ( checkL == fAryR[i] && checkL == fAryL[i] ) {

					oEarData.setGain(0);
				}
				else {

					oEarData.setGain(6);
					break;
				}
			}
		}

		for ( int i = 0; i < fAryL.length; i++ ) {

			fAryL[i] = 4 * fAryL[i];
			fAryR[i] = 4 * fAryR[i];
		}

		float maxL = findMax(fAryL);
		float maxR = findMax(fAryR);

		float v[] = new float[fAryL.length];
		float w[] = new float[fAryR.length];

		for ( int i = 0; i < fAryL.length; i++ ) {

			// Both ears subtract the larger of their two maxima, so the loudest value of either
			// ear becomes 0. Example: paraL {1,2,3,4,5} becomes {4,8,12,12,16,20} after scaling,
			// and with a right maximum of 20 gives v {-16,-12,-8,-8,-4,0}.
			v[i] = fAryL[i] - findMax(new float[] { maxL, maxR });

			w[i] = fAryR[i] - findMax(new float[] { maxL, maxR });

		}

		// 0, 63 and 125 Hz copy v[0], 250 to 8000 Hz take v[0..5] in order, 16000 Hz repeats 8000
		// Hz and 24000 Hz sits 7 below it. Both read left[8], which the loop has already set. In
		// the example, left becomes {-16,-16,-16,-16,-12,-8,-8,-4,0,0,-7}.
		for ( int i = 0; i < freq.length; i++ ) {

			if ( freq[i] == 0 ) {

				left[i] = v[0] + left[i];

				right[i] = w[0] + right[i];

			}else if ( freq[i] == 63 ) {

				left[i] = v[0] + left[i];

				right[i] = w[0] + right[i];

			}else if ( freq[i] == 125 ) {

				left[i] = v[0] + left[i];

				right[i] = w[0] + right[i];

			}else if ( freq[i] >= 250 && freq[i] <= 8000 ) {

				left[i] = v[x] + left[i];

				right[i] = w[x] + right[i];

				x++;

			}else if ( freq[i] == 16000 ) {

				left[9] = left[8] + left[i];

				right[9] = right[8] + right[i];

			}else {

				left[10] = left[8] - 7 + left[i];

				right[10] = right[8] - 7 + right[i];
			}
		}

		double[] a = getMatrixSubValue(freq, getMatrixMean(freq));
		// Least-squares slope of level against frequency for each ear: the sum of centred products
		// over the sum of squared centred frequencies; zb1 and zb2 are the matching intercepts.
		double z1 = getMatrixSum(get2MatrixMul(a, getMatrixSubValue(left, getMatrixMean(left)))) / getMatrixSum(getMatrixSqr2(getMatrixSubValue(freq, getMatrixMean(freq))));

		double z2 = getMatrixSum(get2MatrixMul(a, getMatrixSubValue(right, getMatrixMean(right)))) / getMatrixSum(getMatrixSqr2(getMatrixSubValue(freq, getMatrixMean(freq))));

		double zb1 = getMatrixMean(left) - getMatrixMean(freq) * z1;
		double zb2 = getMatrixMean(right) - getMatrixMean(freq) * z2;

		double z1_ep;
		double z2_ep;

		// A slope whose magnitude reaches a_ep is replaced by ±a_ep with its sign; a smaller one
		// is kept.
		if ( Math.abs(z1) < a_ep ) {

			z1_ep = z1;

		}else {

			if ( z1 >= 0 ) {

				z1_ep = a_ep;

			}else {

				z1_ep = -a_ep;
			}

		}

		if ( Math.abs(z2) < a_ep ) {

			z2_ep = z2;

		}else {

			if ( z2 >= 0 ) {

				z2_ep = a_ep;

			}else {

				z2_ep = -a_ep;
			}

		}

		// Moves the intercept so the line with the limited slope still gives the fitted value at
		// 250 Hz: z1_ep·250 + zb1 + (z1−z1_ep)·250 equals z1·250 + zb1.
		zb1 = zb1 + ((z1 - z1_ep) * freq[3]);
		zb2 = zb2 + ((z2 - z2_ep) * freq[3]);

		double[] u1 = new double[freq.length];
		double[] u2 = new double[freq.length];

		for ( int i = 0; i < m; i++ ) {

			u1[i] = z1_ep * freq[i] + zb1;
			u2[i] = z2_ep * freq[i] + zb2;

			// Points 2 or more from the line are set to exactly 2 above or below it; closer points
			// are untouched.
			if ( Math.abs(left[i] - u1[i]) >= l ) {

				if ( left[i] >= u1[i] ) {

					left[i] = u1[i] + l;

				}else {

					left[i] = u1[i] - l;
				}

			}

			if ( Math.abs(right[i] - u2[i]) >= l ) {

				if ( right[i] >= u2[i] ) {

					right[i] = u2[i] + l;

				}else {

					right[i] = u2[i] - l;
				}

			}

		}

		// pi becomes the single peak over both ears, so both ears shift by the same amount.
		double pi = findMax(left);
		double pri = findMax(right);

		if ( !(pi >= pri) ) {

			pi = pri;
		}

		double[] zi = new double[freq.length];
		double[] zri = new double[freq.length];

		for ( int i = 0; i < freq.length; i++ ) {

			zi[i] = left[i] - pi;
			zri[i] = right[i] - pi;

		}

		// Raises whichever ear is lower at 250 Hz (index 3) to meet the other there; the higher
		// ear gets an offset of 0.
		double aqu = findMax(zi[3], zri[3]) - zi[3];
		double aqru = findMax(zi[3], zri[3]) - zri[3];

		double[] i = getMatrixAddValue(zi, aqu);

		double[] ri = getMatrixAddValue(zri, aqru);

		double pif = findMax(i);
		double prif = findMax(ri);

		// After the alignment the common peak is subtracted again, so every value in zif and zrif
		// is at most 0 and the top one is 0.
		pif = findMax(pif, prif);

		double[] zif = getMatrixSubValue(i, pif);

		double[] zrif = getMatrixSubValue(ri, pif);



		for ( int i1 = 0; i1 < freq.length; i1++ ) {

			zi[i1] = Math.pow(10, (zif[i1] / 20));

			zri[i1] = Math.pow(10, (zrif[i1] / 20));

		}






		for ( int i2 = 0; i2 < N; i2++ ) {

			// Bin i2 stands for (i2+1)·fs/N, a step of 46.875 Hz: bin 0 is 46.875 Hz and bin 511
			// is 24000 Hz, the last anchor.
			fAry3[i2] = i2 + 1;

			fAry3[i2] = fAry3[i2] / N * fs;

		}

		// Only bins 0..511 are interpolated. The rest mirror them: bin i3 takes bin 1023-i3.
		for ( int i3 = 0, i4 = 0; i3 < N; i3++ ) {

			// interpolate between points using slope-intercept equation


			if ( i3 <= N / 2 - 1 ) {

				// i4 tracks the anchor segment. Every segment is wider than 46.875 Hz, so one
				// increment always reaches the segment holding the next bin: bin 1 at 93.75 Hz
				// leaves [0,63] for [63,125], and bin 511 ends in [16000,24000].
				if ( fAry3[i3] >= freq[i4] && fAry3[i3] <= freq[i4 + 1] ) {

					fAry1_1024[i3] = (zif[i4 + 1] - zif[i4]) / (freq[i4 + 1] - freq[i4]) * (fAry3[i3] - freq[i4]) + zif[i4];

					fAry2_1024[i3] = (zrif[i4 + 1] - zrif[i4]) / (freq[i4 + 1] - freq[i4]) * (fAry3[i3] - freq[i4]) + zrif[i4];

				}else {
					i4++;


					fAry1_1024[i3] = (zif[i4 + 1] - zif[i4]) / (freq[i4 + 1] - freq[i4]) * (fAry3[i3] - freq[i4]) + zif[i4];

					fAry2_1024[i3] = (zrif[i4 + 1] - zrif[i4]) / (freq[i4 + 1] - freq[i4]) * (fAry3[i3] - freq[i4]) + zrif[i4];

				}

			}else {

				fAry1_1024[i3] = fAry1_1024[1024 - i3 - 1];
				fAry2_1024[i3] = fAry2_1024[1024 - i3 - 1];
			}
		}

		// Smoothing reads bins i3+1 and i3+2, so it starts once every bin is interpolated. The
		// rest of the upper half mirrors the lower half in the else branch below.
		for ( int i3 = 0; i3 < N; i3++ ) {

			if ( i3 <= N / 2 - 1 ) {

				// Bins 2 to 510 have two neighbours on each side for the reads below; the end bins
				// are filled afterwards.
				if ( i3 >= 2 && i3 <= N / 2 - 2 ) {

					// Only bins where the slope changes are replaced. Algebraically the f1 and f2
					// terms cancel, so smoothed is the mean of bins i3-1 and i3+1.
					if ( fAry1_1024[i3] - fAry1_1024[i3 - 1] != fAry1_1024[i3 + 1] - fAry1_1024[i3] ) {

						double f1;
						double f2;

						f1 = (fAry1_1024[i3 + 2] - fAry1_1024[i3 + 1]) - (fAry1_1024[i3 - 1] - fAry1_1024[i3 - 2]);
						f1 = f1 / (fAry3[i3 + 1] - fAry3[i3 - 1]) / 2;

						f2 = (fAry1_1024[i3 - 1] - fAry1_1024[i3 - 2]) * fAry3[i3 + 1] - (fAry1_1024[i3 + 2] - fAry1_1024[i3 + 1]) * fAry3[i3 - 1];
						f2 = f2 / (fAry3[i3 + 1] - fAry3[i3 - 1]);


						double smoothed = fAry1_1024[i3 + 1] - (f2 + f1 * 2 * fAry3[i3]) + (fAry1_1024[i3 - 1] + f1 * 2 * fAry3[i3] + f2);
						smoothed = smoothed / 2;

						x1_mean[i3] = smoothed;

					}else {

						x1_mean[i3] = fAry1_1024[i3];
					}




					if ( fAry2_1024[i3] - fAry2_1024[i3 - 1] != fAry2_1024[i3 + 1] - fAry2_1024[i3] ) {

						double f1;
						double f2;

						f1 = (fAry1_1024[i3 + 2] - fAry2_1024[i3 + 1]) - (fAry1_1024[i3 - 1] - fAry2_1024[i3 - 2]);
						f1 = f1 / (fAry3[i3 + 1] - fAry3[i3 - 1]) / 2;

						f2 = (fAry1_1024[i3 - 1] - fAry2_1024[i3 - 2]) * fAry3[i3 + 1] - (fAry1_1024[i3 + 2] - fAry2_1024[i3 + 1]) * fAry3[i3 - 1];
						f2 = f2 / (fAry3[i3 + 1] - fAry3[i3 - 1]);

						// As on the left, the f1 and f2 terms cancel, leaving the mean of the
						// neighbouring right-ear bins.
						double smoothed = fAry2_1024[i3 + 1] - (f2 + f1 * 2 * fAry3[i3]) + (fAry2_1024[i3 - 1] + f1 * 2 * fAry3[i3] + f2);
						smoothed = smoothed / 2;

						x2_mean[i3] = smoothed;

					}else {

						x2_mean[i3] = fAry2_1024[i3];
					}




					// Bins 0 and 1 copy bin 2 and bin 511 copies bin 510, so all of 0..511 hold
					// values before the moving average reads them.
					if ( i3 == 2 ) {

						x1_mean = setArrayValueSequential(x1_mean, i3, x1_mean[i3]);

						x2_mean = setArrayValueSequential(x2_mean, i3, x2_mean[i3]);

					}else if ( i3 == N / 2 - 2 ) {

						x1_mean[N / 2 - 1] = x1_mean[i3];
						x2_mean[N / 2 - 1] = x2_mean[i3];

					}

				}



				if ( i3 >= 4 ) {

					// Five-point moving average over bins i3-4..i3, then conversion from dB to
					// linear gain as 10^(x/20); for example -6 gives about 0.501.
					x1_1024[i3] = getMatrixMean(getSubArrayFromEnd(x1_mean, 5, i3));

					_x1[i3] = getMatrixMean(getSubArrayFromEnd(x2_mean, 5, i3));

					_x2[i3] = Math.pow(10, (x1_1024[i3] / 20));

					y2[i3] = Math.pow(10, (_x1[i3] / 20));

				}

				// Bins 0 to 3 have no four earlier bins, so they copy bin 4's average and gain;
				// this runs once x1_mean[0..4] are all set.
				if ( i3 == 4 ) {

					x1_1024 = setArrayValueSequential(x1_1024, 4, x1_1024[4]);

					_x1 = setArrayValueSequential(_x1, 4, _x1[4]);

					_x2 = setArrayValueSequential(_x2, i3, Math.pow(10, (x1_1024[4] / 20)));

					y2 = setArrayValueSequential(y2, i3, Math.pow(10, (_x1[4] / 20)));
				}




			}else {

				x1_mean[i3] = x1_1024[1024 - i3 - 1];
				x2_mean[i3] = _x1[1024 - i3 - 1];
				P2[i3] = P2[1024 - i3 - 1];
				x2_1024[i3] = x2_1024[1024 - i3 - 1];
				x1_1024[i3] = x1_1024[1024 - i3 - 1];
				_x2[i3] = _x2[1024 - i3 - 1];
				_x1[i3] = _x1[1024 - i3 - 1];
				y2[i3] = y2[1024 - i3 - 1];
			}

		}


		fCheckSum = 0.0f;

		for ( int i5 = 0; i5 < 1024; i5++ ) {

			// Converts each linear gain to a Q15 value, rounding half up: a gain of 0.5 gives
			// 16384.
			double roundedL = Math.floor(Math.pow(2, 15) * _x2[i5] + 0.5);

			FFT_Hl[i5] = (short) roundedL;

			double roundedR = Math.floor(Math.pow(2, 15) * y2[i5] + 0.5);

			FFT_Hr[i5] = (short) roundedR;

			// A gain of 1, or one that rounds up to it, would give 32768, which does not fit in a
			// short, so it is held at 32767.
			if ( roundedL > Short.MAX_VALUE ) {

				FFT_Hl[i5] = Short.MAX_VALUE;
			}

			if ( roundedR > Short.MAX_VALUE ) {

				FFT_Hr[i5] = Short.MAX_VALUE;
			}


		}

		// The new arrays replace whatever the EarData held.
		oEarData.setFFTl(FFT_Hl);
		oEarData.setFFTr(FFT_Hr);

	}

	/**
	 * Writes value into array[0..count-1] in place and returns the same array.
	 */
	private double[] setArrayValueSequential(double[] array, int count, double value) {

		if ( array != null ) {

			for ( int i = 0; i < count; i++ ) {

				array[i] = value;
			}
		}

		return array;
	}

	/**
	 * Copies length values ending at index end, newest first: sub[0] is fAry[end] and
	 * sub[length-1] is fAry[end-length+1], so end must be at least length-1.
	 */
	private double[] getSubArrayFromEnd(double[] fAry, int length, int end) {

		double[] sub = new double[length];

		for ( int i = 0; i < length; i++ ) {

			if ( fAry != null ) {

				sub[i] = fAry[end - i];
			}

		}

		return sub;
	}

	/**
	 * Returns A when A is greater than B or either is NaN; otherwise, ties included, returns B.
	 */
	private double findMax(double A, double B) {

		double max = 0;

		if ( !(A <= B) ) {

			max = A;

		}else {

			max = B;
		}

		return max;
	}


	/**
	 * Like getMatrixSubValue but adds data; input is not changed and null comes back as null.
	 */
	private double[] getMatrixAddValue(double[] input, double data) {   //求陣列相加

		if ( input != null ) {

			double[] add = new double[input.length];

			for ( int i = 0; i < input.length; i++ ) {

				add[i] = input[i];
			}


			for ( int i = 0; i < (input.length); i++ ) {

				add[i] += data;
			}

			input = add;
		}

		return input;
	}

	/**
	 * Before a successful init there is no EarData, so gain reads 0 and the getters below return
	 * new zero arrays of 1024.
	 */
	public int getGain() {
		return (this.oEarData != null) ? this.oEarData.getGain() : 0;
	}
	
	public short[] getFFT_Hl() {
		return ((this.oEarData != null) ? this.oEarData.getFFT_Hl() : new short[1024]);
	}
	
	public short[] getFFT_Hr() {
		return (this.oEarData != null) ? this.oEarData.getFFT_Hr() : new short[1024];
	}
	
	/**
	 * Returns 0 after computing new curves, 1 when both arrays exist but either length differs
	 * from EAR_DATA_NUM, and -1 when either is null; on failure earlier results stay.
	 */
	public  int init(int[] paraL, int[] paraR){
		
		int check = 0;
		
		if (paraL != null && paraR != null && (paraL.length == EAR_DATA_NUM) && (paraR.length == EAR_DATA_NUM)){
			
			// The third value is used twice, so anchors 1000 and 2000 Hz both take paraL[2] and
			// paraR[2].
			float[] fAryl = new float[6];
			float[] fAryr = new float[6];
			
			this.oEarData = new EarData();
			
			fAryl[0] = paraL[0];
			fAryl[1] = paraL[1];
			fAryl[2] = paraL[2];
			fAryl[3] = paraL[2];
			fAryl[4] = paraL[3];
			fAryl[5] = paraL[4];
			
			fAryr[0] = paraR[0];
			fAryr[1] = paraR[1];
			fAryr[2] = paraR[2];
			fAryr[3] = paraR[2];
			fAryr[4] = paraR[3];
			fAryr[5] = paraR[4];

			getParaEQ(fAryl, fAryr);
			
		}
		else{
			
			check = (paraL != null && paraR != null) ? 1 : -1;
		}
		
		return check;
	}
	
}
