package com.cyvomex.recognizer.speak;

/**
 * Maps gender codes to the "g=" parameter added to TTS requests.
 */
final class GenderParams
{
  protected static final String M = "g=m";
  protected static final String F = "g=f";
  protected static final String U = "g=";

  // 2 selects a female voice, 1 a male voice, anything else leaves it unspecified
  static String toParam(int gender) {
    if (2 == gender) {
      return F;
    }
    if (1 == gender) {
      return M;
    }
    return U;
  }
}
