/*
 * Wraps one packed ARGB colour, 8 bits per channel with alpha in the top byte, and can replace its
 * alpha.
 */
package com.utils;

public final class Pixel {
    int argb;

    public Pixel(int argb) {
        this.argb = argb;
    }

    public final int getAlpha() {
        // The mask is needed because >> copies the sign bit, so alpha values of 128 and above
        // would otherwise come out negative.
        int alpha = (this.argb >> 24) & 0x000000FF;
        return alpha;
    }

    private int getBlue() {
        return (this.argb) & 0x000000FF;
    }

    private int getGreen() {
        return (this.argb >> 8) & 0x000000FF;
    }

    private int getRed() {
        return (this.argb >> 16) & 0x000000FF;
    }

    public final void setAlpha(int value) {
        if (value < 0) {
            value = 0;
        }
        if (value > 255) {
            value = 255;
        }
        int a = value << 24;
        int r = this.getRed() << 16;
        int g = this.getGreen() << 8;
        int b = this.getBlue();
        // The channels do not overlap, so the sum equals a bitwise OR. For example, a value of 300
        // is clamped to 255 and fills the top byte.
        this.argb = a + r + g + b;
    }

    @Override
    public final String toString() {
        return "Pixel red=" + this.getRed() + " green=" + this.getGreen() + " blue=" + this.getBlue();
    }
}
