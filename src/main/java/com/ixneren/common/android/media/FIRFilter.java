/*
 * Applies a finite impulse response filter to 16-bit samples using integer arithmetic.
 * setCoefficients must run first to fix the taps and the right shift applied to each sum. evaluate
 * then yields one output for each input position that has a full window of taps after it.
 */
package com.ixneren.common.android.media;

public class FIRFilter {
    private int resultDivFactor;

    short resultDivider;

    private int length;

    private int lengthDiv8;

    short filterCoeffs[];

    public FIRFilter()     {
      resultDivFactor = 0;
      resultDivider = 0;
      lengthDiv8 = 0;
      length = 0;
    }



    private int evaluateFilterMono(int dest_offset, short[] dest,int source_offset, short[] source, int numSamples) {
      // Each output reads length inputs starting at its own position, so 100 samples with 24 taps
      // give 76 outputs.
      int count = numSamples - length;


      for (int i = 0; i < count; i ++) {
        int sum = 0;
        int end = length;

        for(int j = 0; j < end; j += 4) {
          // loop is unrolled by factor 4
          sum += source[source_offset + i + j + 0] * filterCoeffs[j + 0] ;
          sum += source[source_offset + i + j + 1] * filterCoeffs[j + 1] ;
          sum += source[source_offset + i + j + 2] * filterCoeffs[j + 2] ;
          sum += source[source_offset + i + j + 3] * filterCoeffs[j + 3] ;
        }
        // divide final sum before saturation
        sum >>= resultDivFactor;


        // Clamping to the short range keeps large sums from wrapping; the shift above rounds
        // toward negative infinity.
        if (sum < Short.MIN_VALUE) sum = Short.MIN_VALUE;
        else if (sum > Short.MAX_VALUE) sum = Short.MAX_VALUE;


        dest[dest_offset + i] = (short) sum;
      }
      return count;
    }


    public void setCoefficients(short[] coeffs,  int numCoeffs,int resultDivFactor) {
      lengthDiv8 = numCoeffs / 8;
      // For example, 30 coefficients give lengthDiv8 3 and 24 taps; a multiple of 8 also keeps the
      // four-way unrolled loop within bounds.
      length = lengthDiv8 * 8;
      this.resultDivFactor = resultDivFactor;
      resultDivider = (short) Math.pow(2,resultDivFactor);

      // the filter length is rounded down to a multiple of 8 coefficients
      int filterCoeffsLength = length ;

      filterCoeffs = new short[filterCoeffsLength];

      System.arraycopy(coeffs, 0, filterCoeffs, 0, length);
    }




    public int getLength()
    {
      return length;
    }

    public int evaluate(int dest_offset,short[] dest, int source_offset,short[] source, int numSamples, int channels)
    {
      // Input shorter than one window yields no output. channels is not read, so data is always
      // filtered as a single stream.
      if (numSamples < length) return 0;

      return evaluateFilterMono (dest_offset,dest, source_offset,source, numSamples);
    }



  }
