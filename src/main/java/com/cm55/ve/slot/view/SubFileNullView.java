/*
 * A SubFileView with no display: the factory's init ignores the SubFile, addView and refresh do
 * nothing, and removeView throws IllegalStateException for any child.
 */
package com.cm55.ve.slot.view;

import com.cm55.ve.slot.Invalidatable;
import com.cm55.ve.slot.SubFile;
import com.cm55.ve.slot.SubFileView;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

public class SubFileNullView implements SubFileView {

  /**
   * Factory implementation
   *
   */
  @Singleton
  public static class SubFileNullViewFactory {
    @Inject private Provider<SubFileNullView>provider;
    public SubFileNullView create(SubFile subFile) {
      SubFileNullView impl = provider.get();
      impl.init(subFile);
      return impl;
    }
  }

  private void init(SubFile subFile) {
  }

  @Override
  public void addView(Invalidatable child) {
  }
  
  @Override
  public void removeView(Invalidatable child) {
    throw new IllegalStateException();
  }

  @Override
  public void refresh() {
  }

}
