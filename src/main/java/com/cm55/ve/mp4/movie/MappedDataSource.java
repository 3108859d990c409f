package com.cm55.ve.mp4.movie;

import com.googlecode.mp4parser.FileDataSourceImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * MP4ファイルをmapするときリークするMappedByteBufferを「手動」で釈放する。
 * Each chunk isoparser asks for is a slice of a larger region, mapped once, so a long movie needs
 * few mappings (Linux allows about 65,000 a process).
 */
public class MappedDataSource extends FileDataSourceImpl
{
  // Regions start at multiples of this size and reach one size further, so that any chunk of up
  // to this size lies in the region it starts in; the file's end may cut a region short.
  private static final long REGION_SIZE = 64L << 20;

  // sun.misc.Unsafe.invokeCleanerが存在するか
  private static Object unsafe;
  private static Method cleanMethod;
  // マップしたByteBufferをバッファリングするリスト
  private BufferNode buffers;

  static {
    // sun.misc.Unsafeの存在を確認
    try {
      // Reflection keeps the class loadable where sun.misc.Unsafe is absent; then cleanMethod
      // stays null, and close() frees no buffer early.
      Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
      field.setAccessible(true);
      unsafe = field.get(null);
      cleanMethod = unsafe.getClass().getMethod("invokeCleaner", ByteBuffer.class);
    }
    catch (Exception ex) {
      cleanMethod = null;
    }
  }

  public MappedDataSource(File file) throws FileNotFoundException {
    super(file);
  }

  @Override
  public synchronized ByteBuffer map(long startPosition, long size) throws IOException {
    // A chunk within a region mapped before is a slice of it; a region the collector already
    // cleared is passed over.
    for (BufferNode node = buffers; node != null; node = node.next) {
      ByteBuffer region = node.bufferRef.get();
      if (region != null && node.position <= startPosition
          && startPosition + size <= node.position + region.capacity()) {
        return region.slice((int)(startPosition - node.position), (int)size);
      }
    }
    long regionStart = startPosition / REGION_SIZE * REGION_SIZE;
    ByteBuffer bb = super.map(regionStart, Math.max(startPosition - regionStart + size,
        Math.min(2 * REGION_SIZE, size() - regionStart)));
    // Newest first: close() releases buffers in reverse order of mapping.
    buffers = new BufferNode(buffers, bb, regionStart);
    return bb.slice((int)(startPosition - regionStart), (int)size);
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
    if (buffer == null || cleanMethod == null) return;
    try {
      // Failures while cleaning are swallowed so close() still reaches super.close().
      cleanMethod.invoke(unsafe, buffer);
    }
    catch (Exception e) {
      // この例外は無視する
    }
    buffer = null;
  }
  
  /**
   * Singly linked stack of soft references, so recording a buffer alone does not keep it
   * reachable; the slices handed out do. position is where the buffer starts in the file.
   */
  static class BufferNode
  {
    BufferNode(BufferNode next, ByteBuffer buffer, long position) {
      this.next = next;
      this.bufferRef = new SoftReference<ByteBuffer>(buffer);
      this.position = position;
    }

    BufferNode next;

    long position;

    SoftReference<ByteBuffer> bufferRef;

  }

}
