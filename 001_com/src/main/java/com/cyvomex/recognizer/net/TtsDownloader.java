/*
 * Turns text into speech audio from an HTTP service and keeps each reply in the shared AudioCache.
 * The host, task, language, gender and speed settings are static, so every instance shares them;
 * they build both the request query and the cache key language+gender+text+speedParam. fetchStream
 * walks SpeechHosts.hostList, makes each host current and tries downloadStream twice per host with
 * a 500 ms pause, and returns the first stream found or null.
 */
package com.cyvomex.recognizer.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public final class TtsDownloader
{
  private static String host = "";

  private URL url = null;

  private static String taskParam = "";

  private static String language = "";

  private static String gender = "";

  /**
   * Stays empty until setSpeed is called, so the 0.75 default below is not in the query or key
   * before that.
   */
  private static String speedParam = "";

  private static float speedLevel = 0.75F;

  private AudioCache cache = AudioCache.getInstance();
  public static void setHost(String host) {
    if (!SpeechHosts.hostList.contains(host)) {
      SpeechHosts.hostList.add(host);
    }
    TtsDownloader.host = host;
  }

  public static void setTaskParam(String taskParam) {
    TtsDownloader.taskParam = taskParam;
  }

  /**
   * Clamps to 0.5–2.0 before formatting: 3.0 gives "spd=2.0", 0.3 gives "spd=0.5", 1.2 gives
   * "spd=1.2".
   */
  public static void setSpeed(float speed) {
    if (speed >= 2.0)
      speedLevel = 2.0F;
    else if (speed <= 0.5) {
      speedLevel = 0.5F;
    }
    else speedLevel = speed;

    speedParam = ("spd=" + speedLevel);
  }

  public static void setLanguage(String language) {
    TtsDownloader.language = language;
  }

  public static void setGender(String gender) {
    TtsDownloader.gender = gender;
  }

  public final InputStream fetchStream(String text) {
    InputStream stream = null;
    boolean fetched = false;

    int size = SpeechHosts.hostList.size();
    for (int i = 0; i < size; ++i) {
      String host = (String)SpeechHosts.hostList.get(i);
      // Hosts come from the list itself, so setHost only makes this one current without adding it.
      setHost(host);

      for (int attempt = 0; attempt < 2; ++attempt) {
        stream = downloadStream(text);
        if (null != stream) {
          fetched = true;
          break;
        }
        try {
          Thread.sleep(500L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      if (fetched)
      {
        return stream;
      }
    }

    // Reached when every host failed or the list is empty; stream is then null.
    return stream;
  }

  private InputStream downloadStream(String text) {
    InputStream cacheStream = cache.get(language + gender + text + speedParam);

    if (cacheStream != null) {
      // the player read the cached stream to its end: play it again from the start
      ((ByteArrayInputStream) cacheStream).reset();
      return cacheStream;
    }
    int blockSize = 70;
    BufferedInputStream inputstream = null;
    HttpURLConnection connection = null;
    try {
      // Each setting is joined as its own query segment, e.g. task "t=t2s" and language "i=ch"; an
      // empty setting leaves an empty segment between ampersands.
      url = new URL("http://" + host + "/speechtrans/servlet?" + taskParam + "&" + language + "&" + gender + "&" + speedParam);
      if ((this.url != null) && (null != (connection = (HttpURLConnection)this.url.openConnection()))) {
        byte[] postBuffer = text.getBytes();
        int totalByte = 0;
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        connection.setRequestProperty(
          "Connection", 
          "Keep-Alive");
        connection.setRequestProperty(
          "Charset", 
          "UTF-8");

        connection.getOutputStream().write(postBuffer);
        connection.getOutputStream().close();
        // Non-200 replies and the exceptions caught below all end at the final return null, which
        // makes fetchStream retry.
        if (200!= connection.getResponseCode()) {
          throw new IOException("请求url失败");
        }
        InputStream reply;
        if (null == (reply = connection.getInputStream()))
        {
          throw new IOException("tts.getInputStream == null");
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        inputstream = new BufferedInputStream(reply);

        byte[] inputBuffer = new byte[blockSize];
        int readsize = inputBuffer.length;

        int dstPos = 0;
        int readbytes = 0;

        // only whole blocks of inputBuffer.length bytes are kept
        while (-1 != (readbytes = inputstream.read(inputBuffer, dstPos, readsize))) {
          // A short read advances dstPos and shrinks readsize so the next read fills the rest of
          // the block: reads of 30 then 40 bytes complete one 70-byte block.
          readsize -= readbytes;
          dstPos += readbytes;
          if (dstPos != inputBuffer.length)
            continue;
          bos.write(inputBuffer);

          readsize = inputBuffer.length;
          dstPos = 0;
          totalByte += inputBuffer.length;
        }

        reply.close();
        connection.disconnect();
        // Nulled so the finally block does not disconnect a second time.
        connection = null;

        // Audio of 1400 bytes or less (20 blocks) is treated as a failed download and is not
        // cached.
        if (totalByte <= 1400) {
          return null;
        }
        ByteArrayInputStream memstream = new ByteArrayInputStream(bos.toByteArray());

        cache.put(language + gender + text + speedParam, memstream);
        return memstream;


      }

    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    } catch (ProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      if (null != connection) {
        connection.disconnect();
      }
    }
    return null;
  }
}
