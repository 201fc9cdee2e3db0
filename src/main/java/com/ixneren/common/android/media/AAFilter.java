/*
 * Builds a low-pass FIR filter from a Hamming-windowed sinc and hands the 14-bit fixed-point taps
 * to an FIRFilter, which does the filtering. Changing the cutoff or the length rebuilds the taps
 * at once.
 */
package com.ixneren.common.android.media;

public class AAFilter {
    private FIRFilter FIR = new FIRFilter();
    private double cutoffFreq = 0.5;
    private int length;

    public AAFilter(int length) {
        setLength(length);
    }

    public void setCutoffFreq(double freq) {
        cutoffFreq = freq;
        calculateCoeffs();
    }

    public void setLength(int len) {
        length = len;
        calculateCoeffs();
    }

    /**
     * cutoffFreq is a fraction of the sample rate and defaults to 0.5. Taps are centred on index
     * length / 2 using integer division, so for length 8, tap 4 gets the peak 2 * cutoffFreq times
     * a window weight of 1.0.
     */
    private void calculateCoeffs() {
        short[] coeff = new short[length];
        double[] tmpCoeff = new double[length];

        double fir_cutoff_angle = 2 * cutoffFreq * Math.PI;
        double fir_width_angle = 2 * Math.PI / length;
        double sum = 0;
        for (int i = 0; i < length; i++) {
            // sinc
            double angle = (i - length / 2) * fir_cutoff_angle;
            double sc;
            if (angle != 0)
                sc = 2.0 * cutoffFreq * Math.sin(angle) / angle;
            else
                sc = 2.0 * cutoffFreq;

            // hamming window
            double hw = 0.54 + 0.46 * Math.cos((i - length / 2) * fir_width_angle);

            double coef = sc * hw;
            tmpCoeff[i] = coef;
            sum += coef;
        }

        // Scales the taps so they sum to about 1 << 14, the same scale of 14 given to
        // setCoefficients below.
        double norm = (1 << 14) / sum;
        for (int i = 0; i < length; i++) {
            double val = tmpCoeff[i] * norm;
            // Rounds half away from zero, so 2.5 becomes 3 and -2.5 becomes -3.
            coeff[i] = (short) (int) (val >= 0 ? (val + 0.5) : (val - 0.5));
        }

        FIR.setCoefficients(coeff, length, 14);
    }

    public int evaluate(int numberOfSamples, short[] input, int inputStart, short[] output, int outputStart,
            int inputSampleOffset) {
        return FIR.evaluate(numberOfSamples, input, inputStart, output, outputStart, inputSampleOffset);
    }

    public int getLength() {
        return FIR.getLength();
    }
}
