/*
 * Stores window bounds through the settings serializer, so the window-bounds persister's load and
 * save become get and put on the stored value.
 */
package com.cm55.ve.settings;

import com.cm55.fx.winBounds.WindowBounds;
import com.cm55.fx.winBounds.WindowBoundsPersister;

public class BoundsStorage<T extends WindowBounds> 
  extends SettingSerializer<T>
  implements WindowBoundsPersister.LoadSave<T> {

  /**
   * Kept because targetClass must report the concrete bounds type passed to the constructor.
   */
  private Class<T> targetType;
  
  public BoundsStorage(Class<T> clazz) {
    super(clazz);
    this.targetType = clazz;
  }
  
 
  @Override
  public Class<T> targetClass() { 
    return targetType; 
  }
  
  @Override
  public T load() { 
    return get(); 
  }
  
  @Override
  public void save(T value) {
    put(value);
  }
}
