package com.cm55.ve.mp4.movie;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * The source the cut and join windows read movies through: the chunks isoparser asks for come from
 * few mappings of the file (Linux allows a process about 65,000), and close() unmaps them.
 */
public class MappedDataSourceTest {

  @Test
  public void mapsChunksFromFewMappings() throws Exception {
    File file = File.createTempFile("source", ".mp4");
    file.deleteOnExit();
    // 8 MiB of seeded random bytes, the same on every run, so a misplaced chunk shows as a
    // mismatch.
    byte[] bytes = new byte[8 << 20];
    new Random(1).nextBytes(bytes);
    Files.write(file.toPath(), bytes);

    MappedDataSource source = new MappedDataSource(file);
    // This walks from the end back to the start, with 3000-byte chunks overlapping by 2000; that
    // is over 8000 reads, so one mapping per read would show in the count.
    for (int position = bytes.length - 3000; position >= 0; position -= 1000) {
      ByteBuffer chunk = source.map(position, 3000);
      byte[] read = new byte[chunk.remaining()];
      chunk.get(read);
      assertArrayEquals(Arrays.copyOfRange(bytes, position, position + 3000), read);
    }
    // Fewer than 10 mappings for all those reads.
    assertTrue(mappings(file) < 10, mappings(file) + " mappings");
    source.close();
    // Every mapping of the file is gone after close().
    assertEquals(0, mappings(file));
  }

  /** The mappings of the file that the process holds */
  static long mappings(File file) throws Exception {
    // Linux only: each line of /proc/self/maps for a mapped file ends with its path.
    return Files.readAllLines(Path.of("/proc/self/maps")).stream().filter(line -> line.endsWith(file.getPath())).count();
  }
}
