package com.cm55.fx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * The items a combo box offers, with the label shown for each and the key items are matched by.
 * When nullLabel is set, it is shown as an extra first row that stands for null.
 */
public class FxSelections<E> {

  /** The shown rows: nullLabel first when set, then one label per item. */
  public final List<String> labels;

  public final String nullLabel;

  public final List<E> items;

  /** Items with equal keys count as the same item. */
  public final Function<E, ?> keyGetter;

  public FxSelections(Function<E, String> labelGetter, Function<E, ?> keyGetter, String nullLabel,
      E[] items) {
    this.keyGetter = keyGetter;
    this.nullLabel = nullLabel;
    // A view over the array, so later writes to the array show in items but not in labels.
    this.items = Collections.unmodifiableList(Arrays.asList(items));
    List<String> list = new ArrayList<>();
    // With a nullLabel, row i of labels is items[i-1]. Without one, row i is items[i].
    if (nullLabel != null) list.add(nullLabel);
    for (E item : items) list.add(labelGetter.apply(item));
    this.labels = Collections.unmodifiableList(list);
  }
}
