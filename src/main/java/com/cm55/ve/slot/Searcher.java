/*
 * Contract for searching subtitle text: search returns hits, select acts on one.
 */
package com.cm55.ve.slot;

import java.util.List;

public interface Searcher {
  
  public interface SearchHit {
    String getText();
    public String getTime();
  }
  
  List<SearchHit> search(String[] words);
  
  public void select(SearchHit search);
  
}
