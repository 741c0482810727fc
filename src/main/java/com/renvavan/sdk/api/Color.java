/*
 * Stores four doubles in constructor order r, g, b, a and returns them unchanged;
 * Content.getLineColor hands out instances.
 */
package com.renvavan.sdk.api;

/**
 * Immutable Color.
 */
public final class Color {
    /**
     * No clamping or validation: any double, including NaN or a negative value, is kept as given.
     */
    public Color(
            double r,
            double g,
            double b,
            double a) {
        this.mR = r;
        this.mG = g;
        this.mB = b;
        this.mA = a;
    }

    public double getR() {
        return mR;
    }

    public double getG() {
        return mG;
    }

    public double getB() {
        return mB;
    }

    public double getA() {
        return mA;
    }

    @Override
    public String toString() {
        // Prints all four components in r, g, b, a order.
        return "Color{" +
                "mR=" + mR +
                "," + "mG=" + mG +
                "," + "mB=" + mB +
                "," + "mA=" + mA +
                "}";
    }

    final double mR;
    final double mG;
    final double mB;
    final double mA;
}
