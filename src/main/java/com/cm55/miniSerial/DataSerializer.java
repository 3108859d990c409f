package com.cm55.miniSerial;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stores objects of one class in a {@link DataIO}, under the key of the class's {@link Serialized}
 * annotation.
 * The object is written as JSON by field name (static and transient fields skipped), so a field
 * missing from older data keeps the value the class's initialiser gives it.
 */
public class DataSerializer<T> {

  /**
   * One Gson instance is shared by every serializer. The special floating-point option lets NaN
   * and Infinity be written, where Gson would otherwise throw.
   */
  private static final Gson GSON = new GsonBuilder()
      .registerTypeHierarchyAdapter(File.class, new FileAdapter())
      .serializeSpecialFloatingPointValues()
      .create();

  private final DataIO dataIO;
  private final Class<T> clazz;
  private final long key;

  public DataSerializer(DataIO dataIO, Class<T> clazz) {
    Serialized serialized = clazz.getAnnotation(Serialized.class);
    // A key of 0 counts as no key.
    if (serialized == null || serialized.key() == 0)
      throw new IllegalArgumentException(clazz.getName() + " has no @Serialized key");
    this.dataIO = dataIO;
    this.clazz = clazz;
    this.key = serialized.key();
  }

  /**
   * Reads the stored object, a new instance on every call. When nothing is stored, or the stored
   * data no longer fits the class, returns a default instance made by the no-argument constructor.
   */
  public T get() {
    byte[] data = dataIO.getData(key);
    if (data != null) {
      try {
        // UTF-8 is used in both directions, matching put.
        T value = GSON.fromJson(new String(data, StandardCharsets.UTF_8), clazz);
        // Stored JSON null gives null, which is handled like missing data.
        if (value != null) return value;
      } catch (JsonParseException ex) {
        // Unreadable data is reported and replaced by a default, and the stored bytes stay as they
        // are until the next put. Other exceptions pass through.
        ex.printStackTrace();
      }
    }
    // An empty object gives the instance the constructor and field initialisers make.
    return GSON.fromJson("{}", clazz);
  }

  /** Stores the object under the class's key. */
  public void put(T value) {
    // This overwrites whatever was stored under the key.
    dataIO.putData(key, GSON.toJson(value, clazz).getBytes(StandardCharsets.UTF_8));
  }

  /** Writes a File as its path; Gson cannot reflect into java.io.File. */
  private static class FileAdapter extends TypeAdapter<File> {
    @Override
    public void write(JsonWriter out, File file) throws IOException {
      // A null file is written as JSON null and read back as null.
      if (file == null) out.nullValue();
      else out.value(file.getPath());
    }
    @Override
    public File read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      return new File(in.nextString());
    }
  }
}
