package com.cm55.ve.settings;

import com.cm55.miniSerial.DataIO;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one storage behind every SettingSerializer.
 * Each key is kept in its own file, &lt;key&gt;.dat, in the folder given to {@link #init(File)}, so
 * settings survive a restart. Serializers are created before init runs, so nothing is read until
 * data is asked for. Until init, stores stay in memory (a program started without init keeps its
 * settings only while it runs); once initialised, every store is written through at once.
 */
public class SettingsHub implements DataIO {

  /**
   * Created eagerly, so get() never returns null.
   */
  private static final SettingsHub instance = new SettingsHub();

  /** The settings folder, null until init. */
  private File folder;

  /** Stored data not yet written to the folder. */
  private final Map<Long, byte[]> pending = new LinkedHashMap<>();

  private SettingsHub() {}

  public static SettingsHub get() {
    return instance;
  }

  /**
   * Uses the folder, creating it if missing, and writes there what was stored before.
   * @throws IOException if the folder cannot be created
   */
  public static void init(File folder) throws IOException {
    // An existing directory is used as is; mkdirs also creates any missing parent folders.
    if (!folder.isDirectory() && !folder.mkdirs())
      throw new IOException("Cannot create " + folder.getAbsolutePath());
    synchronized (instance) {
      instance.folder = folder;
      // Flushes values put before init, which until now were kept only in memory.
      instance.save();
    }
  }

  /** The settings folder given to init, null before. */
  synchronized File getFolder() {
    return folder;
  }

  @Override
  public synchronized <T> byte[] getData(long id) {
    byte[] data = pending.get(id);
    // Pending bytes are newer than the file, so they win. Before init, only memory is consulted.
    if (data != null || folder == null) return data;
    File file = fileOf(id);
    // A missing file means the key was never saved. A read error is also reported as null.
    if (!file.exists()) return null;
    try {
      return Files.readAllBytes(file.toPath());
    } catch (IOException ex) {
      ex.printStackTrace();
      return null;
    }
  }

  @Override
  public synchronized void putData(long id, byte[] data) {
    // A later put for the same key replaces the pending bytes, so only the latest value is
    // written.
    pending.put(id, data);
    save();
  }

  /**
   * Writes what is not yet in the folder; does nothing before init. A write that fails stays
   * pending for the next save.
   */
  public synchronized void save() {
    if (folder == null) return;
    for (Iterator<Map.Entry<Long, byte[]>> it = pending.entrySet().iterator(); it.hasNext();) {
      Map.Entry<Long, byte[]> entry = it.next();
      try {
        Files.write(fileOf(entry.getKey()).toPath(), entry.getValue());
        // Removed only after a successful write, so a failed entry is retried on the next save.
        it.remove();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  private File fileOf(long id) {
    // A key of -5 becomes -5.dat, so negative keys keep their minus sign.
    return new File(folder, id + ".dat");
  }
}
