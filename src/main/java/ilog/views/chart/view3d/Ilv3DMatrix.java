/*
 * Stores a 3D affine transform as the top three rows of a 4x4 matrix, with the bottom row always
 * taken as 0 0 0 1. The public fields m00..m22 hold the linear part and m03, m13, m23 the
 * translation column. Callers build a matrix with constructors, set, translate, scale or a
 * quaternion rotation, chain matrices with mult, and use transform and untransform to map
 * Ilv3DVector points forward and back. Results go into a caller-supplied object when one is given
 * and a new one otherwise. Invert and untransform treat a determinant near zero, as judged by
 * IlvMathUtil.isNear0, as singular.
 */
package ilog.views.chart.view3d;

import ilog.views.chart.util.internal.IlvMathUtil;

/**
 * A 4D matrix for defining 3D affine transformations.
 */
public final class Ilv3DMatrix {
    /**
     * Matrix element at row 1 column 1.
     */
    public double m00;
    /**
     * Matrix element at row 1 column 2.
     */
    public double m01;
    /**
     * Matrix element at row 1 column 3.
     */
    public double m02;
    /**
     * Matrix element at row 1 column 4.
     */
    public double m03;
    /**
     * Matrix element at row 2 column 1.
     */
    public double m10;
    /**
     * Matrix element at row 2 column 2.
     */
    public double m11;
    /**
     * Matrix element at row 2 column 3.
     */
    public double m12;
    /**
     * Matrix element at row 2 column 4.
     */
    public double m13;
    /**
     * Matrix element at row 3 column 1.
     */
    public double m20;
    /**
     * Matrix element at row 3 column 2.
     */
    public double m21;
    /**
     * Matrix element at row 3 column 3.
     */
    public double m22;
    /**
     * Matrix element at row 3 column 4.
     */
    public double m23;

    /**
     * Create a matrix with identity transform initially.
     */
    public Ilv3DMatrix() {
        // Java sets double fields to 0, so only the diagonal needs setting to get the identity.
        m00 = 1;
        m11 = 1;
        m22 = 1;
    }

    /**
     * Copy constructor.
     * @param matrix A matrix to initialize this matrix content from.
     */
    public Ilv3DMatrix(Ilv3DMatrix matrix) {
        // Fields are copied one by one into this object, so later changes to either matrix do not
        // affect the other.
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
    }

    /**
     * Constructs a matrix with given elements.
     */
    public Ilv3DMatrix(double m00, double m01, double m02, double m03,
                     double m10, double m11, double m12, double m13,
                     double m20, double m21, double m22, double m23) {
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
    }

    /**
     * Resets this matrix to identity.
     */
    public void setIdentity() {
        m00 = 1;
        m01 = 0;
        m02 = 0;
        m03 = 0;
        m10 = 0;
        m11 = 1;
        m12 = 0;
        m13 = 0;
        m20 = 0;
        m21 = 0;
        m22 = 1;
        m23 = 0;
    }

    /**
     * Initialize this matrix from another one.
     * @param matrix The matrix to copy.
     */
    public void set(Ilv3DMatrix matrix) {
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
    }

    /**
     * Initialize this matrix from scratch.
     */
    public void set(double m00, double m01, double m02, double m03,
                     double m10, double m11, double m12, double m13,
                     double m20, double m21, double m22, double m23) {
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
    }

    /**
     * Sets this matrix to be a rotation. Sets this matrix from the specified
     * quaternion. This is a rotation matrix (the last row and column are set to
     * the identity).
     * @param quat The quaternion
     */
    public void set(IlvQuaternion quat) {
        // The products below are the terms of the usual unit-quaternion rotation formula; the
        // result is a pure rotation only when x²+y²+z²+w² is 1. For example, the quaternion
        // (0,0,0,1) gives the identity in the 3x3 part.
        double xx = quat.x * quat.x;
        double xy = quat.x * quat.y;
        double xz = quat.x * quat.z;
        double xw = quat.x * quat.w;
        double yy = quat.y * quat.y;
        double yz = quat.y * quat.z;
        double yw = quat.y * quat.w;
        double zz = quat.z * quat.z;
        double zw = quat.z * quat.w;

        // Only the 3x3 linear part is filled here; the translation column is zeroed just below.
        m00 = 1 - 2 * (yy + zz);
        m01 = 2 * (xy - zw);
        m02 = 2 * (xz + yw);
        m10 = 2 * (xy + zw);
        m11 = 1 - 2 * (xx + zz);
        m12 = 2 * (yz - xw);
        m20 = 2 * (xz - yw);
        m21 = 2 * (yz + xw);
        m22 = 1 - 2 * (xx + yy);

        // Clearing the translation column makes the matrix a rotation about the origin, whatever
        // was in the matrix before.
        m23 =
            m13 =
                m03 = 0;
    }

    /**
     * Translates the matrix content by (dx, dy, dz). If the matrix content is
     * M, the translation is computed as follows: <pre> [ 1 0 0 dx ] [ 0 1 0 dy
     * ] M = [ 0 0 1 dz ] . M * [ 0 0 0 1 ] </pre>
     * @param dx offset to apply along x.
     * @param dy offset to apply along y
     * @param dz offset to apply along z
     */
    public void translate(double dx, double dy, double dz) {
        // Adding to the translation column is the same as multiplying on the left by a translation
        // matrix, because that matrix's bottom row is 0 0 0 1. For example, translating the
        // identity by (1,2,3) gives m03=1, m13=2, m23=3.
        m03 += dx;
        m13 += dy;
        m23 += dz;
    }

    /**
     * Scales the matrix content. If the original matrix content is M, the
     * scaling is computed as follows: <pre> [ sx 0 0 0 ] [ 0 sy 0 0 ] M = [ 0 0
     * sz 0 ] . M . [ 0 0 0 1 ]</pre>
     * @param sx multiplication factor along x
     * @param sy multiplication factor along y
     * @param sz multiplication factor along z
     */
    public void scale(double sx, double sy, double sz) {
        // Multiplying on the left by diag(sx,sy,sz,1) scales each whole row, translation included.
        // The row is read into temporaries before it is written.
        double v01 = m00;
        double v01a = m01;
        double v01b = m02;
        double v01c = m03;
        // Because the translation entry is scaled too, a point already moved by translate(1,0,0)
        // and then scale(2,1,1) ends up moved by 2 along x.
        m00 = sx * v01;
        m01 = sx * v01a;
        m02 = sx * v01b;
        m03 = sx * v01c;

        v01 = m10;
        v01a = m11;
        v01b = m12;
        v01c = m13;
        m10 = sy * v01;
        m11 = sy * v01a;
        m12 = sy * v01b;
        m13 = sy * v01c;

        v01 = m20;
        v01a = m21;
        v01b = m22;
        v01c = m23;
        m20 = sz * v01;
        m21 = sz * v01a;
        m22 = sz * v01b;
        m23 = sz * v01c;
    }

    /**
     * Returns the product of two matrices. Does <code>result = this * matrix
     * </code>.
     * @param matrix the matrix to be multiplied to this matrix
     * @param result where the result is to be stored. If this parameter is null, a new matrix will be created
     * and returned.
     */
    public Ilv3DMatrix mult(Ilv3DMatrix matrix, Ilv3DMatrix result) {
        // Every argument to result.set is worked out before any field of result is written. So
        // result may be this or matrix without corrupting the product.
        if (result == null) {
            result = new Ilv3DMatrix();
        }

        // Each entry is a row of this times a column of matrix, using the implied bottom row 0 0 0
        // 1. That is why each translation entry adds this's own m03, m13 or m23 and the linear
        // entries have only three terms.
        result.set(
            m00 * matrix.m00 + m01 * matrix.m10 + m02 * matrix.m20,
            m00 * matrix.m01 + m01 * matrix.m11 + m02 * matrix.m21,
            m00 * matrix.m02 + m01 * matrix.m12 + m02 * matrix.m22,
            m00 * matrix.m03 + m01 * matrix.m13 + m02 * matrix.m23 + m03,
            m10 * matrix.m00 + m11 * matrix.m10 + m12 * matrix.m20,
            m10 * matrix.m01 + m11 * matrix.m11 + m12 * matrix.m21,
            m10 * matrix.m02 + m11 * matrix.m12 + m12 * matrix.m22,
            m10 * matrix.m03 + m11 * matrix.m13 + m12 * matrix.m23 + m13,
            m20 * matrix.m00 + m21 * matrix.m10 + m22 * matrix.m20,
            m20 * matrix.m01 + m21 * matrix.m11 + m22 * matrix.m21,
            m20 * matrix.m02 + m21 * matrix.m12 + m22 * matrix.m22,
            m20 * matrix.m03 + m21 * matrix.m13 + m22 * matrix.m23 + m23);
        // When result was null this is the newly created matrix; otherwise it is the caller's
        // object.
        return result;
    }

    /**
     * Gets this matrix's determinant.
     */
    public double determinant() {
        // With bottom row 0 0 0 1, the 4x4 determinant equals that of the 3x3 linear part,
        // expanded here by cofactors. The translation column plays no part. For example,
        // scale(2,2,2) on the identity gives 8.
        return (m00 * m11 - m01 * m10) * m22 + (m10 * m21 - m11 * m20) *
               m02 + (m20 * m01 - m21 * m00) * m12;
    }

    /**
     * Inverts this matrix.
     * @param result where the result is to be stored. If this parameter is null, a new matrix will be created
     * and returned.
     * @return the result matrix if the matrix can be inverted, null otherwise.
     */
    public Ilv3DMatrix invert(Ilv3DMatrix result) {
        // A near-zero determinant means the linear part cannot be inverted.
        double det = determinant();

        if (IlvMathUtil.isNear0(det)) {
            // The singular case returns before result is created or touched, so a supplied result
            // keeps its old contents.
            return null;
        }

        if (result == null) {
            result = new Ilv3DMatrix();
        }

        // The reciprocal is taken once so each entry below costs a multiply rather than a divide.
        det = 1 / det;

        // Each linear entry is the matching adjugate entry times 1/det. Each translation entry is
        // minus the inverted 3x3 times the old translation, since the inverse of [L t] is [L⁻¹
        // −L⁻¹t]. For example, the identity scaled by 2 and translated by (4,0,0) inverts to 0.5
        // on the diagonal and m03 = −2. All arguments are evaluated before set runs, so result may
        // be this.
        result.set(
                det * (m11 * m22 - m12 * m21),
                det * (m02 * m21 - m01 * m22),
                det * (m01 * m12 - m02 * m11),
                det *
                        ((m02 * m11 - m01 * m12) * m23 +
                          (m12 * m21 - m11 * m22) * m03 +
                          (m22 * m01 - m21 * m02) * m13),
                det * (m12 * m20 - m10 * m22),
                det * (m00 * m22 - m02 * m20),
                det * (m02 * m10 - m00 * m12),
                det *
                        ((m00 * m12 - m02 * m10) * m23 +
                          (m10 * m22 - m12 * m20) * m03 +
                          (m20 * m02 - m22 * m00) * m13),
                det * (m10 * m21 - m11 * m20),
                det * (m01 * m20 - m00 * m21),
                det * (m00 * m11 - m01 * m10),
                det *
                        ((m01 * m10 - m00 * m11) * m23 +
                          (m11 * m20 - m10 * m21) * m03 +
                          (m21 * m00 - m20 * m01) * m13));
        // When result was null this is the new matrix; otherwise it is the caller's object.
        return result;
    }

    /**
     * Applies the coordinate transformation represented by this matrix to the
     * specified vertex. The transformation is done inplace.
     * @param vertex vertex to transform
     */
    public void transform(Ilv3DVector vertex) {
        // The inputs are copied first because vertex.x is overwritten before it is needed for y
        // and z.
        double x = vertex.x;
        double y = vertex.y;
        double z = vertex.z;

        // The point is a column (x,y,z,1): each output is a row dot that column, so the
        // translation column is always added.
        vertex.x = m00 * x + m01 * y + m02 * z + m03;
        vertex.y = m10 * x + m11 * y + m12 * z + m13;
        vertex.z = m20 * x + m21 * y + m22 * z + m23;
    }

    /**
     * Applies the coordinate transformation represented by this matrix to the
     * specified vertex.
     * @param vertex the vertex to transform
     * @param transformed where the result is to be stored. If null a new vertex is created and returned.
     * @return the result.
     */
    public Ilv3DVector transform(Ilv3DVector vertex, Ilv3DVector transformed) {
        // Reading all three coordinates before writing lets transformed be the same object as
        // vertex.
        double x = vertex.x, y = vertex.y, z = vertex.z;
        if (transformed == null) {
            transformed = new Ilv3DVector();
        }

        // The arithmetic is the same as the in-place form: linear part times the point, plus the
        // translation column.
        transformed.x = m00 * x + m01 * y + m02 * z + m03;
        transformed.y = m10 * x + m11 * y + m12 * z + m13;
        transformed.z = m20 * x + m21 * y + m22 * z + m23;
        return transformed;
    }

    /**
     * Applies the coordinate transformation represented by this matrix to the
     * specified set of vertices.
     * @param source array of vertices to transform
     * @param result array of transformed vertices.
     * @param count the number of vertices to transform.
     */
    public void transform(Ilv3DVector[] source, Ilv3DVector[] result,
                          int count) {
        // Only the first count entries are used; both arrays must hold at least that many non-null
        // vectors. Result entries are written into and never created.
        for (int i = 0; i < count; i++) {
            Ilv3DVector s = source[i];
            Ilv3DVector r = result[i];
            // The coordinates are copied so that source[i] and result[i] may be the same object.
            double x = s.x, y = s.y, z = s.z;

            r.x = m00 * x + m01 * y + m02 * z + m03;
            r.y = m10 * x + m11 * y + m12 * z + m13;
            r.z = m20 * x + m21 * y + m22 * z + m23;
        }
    }

    /**
     * Un-applies the coordinate transformation represented by this matrix to
     * the specified vertex, that is multiplies the vertex with the inverse of
     * this matrix.
     * @param vertex the vertex to un-transform
     * @param untransformed where the result is to be stored. If this this parameter is null, a new vertex will
     * be created and returned.
     * @return the result vertex.
     */
    public Ilv3DVector untransform(Ilv3DVector vertex,
                                 Ilv3DVector untransformed) {
        // The translation is removed first, leaving the 3x3 system L·v = (x,y,z) to solve. The
        // letters name columns of L: g,h,i is the x column, d,e,f the y column and a,b,c the z
        // column.
        double x = vertex.x - m03, y = vertex.y - m13, z = vertex.z - m23;
        double a = m02, b = m12, c = m22, d = m01, e = m11, f = m21;
        double g = m00, h = m10, i = m20;
        // This is det(L) written in the letter names; it equals determinant().
        double detM = (g * e - d * h) * c - (g * b - a * h) * f + (d * b - a * e) * i;
        // The invm entries form the adjugate of L, so X, Y, Z are det(L) times the solution. For
        // example, with L = 2I and the point (4,4,2), the adjugate is 4I, detM is 8 and the result
        // is (2,2,1).
        double invm00 = (e * c - b * f);
        double invm01 = (a * f - d * c);
        double invm02 = (d * b - a * e);
        double invm10 = (b * i - h * c);
        double invm11 = (g * c - a * i);
        double invm12 = (a * h - g * b);
        double invm20 = (h * f - e * i);
        double invm21 = (d * i - g * f);
        double invm22 = (g * e - d * h);
        double X = invm00 * x + invm01 * y + invm02 * z;
        double Y = invm10 * x + invm11 * y + invm12 * z;
        double Z = invm20 * x + invm21 * y + invm22 * z;
        // When L can be inverted, dividing by detM finishes Cramer's rule and the answer is
        // unique.
        if (!IlvMathUtil.isNear0(detM)) {
            if (untransformed == null) {
                untransformed = new Ilv3DVector();
            }
            untransformed.x = X / detM;
            untransformed.y = Y / detM;
            untransformed.z = Z / detM;
        } else {
            // Singular matrix: a solution is only searched when the adjugate maps the point to zero
            if (!(IlvMathUtil.isNear0(X) && IlvMathUtil.isNear0(Y) && IlvMathUtil.isNear0(Z))) {
                // Null is returned and no output vector is created.
                return null;
            }

            // In the singular case any one (alpha, beta, gamma) is picked. A pivot is taken in the
            // z column, gamma is eliminated between the pivot row and the other two rows, the
            // resulting 2x2 system is solved, and gamma comes back from the pivot row.
            double alpha, beta, gamma;
            double p, q, r, s, sdet, t, u;

            // Here row 1 is the pivot: a times row 2 minus b times row 1 gives p·alpha + q·beta =
            // t, and a times row 3 minus c times row 1 gives r·alpha + s·beta = u.
            if (!IlvMathUtil.isNear0(m02)) {
                // Eliminate gamma using the first row
                p = (a * h - g * b);
                q = (a * e - d * b);
                r = (a * i - g * c);
                s = (a * f - d * c);
                t = (a * y - b * x);
                u = (a * z - c * x);
                sdet = (p * s - r * q);

                // When the 2x2 determinant sdet is not near zero, Cramer's rule gives alpha and
                // beta directly.
                if (!IlvMathUtil.isNear0(sdet)) {
                    alpha = (s * t - q * u) / sdet;
                    beta = (p * u - r * t) / sdet;
                } else {
                    // Otherwise the first of q, s, p, r that is not near zero is used alone, with
                    // the other unknown set to 0. If all four are near zero, both are 0.
                    if (!IlvMathUtil.isNear0(q)) {
                        alpha = 0;
                        beta = t / q;
                    } else if (!IlvMathUtil.isNear0(s)) {
                        alpha = 0;
                        beta = u / s;
                    } else if (!IlvMathUtil.isNear0(p)) {
                        alpha = t / p;
                        beta = 0;
                    } else if (!IlvMathUtil.isNear0(r)) {
                        alpha = u / r;
                        beta = 0;
                    } else {
                        alpha = 0;
                        beta = 0;
                    }
                }

                // Back-substitution into row 1 is well defined because a = m02 was checked as not
                // near zero.
                gamma = (x - (g * alpha + d * beta)) / a;
            } else if (!IlvMathUtil.isNear0(m12)) {
                // Eliminate gamma using the second row
                p = (b * g - h * a);
                q = (b * d - e * a);
                r = (b * i - h * c);
                s = (b * f - e * c);
                t = (b * x - a * y);
                u = (b * z - c * y);
                sdet = (p * s - r * q);

                if (!IlvMathUtil.isNear0(sdet)) {
                    alpha = (s * t - q * u) / sdet;
                    beta = (p * u - r * t) / sdet;
                } else {
                    if (!IlvMathUtil.isNear0(q)) {
                        alpha = 0;
                        beta = t / q;
                    } else if (!IlvMathUtil.isNear0(s)) {
                        alpha = 0;
                        beta = u / s;
                    } else if (!IlvMathUtil.isNear0(p)) {
                        alpha = t / p;
                        beta = 0;
                    } else if (!IlvMathUtil.isNear0(r)) {
                        alpha = u / r;
                        beta = 0;
                    } else {
                        alpha = 0;
                        beta = 0;
                    }
                }

                // Division by b = m12 is well defined because this branch needs m12 not near zero.
                gamma = (y - (h * alpha + e * beta)) / b;
            } else if (!IlvMathUtil.isNear0(m22)) {
                // Eliminate gamma using the third row
                p = (c * g - i * a);
                q = (c * d - f * a);
                r = (c * h - i * b);
                s = (c * e - f * b);
                t = (c * x - a * z);
                u = (c * y - b * z);
                sdet = (p * s - r * q);

                if (!IlvMathUtil.isNear0(sdet)) {
                    alpha = (s * t - q * u) / sdet;
                    beta = (p * u - r * t) / sdet;
                } else {
                    if (!IlvMathUtil.isNear0(q)) {
                        alpha = 0;
                        beta = t / q;
                    } else if (!IlvMathUtil.isNear0(s)) {
                        alpha = 0;
                        beta = u / s;
                    } else if (!IlvMathUtil.isNear0(p)) {
                        alpha = t / p;
                        beta = 0;
                    } else if (!IlvMathUtil.isNear0(r)) {
                        alpha = u / r;
                        beta = 0;
                    } else {
                        alpha = 0;
                        beta = 0;
                    }
                }

                // Division by c = m22 is well defined because this branch needs m22 not near zero.
                gamma = (z - (i * alpha + f * beta)) / c;
            } else {
                // The z column is zero: gamma has no effect
                if (!IlvMathUtil.isNear0(p = (g * e - d * h))) {
                    alpha = (e * x - d * y) / p;
                    beta = (g * y - h * x) / p;
                } else if (!IlvMathUtil.isNear0(q = (g * f - i * d))) {
                    alpha = (f * x - d * z) / q;
                    beta = (g * z - i * x) / q;
                } else if (!IlvMathUtil.isNear0(r = (h * f - i * e))) {
                    alpha = (f * y - e * z) / r;
                    beta = (h * z - i * y) / r;
                } else if (!IlvMathUtil.isNear0(d)) {
                    alpha = 0;
                    beta = x / d;
                } else if (!IlvMathUtil.isNear0(e)) {
                    alpha = 0;
                    beta = y / e;
                } else if (!IlvMathUtil.isNear0(f)) {
                    alpha = 0;
                    beta = z / f;
                } else if (!IlvMathUtil.isNear0(g)) {
                    alpha = x / g;
                    beta = 0;
                } else if (!IlvMathUtil.isNear0(h)) {
                    alpha = y / h;
                    beta = 0;
                } else if (!IlvMathUtil.isNear0(i)) {
                    alpha = z / i;
                    beta = 0;
                } else {
                    alpha = 0;
                    beta = 0;
                }

                // With the whole z column near zero, gamma does not change the image, so 0 is
                // chosen.
                gamma = 0;
            }

            if (untransformed == null) {
                untransformed = new Ilv3DVector();
            }

            untransformed.x = alpha;
            untransformed.y = beta;
            untransformed.z = gamma;
        }

        // The result is null only when the matrix is singular and the adjugate test above rejected
        // the point.
        return untransformed;
    }

    /**
     * Returns a string representation of this matrix.
     */
    @Override
    public String toString() {
        // The fourth row is printed as constant 0, 0, 0, 1 because it is implied and not stored.
        return "[" + m00 + ", " + m01 + ", " + m02 + ", " + m03 + "\n " +
               m10 + ", " + m11 + ", " + m12 + ", " + m13 + "\n " +
               m20 + ", " + m21 + ", " + m22 + ", " + m23 + "\n " +
               0.0 + ", " + 0.0 + ", " + 0.0 + ", " + 1.0 + "]";
    }
}
