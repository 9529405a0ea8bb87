/*
 * Shared, lazily created cache of key/stream pairs, ordered from least to most recently used: put
 * appends and get moves a hit to the end, both under the instance lock.
 */
package com.cyvomex.recognizer.net;

import java.io.InputStream;
import java.util.ArrayList;

public final class AudioCache
{
  private ArrayList entries = new ArrayList();

  private static AudioCache instance = null;

  public static AudioCache getInstance()
  {
    if (null == instance) {
      instance = new AudioCache();
    }

    return instance;
  }

  public final void put(String key, InputStream stream) {
    synchronized (this) {
      CacheEntry entry;
      // reuse the oldest entry once the cache is full
      if (this.entries.size() <= 100)
        entry = new CacheEntry(this);
      else {
        // A new entry is made while the list holds at most 100, so it grows to 101; from then on
        // the head is taken and refilled, keeping the size at 101.
        entry = (CacheEntry)this.entries.remove(0);
      }
      entry.key = key;
      entry.stream = stream;
      this.entries.add(entry);
    }
  }

  public final InputStream get(String key) {
    InputStream stream = null;
    synchronized (this) {
      int size = this.entries.size();
      for (int i = 0; i < size; ++i) {
        CacheEntry entry = (CacheEntry)this.entries.get(i);
        // A null key never matches, and a matching entry with a null stream counts as a miss and
        // is not moved.
        if ((null != key) && (key.equals(entry.key)))
          stream = entry.stream;
        else {
          stream = null;
        }
        if (null != stream) {
          this.entries.remove(i);
          this.entries.add(entry);
          break;
        }
      }

      return stream;
    }
  }
}
