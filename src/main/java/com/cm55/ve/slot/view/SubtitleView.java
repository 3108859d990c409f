/*
 * The subtitle-editing timeline panel, built by its factory from the environment's
 * SubSlotRepository. It shares that repository's SlotsView as the timeline content and attaches
 * the drag handler.
 */
package com.cm55.ve.slot.view;

import com.cm55.ve.m.sub.SubSlotRepository;
import com.cm55.ve.playback.Environment;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

/**
 * 字幕編集MainView
 *
 */
public class SubtitleView extends com.cm55.ve.timeline2.TimelinePanel {

  @Inject private SlotDragHandler slotDragHandler;
  
  private SubSlotRepository subtitlesModel;
  
  /**
   * FactoryImplementation
   *
   */
  @Singleton
  public static class SubtitleViewFactory {
    @Inject private Provider<SubtitleView> provider;
    
    public SubtitleView create(Environment environ) {
      SubSlotRepository subtitlesModel = environ.get(SubSlotRepository.class);
      SubtitleView view = provider.get();
      view.init(environ, subtitlesModel);
      return view;
    }
  }
  
  public void init(Environment environ, SubSlotRepository subtitlesModel) {
    // The cast throws ClassCastException unless the repository's time index was created as a
    // SlotsView.
    super.initialize(environ, (SlotsView)subtitlesModel.getTimeIndex());
    this.subtitlesModel = subtitlesModel;
    // The handler later reaches the repository through getSubtitlesModel when a drag starts.
    slotDragHandler.attach(this, environ);
  }
  
  public SubSlotRepository getSubtitlesModel() {
    return subtitlesModel;
  }
  
}
