/*
 * Inverts a 4x4 matrix by Gauss-Jordan elimination with partial pivoting on an augmented [A | I]
 * array, so no external linear-algebra library is needed; callers must check for the empty array
 * that signals a singular input.
 */
package de.elrovan.platte.vetting;

/**
 * Schlanker Matrix-Helfer für LATTE (ohne externe Abhängigkeiten).
 */
final class LatteVettingMatrixHelper {

    private LatteVettingMatrixHelper() {
    }

    /**
     * Invertiert eine 4x4-Matrix per Gauß-Jordan-Elimination mit Spaltenpivotisierung.
     * Liefert ein leeres Array, wenn die Matrix singulär ist.
     */
    public static double[][] invert4x4(double[][] mat) {
        int n = 4;
        // The left half copies the input, so the caller's matrix is never modified; the right half
        // starts as the identity and ends as the inverse.
        double[][] aug = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                aug[i][j] = mat[i][j];
            }
            aug[i][n + i] = 1.0;
        }
        for (int i = 0; i < n; i++) {
            int max = i;
            double maxVal = Math.abs(aug[i][i]);
            for (int k = i + 1; k < n; k++) {
                if (Math.abs(aug[k][i]) > maxVal) {
                    maxVal = Math.abs(aug[k][i]);
                    max = k;
                }
            }
            // A largest pivot below 1e-12 means the column has no usable pivot, so the matrix is
            // treated as singular.
            if (maxVal < 1e-12) {
                return new double[0][0]; // Singulär
            }
            if (max != i) {
                double[] tmp = aug[i];
                aug[i] = aug[max];
                aug[max] = tmp;
            }
            double div = aug[i][i];
            for (int j = 0; j < 2 * n; j++) {
                // Normalising makes the pivot exactly 1; for example, a pivot of 2 halves every
                // entry in the row.
                aug[i][j] /= div;
            }
            for (int k = 0; k < n; k++) {
                if (k != i) {
                    double factor = aug[k][i];
                    for (int j = 0; j < 2 * n; j++) {
                        aug[k][j] -= factor * aug[i][j];
                    }
                }
            }
        }
        double[][] inv = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                inv[i][j] = aug[i][n + j];
            }
        }
        return inv;
    }
}
