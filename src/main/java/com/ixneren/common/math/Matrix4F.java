/*
 * A mutable 4x4 float matrix for 3D transforms, with element mRC at row R, column C, applied to
 * column vectors (translation sits in m03, m13, m23). scale, translate and the rotations each
 * build a step in the shared static tempMatrix and post-multiply it into this matrix, so each new
 * step acts on points before the steps already composed. transform and transformHomogeneous apply
 * the result to a Point3F in place. frustum and perspective overwrite all sixteen elements with a
 * projection, and inverse uses determinant before replacing the matrix with its inverse.
 */
package com.ixneren.common.math;

public class Matrix4F {
	/**
	 * Scratch matrix shared by every instance; scale, translate, rotateX/Y/Z and inverse overwrite
	 * it on each call, so its contents never outlast one call.
	 */
	private static Matrix4F tempMatrix = new Matrix4F();
	/**
	 * final fixes only the reference; a mutating call such as IDENTITY.scale changes the values
	 * every reader of this constant sees.
	 */
	public static final Matrix4F IDENTITY = new Matrix4F();
	/**
	 * The initializers on the four diagonal fields make each new instance an identity matrix.
	 */
	float m00 = 1;
	float m01;
	float m02;
	float m03;
	float m10;
	float m11 = 1;
	float m12;
	float m13;
	float m20;
	float m21;
	float m22 = 1;
	float m23;
	float m30;
	float m31;
	float m32;
	float m33 = 1;

	public Matrix4F(){
	}
	
	public Matrix4F(Matrix4F matrix) {
		this.set(matrix);
	}

	public void set(float m00, float m01, float m02, float m03, float m10, float m11, float m12, float m13, float m20,	float m21, float m22, float m23, float m30, float m31, float m32, float m33) {
		this.m00 = m00;
		this.m01 = m01;
		this.m02 = m02;
		this.m03 = m03;
		this.m10 = m10;
		this.m11 = m11;
		this.m12 = m12;
		this.m13 = m13;
		this.m20 = m20;
		this.m21 = m21;
		this.m22 = m22;
		this.m23 = m23;
		this.m30 = m30;
		this.m31 = m31;
		this.m32 = m32;
		this.m33 = m33;		
	}
	
	public void set(Matrix4F matrix){
		this.m00 = matrix.m00;
		this.m01 = matrix.m01;
		this.m02 = matrix.m02;
		this.m03 = matrix.m03;
		this.m10 = matrix.m10;
		this.m11 = matrix.m11;
		this.m12 = matrix.m12;
		this.m13 = matrix.m13;
		this.m20 = matrix.m20;
		this.m21 = matrix.m21;
		this.m22 = matrix.m22;
		this.m23 = matrix.m23;
		this.m30 = matrix.m30;
		this.m31 = matrix.m31;
		this.m32 = matrix.m32;
		this.m33 = matrix.m33;		
	}
	
	public void setIdentity() {
		this.m00= 1;
		this.m01= 0;
		this.m02= 0;
		this.m03= 0;
		this.m10= 0;
		this.m11= 1;
		this.m12= 0;
		this.m13= 0;
		this.m20= 0;
		this.m21= 0;
		this.m22= 1;
		this.m23= 0;
		this.m30= 0;
		this.m31= 0;
		this.m32= 0;
		this.m33= 1;
	}
	
	/**
	 * Replaces this with this * b, so points are transformed by b first. All sixteen sums are
	 * evaluated as arguments before set assigns any field, so the old values are read throughout
	 * and b may be this itself.
	 */
	public void multiply(Matrix4F b) {
		set(
			m00 * b.m00 + m01 * b.m10	+ m02 * b.m20	+ m03 * b.m30,
			m00 * b.m01 + m01 * b.m11	+ m02 * b.m21 	+ m03 * b.m31,
			m00 * b.m02 + m01 * b.m12	+ m02 * b.m22 	+ m03 * b.m32,
			m00 * b.m03 + m01 * b.m13	+ m02 * b.m23 	+ m03 * b.m33,
			
			m10 * b.m00 + m11 * b.m10	+ m12 * b.m20	+ m13 * b.m30,
			m10 * b.m01 + m11 * b.m11	+ m12 * b.m21 	+ m13 * b.m31,
			m10 * b.m02 + m11 * b.m12	+ m12 * b.m22 	+ m13 * b.m32,
			m10 * b.m03 + m11 * b.m13	+ m12 * b.m23 	+ m13 * b.m33,
			
			m20 * b.m00 + m21 * b.m10	+ m22 * b.m20	+ m23 * b.m30,
			m20 * b.m01 + m21 * b.m11	+ m22 * b.m21 	+ m23 * b.m31,
			m20 * b.m02 + m21 * b.m12	+ m22 * b.m22 	+ m23 * b.m32,
			m20 * b.m03 + m21 * b.m13	+ m22 * b.m23 	+ m23 * b.m33,
			
			m30 * b.m00 + m31 * b.m10	+ m32 * b.m20	+ m33 * b.m30,
			m30 * b.m01 + m31 * b.m11	+ m32 * b.m21 	+ m33 * b.m31,
			m30 * b.m02 + m31 * b.m12	+ m32 * b.m22 	+ m33 * b.m32,
			m30 * b.m03 + m31 * b.m13	+ m32 * b.m23 	+ m33 * b.m33
			);
	}
	
	/**
	 * Post-multiplies a diagonal matrix; starting from identity, scale(2,3,4) gives m00=2, m11=3,
	 * m22=4.
	 */
	public void scale(float x, float y, float z){
		tempMatrix.setIdentity();
		tempMatrix.m00 = x;
		tempMatrix.m11 = y;
		tempMatrix.m22 = z;
		this.multiply(tempMatrix);
	}
	
	/**
	 * Post-multiplies a matrix with translation in the last column; from identity,
	 * translate(1,2,3) gives m03=1, m13=2, m23=3.
	 */
	public void translate(float x, float y, float z){
		tempMatrix.setIdentity();
		tempMatrix.m03 = x;
		tempMatrix.m13 = y;
		tempMatrix.m23 = z;
		this.multiply(tempMatrix);
	}

	/**
	 * The angle is in radians, passed straight to Math.sin and Math.cos.
	 */
	public void rotateX(float angle){
		tempMatrix.setIdentity();
		float rad = angle;
		float s = (float) Math.sin(rad);
		float c = (float) Math.cos(rad);
		tempMatrix.m11 = c;
		tempMatrix.m12 = -s;
		tempMatrix.m21 = s;
		tempMatrix.m22 = c;
		this.multiply(tempMatrix);
	}
	
	public void rotateY(float angle){
		tempMatrix.setIdentity();
		float rad = angle;
		float s = (float) Math.sin(rad);
		float c = (float) Math.cos(rad);
		tempMatrix.m00 = c;
		tempMatrix.m02 = s;
		tempMatrix.m20 = -s;
		tempMatrix.m22 = c;
		this.multiply(tempMatrix);
	}
	
	/**
	 * Rotation in the x-y plane: with angle π/2, c=0 and s=1, so transform maps (1,0,0) to
	 * (0,1,0).
	 */
	public void rotateZ(float angle){
		tempMatrix.setIdentity();
		float rad = angle;
		float s = (float) Math.sin(rad);
		float c = (float) Math.cos(rad);
		tempMatrix.m00 = c;
		tempMatrix.m01 = -s;
		tempMatrix.m10 = s;
		tempMatrix.m11 = c;
		this.multiply(tempMatrix);
	}
	
	/**
	 * Affine transform that ignores the bottom row, so any projective part of the matrix is lost.
	 */
	public final void transform(Point3F point){
		float x = m00 * point.x + m01 * point.y + m02 * point.z + m03; 
		float y = m10 * point.x + m11 * point.y + m12 * point.z + m13; 
		float z = m20 * point.x + m21 * point.y + m22 * point.z + m23; 
		
		point.x = x;
		point.y = y;
		point.z = z;
	}
	
	/**
	 * Computes the fourth coordinate w from the bottom row and divides x, y and z by it, as needed
	 * after frustum or perspective, where w equals the input z.
	 */
	public final void transformHomogeneous(Point3F point){
		float x = m00 * point.x + m01 * point.y + m02 * point.z + m03; 
		float y = m10 * point.x + m11 * point.y + m12 * point.z + m13; 
		float z = m20 * point.x + m21 * point.y + m22 * point.z + m23;
		float w = m30 * point.x + m31 * point.y + m32 * point.z + m33;
		// A w of zero is treated as 1 so the divisions below stay finite.
		if (w == 0) {w = 1f;}
		
		point.x = x/w;
		point.y = y/w;
		point.z = z/w;
	}

	/**
	 * Projection that maps depth zNear to 0 and zFar to 1 after the divide by w=z: at z=zFar the
	 * third row gives zFar(zFar-zNear)/(zFar-zNear)=zFar, and zFar/zFar=1. Equal left and right,
	 * bottom and top, or near and far make a divisor zero.
	 */
	public void frustum(float left, float right, float bottom, float top, float zNear, float zFar) {
		m00 = 2f*zNear/(right-left);
		m01 = 0;
		m02 = -(right + left) / (right - left);
		m03 = 0;
		
		m10 = 0;
		m11 = 2*zNear/(top - bottom);
		m12 = -(top + bottom) / (top - bottom);
		m13 = 0;
		
		m20 = 0;
		m21 = 0;
		m22 = zFar/(zFar - zNear);
		m23 = -zFar * zNear/(zFar - zNear);
		
		m30 = 0;
		m31 = 0;
		m32 = 1;
		m33 = 0;
	}

	/**
	 * fovy is in radians; with fovy=π/2, tan(π/4)=1 so m11=1, and with aspect 2, m00=0.5. Depth
	 * mapping matches frustum.
	 */
	public void perspective(float fovy, float aspect, float zNear, float zFar) {
		m01 = 0;
		m02 = 0;
		m03 = 0;
		
		m10 = 0;
		m11 = 1f/ (float) Math.tan(fovy/2f);
		// m00 is derived from m11, so m11 must be assigned first.
		m00 = m11 / aspect;
		m12 = 0;
		m13 = 0;
		
		m20 = 0;
		m21 = 0;
		m22 = zFar/(zFar - zNear);
		m23 = -zFar * zNear/(zFar - zNear);
		
		m30 = 0;
		m31 = 0;
		m32 = 1;
		m33 = 0;
	}
	
	/**
	 * Laplace expansion by 2x2 minors: a0..a5 come from the top two rows, b0..b5 from the bottom
	 * two, and their signed pairwise products sum to the determinant.
	 */
	public final float determinant() {
		final float a0 = m00 * m11 - m01 * m10;
		final float a1 = m00 * m12 - m02 * m10;
		final float a2 = m00 * m13 - m03 * m10;
		final float a3 = m01 * m12 - m02 * m11;
		final float a4 = m01 * m13 - m03 * m11;
		final float a5 = m02 * m13 - m03 * m12;
		final float b0 = m20 * m31 - m21 * m30;
		final float b1 = m20 * m32 - m22 * m30;
		final float b2 = m20 * m33 - m23 * m30;
		final float b3 = m21 * m32 - m22 * m31;
		final float b4 = m21 * m33 - m23 * m31;
		final float b5 = m22 * m33 - m23 * m32;
		final float det = a0 * b5 - a1 * b4 + a2 * b3 + a3 * b2 - a4 * b1 + a5 * b0;
		return det;
	}
	
	public final boolean inverse(){
		final float lDet = determinant();
		// Near-singular matrices are rejected with false and left unchanged.
		if (Math.abs(lDet) < 1e-12f) return false;

		final float a0 = m00 * m11 - m01 * m10;
		final float a1 = m00 * m12 - m02 * m10;
		final float a2 = m00 * m13 - m03 * m10;
		final float a3 = m01 * m12 - m02 * m11;
		final float a4 = m01 * m13 - m03 * m11;
		final float a5 = m02 * m13 - m03 * m12;
		final float b0 = m20 * m31 - m21 * m30;
		final float b1 = m20 * m32 - m22 * m30;
		final float b2 = m20 * m33 - m23 * m30;
		final float b3 = m21 * m32 - m22 * m31;
		final float b4 = m21 * m33 - m23 * m31;
		final float b5 = m22 * m33 - m23 * m32;
		final float invDet = 1f / lDet; 
		
		// The adjugate divided by the determinant is built in tempMatrix rather than in place,
		// because every line still reads the original fields; set(tempMatrix) then copies it back.
		tempMatrix.m00 =  (m11 * b5 - m12 * b4 + m13 * b3) * invDet;
		tempMatrix.m10 = (-m10 * b5 + m12 * b2 - m13 * b1) * invDet;
		tempMatrix.m20 = ( m10 * b4 - m11 * b2 + m13 * b0) * invDet;
		tempMatrix.m30 = (-m10 * b3 + m11 * b1 - m12 * b0) * invDet;
		
		tempMatrix.m01 = (-m01 * b5 + m02 * b4 - m03 * b3) * invDet;
		tempMatrix.m11 =  (m00 * b5 - m02 * b2 + m03 * b1) * invDet;
		tempMatrix.m21 = (-m00 * b4 + m01 * b2 - m03 * b0) * invDet;
		tempMatrix.m31 =  (m00 * b3 - m01 * b1 + m02 * b0) * invDet;
		
		tempMatrix.m02 =  (m31 * a5 - m32 * a4 + m33 * a3) * invDet;
		tempMatrix.m12 = (-m30 * a5 + m32 * a2 - m33 * a1) * invDet;
		tempMatrix.m22 =  (m30 * a4 - m31 * a2 + m33 * a0) * invDet;
		tempMatrix.m32 = (-m30 * a3 + m31 * a1 - m32 * a0) * invDet;
		
		tempMatrix.m03 = (-m21 * a5 + m22 * a4 - m23 * a3) * invDet;
		tempMatrix.m13 =  (m20 * a5 - m22 * a2 + m23 * a1) * invDet;
		tempMatrix.m23 = (-m20 * a4 + m21 * a2 - m23 * a0) * invDet;
		tempMatrix.m33 =  (m20 * a3 - m21 * a1 + m22 * a0) * invDet;
		
		set(tempMatrix);
		return true;
	}
	
	@Override
	public String toString() {
		// Prints four rows, one per line, each element to two decimal places.
		return String.format("(%.2f %.2f %.2f %.2f)\n" +
							 "(%.2f %.2f %.2f %.2f)\n" +
							 "(%.2f %.2f %.2f %.2f)\n" + 
							 "(%.2f %.2f %.2f %.2f)",
						m00,m01,m02,m03,
						m10,m11,m12,m13,
						m20,m21,m22,m23,
						m30,m31,m32,m33);
	}
}
