/*
 * Basic statistics over double arrays: sum, arithmetic mean, variance and standard deviation, each
 * built on the one before it.
 */
package com.ixneren.common.math;

public class MathD {

    public static double sum(double[] nums) {
        double sum = 0;
        for(int i = 0;i<nums.length;++i) {
            sum += nums[i];
        }
        return sum;
    }

    public static double mean(double[] nums) {
        // An empty array yields NaN rather than a division by zero.
        if (nums.length == 0) {
            return Double.NaN;
        }
        return sum(nums) / nums.length;
    }

    public static double variance(double[] nums) {
        if (nums.length == 0) {
            return Double.NaN;
        }
        double mean = mean(nums);
        double result = 0;
        for (int i = 0; i<nums.length;++i) {
            result += ((nums[i]-mean)*(nums[i]-mean));
        }
        // Dividing by n - 1 gives the sample variance, so a single value gives 0/0 = NaN.
        return result/(nums.length-1);
    }

    public static double standardDeviation(double[] nums) {
        return Math.sqrt(variance(nums));
    }
}
