package com.cm55.ve.mp4.cut;

/**
 * Cutter.cutAll asks this after each span, passing that span's end time; returning false stops
 * cutting.
 */
public interface CutContinue
{

  boolean shouldContinue(double time);
}
