package com.cm55.ve.mp4.movie;

import com.googlecode.mp4parser.FileDataSourceImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * MP4ファイルをmapするときリークするMappedByteBufferを「手動」で釈放する。
 *
 */
public class MappedDataSource extends FileDataSourceImpl
{
  // sun.misc.Cleanerクラスが存在するか
  private static Method cleanMethod;
  // マップしたByteBufferをバッファリングするリスト
  private BufferNode buffers;

  // ByteBufferクラス毎のcleanerメソッド
  private static Map<Class<?>, Method> directCleaners;

  static {
    // sun.misc.Cleanerクラスの存在を確認
    try {
      // Reflection keeps the class loadable where sun.misc.Cleaner is absent; then cleanMethod
      // stays null and map() records nothing, so close() frees no buffer early.
      cleanMethod    = Class.forName("sun.misc.Cleaner").getMethod("clean");
      cleanMethod.setAccessible(true);
    }
    catch (Exception ex) {
      cleanMethod = null;
    }
    // Cache of the cleaner() accessor per concrete buffer class, shared by all instances and
    // guarded by the static synchronized cleanBuffer.
    directCleaners = new HashMap<Class<?>, Method>();
  }

  public MappedDataSource(File file) throws FileNotFoundException {
    super(file);
  }

  @Override
  public synchronized ByteBuffer map(long startPosition, long size) throws IOException {
    // Only direct buffers with a cleaner available are recorded; heap buffers are left to the
    // garbage collector.
    ByteBuffer bb = super.map(startPosition, size);
    if (bb.isDirect() && cleanMethod != null) {
      // Newest first: close() releases buffers in reverse order of mapping.
      buffers = new BufferNode(buffers, bb);
    }
    return bb;
  }

  @Override
  public void close() throws IOException {
    while (buffers != null) {
      // A soft reference the collector already cleared yields null, which cleanBuffer skips.
      cleanBuffer(buffers.bufferRef.get());
      buffers = buffers.next;
    }
    super.close();
  }

  private synchronized static void cleanBuffer(ByteBuffer buffer) {
    if (buffer == null) return;
    Method directCleaner = directCleaners.get(buffer.getClass());
    if (directCleaner == null) {
      try {
        // A buffer class with no public cleaner() is skipped silently and never cached, so the
        // lookup is retried next time.
        directCleaner = buffer.getClass().getMethod("cleaner");
        directCleaner.setAccessible(true);
      }
      catch (Exception ex) {
        return;
      }
      directCleaners.put(buffer.getClass(), directCleaner);
    }

    try {
      // Failures while cleaning are swallowed so close() still reaches super.close().
      cleanMethod.invoke(directCleaner.invoke(buffer));
    }
    catch (Exception e) {
      // この例外は無視する
    }
    buffer = null;
  }
  
  /**
   * Singly linked stack of soft references, so recording a buffer alone does not keep it
   * reachable.
   */
  static class BufferNode
  {
    BufferNode(BufferNode next, ByteBuffer buffer) {
      this.next = next;
      this.bufferRef = new SoftReference<ByteBuffer>(buffer);
    }

    BufferNode next;

    SoftReference<ByteBuffer> bufferRef;

  }

}
