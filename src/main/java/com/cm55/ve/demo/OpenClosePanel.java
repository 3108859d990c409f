/*
 * Lays out a main node beside a collapsible side panel, with the opened property choosing between
 * two layouts. When closed, the main node fills the pane and a small check box sits at its
 * bottom-right corner; when opened, a panel holding the extra content and a close check box takes
 * a fixed strip on the right. Both check boxes are bound to opened, and a change listener swaps
 * their visibility.
 */
package com.cm55.ve.demo;

import com.cm55.fx.FxBorderPane;
import com.cm55.fx.FxCheckBox;
import com.cm55.fx.FxNode;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.layout.Pane;

public class OpenClosePanel {

  private Pane panel;

  private FxCheckBox openCheck = new FxCheckBox();
  private FxCheckBox closeCheck;
  
  private SimpleBooleanProperty opened = new SimpleBooleanProperty();
  private FxBorderPane.Ver openPanel;
  
  public OpenClosePanel(FxNode mainPanel, FxNode openContent, String closeText) {
    openCheck.bind(opened);

    closeCheck = new FxCheckBox(closeText);
    closeCheck.bind(opened);
         
    // The listener only toggles visibility; positions change on the next layout pass, which reads
    // opened again.
    opened.addListener((o,ov,v)->updateVisibility(v));
    
    openPanel = new FxBorderPane.Ver(null, openContent, closeCheck);
    
    panel = new Pane() {
      @Override
      public void layoutChildren() {
        super.layoutChildren();
        double width = getWidth();
        double height = getHeight();
        
        if (opened.get()) layoutOpen(width, height); else layoutClosed(width, height);        
      }
      
      private void layoutOpen(double width, double height) {
        openPanel.node().setVisible(true);
        openCheck.node().setVisible(false);
                
        Pane openPanelPane = openPanel.node();
        double openPanelPref = openPanelPane.getPrefWidth();
        // The strip width is fixed at 100: in a 600-wide pane the main node spans 0 to 500 and the
        // side panel 500 to 600.
        openPanelPref = 100;
        
        System.out.println("openState "+openPanelPref);
        mainPanel.node().relocate(0, 0);        
        mainPanel.node().resize(width - openPanelPref, height);
        openPanelPane.relocate(width - openPanelPref, 0);
        openPanelPane.resize(openPanelPref, height);        
      }
      
      private void layoutClosed(double width, double height) {
        openPanel.node().setVisible(false);
        openCheck.node().setVisible(true);
        
        System.out.println("closeState");
        mainPanel.node().relocate(0, 0);
        mainPanel.node().resize(width, height);
        // Places the check box flush right and 5 pixels above the bottom edge, using its current
        // size.
        openCheck.node().relocate(width - openCheck.node().getWidth(), height - openCheck.node().getHeight()-5);
        // The hidden side panel is also moved off to x 1000.
        openPanel.node().relocate(1000, 0);
        
      }
    };
    panel.getChildren().addAll(
      mainPanel.node(), openCheck.node(), openPanel.node()
    );
    
  }
  
  private void updateVisibility(boolean v) {
    if (v) {
      System.out.println("openChecked");
      openCheck.node().setVisible(false);
      openPanel.node().setVisible(true);
      
    } else {
      System.out.println("closeChecked");
      openCheck.node().setVisible(true);
      openPanel.node().setVisible(false);
    }
  }
  
  public Pane getPane() { return panel; }
}
