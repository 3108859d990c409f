/*
 * Shows two stacked time labels, the current playback position and the media duration, both
 * formatted by TimeFormat.formatMillis. Until media loads they show a dash placeholder. onLoaded
 * resets the position to zero and shows the new length, and each time change rewrites the
 * position. Only the factory calls build, after Guice injection.
 */
package com.cm55.ve.playback;

import com.cm55.fx.FxBox;
import com.cm55.fx.FxLabel;
import com.cm55.fx.FxNode;
import com.cm55.fx.FxUnmanageChild;
import com.cm55.ve.media.MediaController;
import com.cm55.ve.timeline3.TimeFormat;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;

/**
 * 現在のポジションに対応する時間ラベルを表示する
 */
public class TimeLabel implements FxNode {

	private FxUnmanageChild wrapper;
	private FxBox.Ver box;
	private FxLabel positionLabel;
	private FxLabel durationLabel;
	/**
	 * Length of the loaded media in milliseconds, as last reported by onLoaded.
	 */
	private long duration;

	private void build(Environment environ) {

		// Both labels share this one 12-point font.
		Font font = Font.font(environ.getFontFamily(), 12);

		positionLabel = new FxLabel("----:--:--.---");
		positionLabel.node().setFont(font);

		 durationLabel = new FxLabel("----:--:--.---");
		durationLabel.node().setFont(font);

		box = new FxBox.Ver();
		box.addAll(positionLabel, durationLabel);

		MediaController mediaControl = environ.mediaControl;

		mediaControl.onLoaded((loaded) -> {
      positionLabel.setText(TimeFormat.formatMillis(0));
      duration = loaded.length;
      durationLabel.setText(TimeFormat.formatMillis(duration));
      
			// 文字列が長くなったときにエリアが伸びないので、明示的に再レイアウトさせて再計算させる必要がある
			// UnmanageLayoutを使っているためなのかもしれないが.....
			// 以下のようにwrapperをrequestLayoutさせないと、旧幅のサポートのままになってしまった。
			wrapper.node().requestLayout();
		});

		mediaControl.onTimeChanged((position) -> {
			positionLabel.setText(TimeFormat.formatMillis(position.time));
		});

		wrapper = new FxUnmanageChild(box);
	}

	@Singleton
	public static class TimeLabelFactory {
	  @Inject private Provider<TimeLabel> provider;
	  public TimeLabel create(Environment environ) {
	    TimeLabel label = provider.get();
	    label.build(environ);
	    return label;
	  }
	}
	
	public Region getRegion() {
		return wrapper.node();
	}

	public Region getContentRegion() {
		return wrapper.node();
	}

  @Override
  public Node node() {
    return getContentRegion();
  }
}
