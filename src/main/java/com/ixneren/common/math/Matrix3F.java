package com.ixneren.common.math;

/**
 * Represents a transformation matrix, consisting of four basic vector
 * transformation:<br>
 * Scale<br>
 * Rotate<br>
 * Translate<br>
 * Skew<br>
 * The easiest way to apply transformations is calling one of the methods:<br>
 * {@link #scale(float, float)}<br>
 * {@link #rotate(float)}<br>
 * {@link #translate(float, float)}<br>
 * {@link #skewX(float)}<br>
 * {@link #skewY(float)}.<br>
 * The matrix rows are (a b c) and (d e f):
 * x' = a * x + b * y + c, y' = d * x + e * y + f.
 */
public class Matrix3F {

    /**
     * Fields start as the identity: a and e are 1, and the rest are 0.
     */
    float a = 1;
    float b;
    float c;
    float d;
    float e = 1;
    float f;

    public void set(Matrix3F matrix) {
        this.a = matrix.a;
        this.b = matrix.b;
        this.c = matrix.c;
        this.d = matrix.d;
        this.e = matrix.e;
        this.f = matrix.f;
    }

    public void setIdentity() {
        a = 1;
        b = 0;
        c = 0;
        d = 0;
        e = 1;
        f = 0;
    }


    /**
     * Applies this transformation on a vector
     * @param vector the vector to be transformed
     */
    public void transform(Point2F vector) {
        // Both results go to locals first because newY still reads the old vector.x.
        final float newX = a * vector.x + b * vector.y + c;
        final float newY = d * vector.x + e * vector.y + f;
        vector.x = newX;
        vector.y = newY;
    }

    /**
     * Applies this transformation on a point
     * @param point the point to be transformed
     * @param output the result is stored in this <code>Point2F</code> object
     */
    public void transform(Point2F point, Point2F output) {
        // the third component of the point is 1, so there is no reason to
        // use homogeneous coordinates
        output.x = a * point.x + b * point.y + c;
        // point and output must be different objects, since output.x is already written when this
        // line reads point.x.
        output.y = d * point.x + e * point.y + f;
    }

    /**
     * Multiples <code>this</code> with the given matrix
     * and stores the result into <code>this</code>.
     * This represents applying the given transformation
     * right before <code>this</code> transformation.
     */
    private void multiply(float m_scaleX, float m_skewX, float m_translateX,
            float m_skewY, float m_scaleY, float m_translateY) {
        // Computes this * M with M = (m_scaleX m_skewX m_translateX; m_skewY m_scaleY
        // m_translateY; 0 0 1). The new c, f, b and e are computed first because they read a, b, d
        // and e before those are overwritten. a and d are assigned while b and e still hold their
        // old values.
        final float newTranslateX = this.a * m_translateX + this.b * m_translateY + this.c;
        final float newTranslateY = this.d * m_translateX + this.e * m_translateY + this.f;
        final float newSkewX = this.a * m_skewX + this.b * m_scaleY;
        final float newScaleY = this.d * m_skewX + this.e * m_scaleY;
        this.a = this.a * m_scaleX + this.b * m_skewY;
        this.b = newSkewX;
        this.c = newTranslateX;
        this.d = this.d * m_scaleX + this.e * m_skewY;
        this.e = newScaleY;
        this.f = newTranslateY;

    }

    /**
     * Scales (before present transformation)
     * @param sx scale multiple in the X direction
     * @param sy scale multiple in the Y direction
     */
    public void scale(float sx, float sy) {
        // Example: after translate(10, 0), scale(2, 2) gives x' = 2x + 10, so (1,0) goes to (12,0)
        // and the scale acts first.
        multiply(sx, 0, 0, 0, sy, 0);
    }

    /**
     * Rotates (before present transformation)
     * @param theta the radian angle to rotate by
     */
    public void rotate(float theta) {
        // This local c shadows the field c; multiply receives the cosine.
        final float c = (float) Math.cos(theta);
        final float s = (float) Math.sin(theta);
        multiply(c, -s, 0, s, c, 0);
    }

    /**
     * Translates (before present transformation)
     * @param tx translation value in the X direction
     * @param ty translation value in the Y direction
     */
    public void translate(float tx, float ty) {
        multiply(1, 0, tx, 0, 1, ty);
    }

    /**
     * Skews the X line (before present transformation)
     * @param thetaX skew factor
     */
    public void skewX(float thetaX) {
        multiply(1, thetaX, 0, 0, 1, 0);
    }

    /**
     * Skews the Y line (before present transformation)
     * @param thetaY skew factor
     */
    public void skewY(float thetaY) {
        multiply(1, 0, 0, thetaY, 1, 0);
    }

    /**
     * Calculates the required transformation to transform the given
     * source triangle to the target triangle. After calling this method, you
     * can use the transformation matrix to transform any material in the
     * source world to target world. If a coefficient comes out as NaN,
     * the identity is set instead.
     * @param sourceTriangle the source triangle
     * @param targetTriangle the target triangle
     */
    public void setForTriangleMove(Triangle2F sourceTriangle,
            Triangle2F targetTriangle) {
        final float srcX1 = sourceTriangle.p1.x;
        final float srcY1 = sourceTriangle.p1.y;
        final float srcX2 = sourceTriangle.p2.x;
        final float srcY2 = sourceTriangle.p2.y;
        final float srcX3 = sourceTriangle.p3.x;
        final float srcY3 = sourceTriangle.p3.y;
        final float targetX1 = targetTriangle.p1.x;
        final float targetY1 = targetTriangle.p1.y;
        final float targetX2 = targetTriangle.p2.x;
        final float targetY2 = targetTriangle.p2.y;
        final float targetX3 = targetTriangle.p3.x;
        final float targetY3 = targetTriangle.p3.y;

        final float diffTargetX12 = targetX1 - targetX2;
        final float diffSrcY13 = srcY1 - srcY3;
        final float diffTargetX13 = targetX1 - targetX3;
        final float diffSrcY12 = srcY1 - srcY2;
        final float diffSrcX12 = srcX1 - srcX2;
        final float product1 = diffSrcX12 * diffSrcY13;
        final float diffSrcX13 = srcX1 - srcX3;
        final float product2 = diffSrcX13 * diffSrcY12;

        // div is twice the signed area of the source triangle and is zero when the source points
        // are collinear; negDiv is its negation.
        float div = product1 - product2;

        // Example: source (0,0),(1,0),(0,1) to target (0,0),(2,0),(0,2) gives div = 1, a = 2, b =
        // 0, d = 0, e = 2 and c = f = 0, a uniform scale by 2.
        a = (diffTargetX12 * diffSrcY13 - diffTargetX13 * diffSrcY12) / div;
        float negDiv = product2 - product1;
        b = (diffTargetX12 * diffSrcX13 - diffTargetX13 * diffSrcX12) / negDiv;
        // c and f must be computed after a, b and d, e; they make the source p1 map exactly onto
        // the target p1.
        c = targetX1 - a * srcX1 - b * srcY1;

        final float diffTargetY12 = targetY1 - targetY2;
        final float diffTargetY13 = targetY1 - targetY3;

        d = (diffSrcY13 * diffTargetY12 - diffSrcY12 * diffTargetY13) / div;
        e = (diffTargetY12 * diffSrcX13 - diffTargetY13 * diffSrcX12) / negDiv;
        f = targetY1 - d * srcX1 - e * srcY1;

        // Only NaN falls back to the identity.
        if (Float.isNaN(a) || Float.isNaN(b) || Float.isNaN(c)
                || Float.isNaN(d) || Float.isNaN(e) || Float.isNaN(f)) {
            setIdentity();
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(a);
        sb.append("   ");
        sb.append(b);
        sb.append("   ");
        sb.append(c);
        sb.append(")");
        sb.append("\n");
        sb.append("(");
        sb.append(d);
        sb.append("   ");
        sb.append(e);
        sb.append("   ");
        sb.append(f);
        sb.append(")");
        sb.append("\n");
        return sb.toString();
    }
}
