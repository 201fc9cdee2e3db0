/*
 * Font keys by colour, size and weight, each mapped to FontImage offsets.
 */
package com.yg;

public enum VirtualFont {
    BLACK_12, WHITE_12, BLACK_12_BOLD, WHITE_12_BOLD,
    BLACK_14, WHITE_14, BLACK_14_BOLD, WHITE_14_BOLD,
    BLACK_16_BOLD, WHITE_16_BOLD,
    BLACK_20_BOLD, WHITE_20_BOLD,
}
