/*
 * Solves a square system of linear equations given as an augmented matrix, where each row holds
 * the coefficients followed by the result. The constructor checks the shape and copies the rows
 * into values. solve then uses Gaussian elimination to reach upper-triangular form with a unit
 * diagonal, clears the entries above the diagonal, and reads the answers from the last column.
 * solve works on values in place, so the matrix stays reduced afterwards.
 */
package com.ixneren.common.math;

public class LinearEquationSolver {
    private static final double EPSILON = 0.000001;
    private static final double ROUND_SCALE = 1000000;
    //coefficients | results
    private double[][] values;
    private int width;
    private int height;

    public LinearEquationSolver(double[][] coeffsAndResults) {
        height = coeffsAndResults.length;
        if (height < 2) {
            throw new IllegalArgumentException("Not enough coefficients");
        }
        width = coeffsAndResults[0].length;
        // Each row needs one coefficient per unknown plus a result; for example, 3 equations take
        // rows of 4.
        if (width != height+1) {
            throw new IllegalArgumentException("Row width should be height + 1");
        }
        // The rows are copied so that elimination in solve never alters the caller's array.
        values = new double[height][width];
        for (int row = 0; row < height; row++) {
            if (coeffsAndResults[row].length != width) {
                throw new IllegalArgumentException("Row " +row+" as an incosistent width");
            }
            for (int col = 0; col < width; col++) {
                values[row][col] = coeffsAndResults[row][col];
            }
        }
    }

    private void print(String s) {
        System.out.println(s);
        for (int row = 0; row<height; row++) {
            System.out.print("  [");
            for (int col = 0; col < width; col++) {
                if (col > 0) {
                    System.out.print(", ");
                }
                System.out.print(values[row][col]);
            }
            System.out.println("]");
        }
    }
    //returns null if no solution (or no unique solution)
    public double[] solve() {
        for(int pivot = 0; pivot < height; pivot++) {
            // A pivot within EPSILON of zero is replaced by swapping in a lower row that has a
            // usable entry in this column. If there is none, the column has no pivot, the system
            // has no unique solution, and null is returned.
            if (isZero(values[pivot][pivot])) {
                int row;
                for (row = pivot+1; row<height; row++) {
                    if (!isZero(values[row][pivot])) {
                        swapRows(pivot, row);
                        // print writes the whole matrix to standard output after each swap.
                        print("Swapped rows "+pivot+" "+row);
                        break;
                    }
                }
                if (row>=height) {
                    return null;
                }
            }

            if (isZero(values[pivot][pivot])) {
                int row;
                for (row = pivot+1; row<height; row++) {
                    if (!isZero(values[row][pivot])) {
                        swapRows(pivot, row);
                        print("Swapped zero rows "+pivot+" "+row);
                        break;
                    }
                }
                if (row>=height) {
                    return null;
                }
            }

            // Scaling the pivot row makes the diagonal 1, which both the elimination below and the
            // back substitution rely on.
            if (!isOne(values[pivot][pivot])) {
                multiplyRow(pivot, 1/values[pivot][pivot]);
            }

            for (int row = pivot+1; row<height; row++) {
                if (!isZero(values[row][pivot])) {
                    // Each lower row is scaled by -1/entry and then the pivot row is added, which
                    // turns the entry into -1 + 1 = 0. For example, row [2, 4, 6] under pivot row
                    // [1, 1, 3] gives m = -0.5 and becomes [0, -1, 0], which is the same equation
                    // rescaled.
                    double m = -1/values[row][pivot];
                    for(int i = 0; i < width; i++) {
                        values[row][i] = m*values[row][i] + values[pivot][i];
                    }
                }
            }
        }

        // Back substitution runs from the last row upward and clears column pivot in every row
        // above it. The inner loop starts at column pivot because the pivot row is already zero to
        // the left.
        for(int pivot = height-1; pivot>= 1; pivot--) {
            for (int row = pivot-1; row >=0; row--) {
                if (!isZero(values[row][pivot])) {
                    double m = -values[row][pivot];
                    for(int i = pivot; i < width; i++) {
                        values[row][i] = values[row][i] + m*values[pivot][i];
                    }
                }
            }
        }
        double[] retValue = new double[height];
        for (int i = 0; i < height; i++) {
            // Answers are rounded to six decimals; for example, 0.33333337 becomes 0.333333.
            retValue[i] = Math.round(values[i][width-1] * ROUND_SCALE) / ROUND_SCALE;
        }

        return retValue;
    }


    private void multiplyRow(int row, double m) {
        for(int col = 0; col<width; col++) {
            values[row][col] *= m;
        }
    }

    private void swapRows(int row1, int row2) {
        for(int col = 0; col<width; col++) {
            double d = values[row1][col];
            values[row1][col] = values[row2][col];
            values[row2][col] = d;
        }
    }

    private static boolean isOne(double d) {
        return d >= 1-EPSILON && d <= 1+EPSILON;
    }

    private static boolean isZero(double d) {
        return d >= 0-EPSILON && d <= 0+EPSILON;
    }

}
