/*
 * Debugging aid that prints JavaFX layout state. It reads Parent's non-public layoutFlag,
 * layoutRoot and children fields through reflection, and walks the scene graph from the root of
 * the target node's scene. The fields are resolved once in the static initializer, so if any of
 * them is missing, loading the class fails with a RuntimeException.
 */
package com.cm55.ve.timeline3;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;

import java.lang.reflect.Field;

public class LayoutDumper {

  static Field layoutFlagField;
  static Field layoutRootField;
  static Field childrenField;
  
  // Parentの非公開フィールドをリフレクションで取得する
  static {
    try {
      layoutFlagField = Parent.class.getDeclaredField("layoutFlag");
      layoutFlagField.setAccessible(true);
      
      layoutRootField = Parent.class.getDeclaredField("layoutRoot");
      layoutRootField.setAccessible(true);
      
      childrenField = Parent.class.getDeclaredField("children");
      childrenField.setAccessible(true);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }
  
  private Node target;
  private Parent root;
  
  public LayoutDumper(Node target) {
    this.target = target;
  }
  
  private void ensureRoot() {
    if (root != null) return;
    // The root is looked up on first use, so the target must already belong to a scene then; the
    // root found first is kept afterwards.
    root = target.getScene().getRoot();
  }
  
  public void dump() {
    ensureRoot();
    // An anonymous class carries the recursive walk. Only children that are Parents are visited
    // and printed, each level indented by one more space.
    new Object()  {
      void walk(String indent, Parent parent) {
        dumpNode(indent, parent);
        for (Node node: childrenOf(parent)) {
          if (node instanceof Parent) {
            walk(indent + " ", (Parent)node);
          }
        }
      }
    }.walk("", root);
  }
  
  public void dumpNode(String indent, Parent parent) {
    ensureRoot();
    
    try {
      // Each printed line shows the node's layout flag and layout root as their string forms.
      System.out.println(indent+"layoutFlag "+layoutFlagField.get(parent)+", layoutRoot:"+layoutRootField.get(parent));
    } catch (Exception ex) { throw new RuntimeException(ex); }
  }
  
  @SuppressWarnings("unchecked")
  private ObservableList<Node> childrenOf(Parent parent) {
    try {
      return (ObservableList<Node>)childrenField.get(parent);
    } catch (Exception ex) { throw new RuntimeException(ex); }
  }
  
}
