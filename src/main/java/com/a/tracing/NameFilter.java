/*
 * Base tracer holding the simple class names whose output may pass; setNames keeps the caller's
 * set itself, while getNames returns a copy.
 */
package com.a.tracing;

import java.util.HashSet;
import java.util.Set;

public abstract class NameFilter implements Tracer {
  protected Set<String> names = new HashSet<>();
  
  public void setNames(Set<String> names) {
    this.names = names;
  }
  
  public HashSet<String> getNames() {
    return new HashSet<String>(names);
  }
  
  public boolean isNameListed(String name) {
    return names.contains(name);
  }
}
