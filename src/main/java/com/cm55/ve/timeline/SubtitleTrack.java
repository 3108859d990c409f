/*
 * Timeline panel for a concatenated subtitle list: it hands the model's time index, cast to
 * SubFileTrackPanel, to the base panel and attaches the drag handler that moves files or seeks.
 * Built through SubtitleTrackFactory, which runs initialize right after injection.
 */
package com.cm55.ve.timeline;

import com.cm55.ve.concatui.model.ConcatListModel;
import com.cm55.ve.playback.Environment;
import com.cm55.ve.timeline2.TimelinePanel;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

/**
 * 全体のタイムライン。
 */
public class SubtitleTrack extends TimelinePanel {

  @Inject
  private SlotDragHandler dragHandler;
  
  @Singleton
  public static class SubtitleTrackFactory {
    @Inject
    private Provider<SubtitleTrack> provider;
    public SubtitleTrack create(Environment environ, ConcatListModel subtitlesModel) {
      SubtitleTrack track = provider.get();
      track.initialize(environ, subtitlesModel);
      return track;
    }
  }
  
  private ConcatListModel subtitlesModel;
  
  /**
   * 初期化する。
   */
  public void initialize(Environment environ, ConcatListModel subtitlesModel) {
    // The cast throws unless the model's time index is a SubFileTrackPanel.
    super.initialize(environ, (SubFileTrackPanel)subtitlesModel.getTimeIndex());
    this.subtitlesModel = subtitlesModel;
    
    // The drag handler is injected per track and reads getSubtitlesModel during drags.
    dragHandler.attach(this, environ);
  }
  
  /**
   * Returns the stored model; the drag handler uses it to find and move slots.
   */
  public ConcatListModel getSubtitlesModel() {
    return subtitlesModel;
  }
 
  
}
