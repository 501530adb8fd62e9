// Replacement for zomato photofilters' SubFilter: one colour step, as a 4x5 colour matrix that Filter applies.
package com.zomato.photofilters.imageprocessors;

/**
 * An abstract class here; the library's SubFilter is an interface.
 */
public abstract class SubFilter {

    final float[] matrix;

    protected SubFilter(float[] matrix) {
        this.matrix = matrix;
    }
}
