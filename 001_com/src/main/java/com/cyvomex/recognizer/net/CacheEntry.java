/*
 * Mutable key/stream pair held by AudioCache; the key starts empty and the stream null.
 */
package com.cyvomex.recognizer.net;

import java.io.InputStream;

final class CacheEntry
{
  public String key;
  public InputStream stream;
  final AudioCache cache;

  CacheEntry(AudioCache cache)
  {
    this.cache = cache;
    this.key = "";
  }
}
