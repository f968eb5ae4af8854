package com.amulyakhare.textdrawable.util;

import java.util.Random;

/**
 * Stand-in for TextDrawable's ColorGenerator: MATERIAL picks at random among a few material
 * colours, dark enough for white text.
 */
public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff7986cb, 0xff4fc3f7, 0xff4db6ac, 0xff81c784, 0xffff8a65);

    private final int[] colors;
    private final Random random = new Random();

    private ColorGenerator(int... colors) {
        this.colors = colors;
    }

    public int getRandomColor() {
        return colors[random.nextInt(colors.length)];
    }
}
