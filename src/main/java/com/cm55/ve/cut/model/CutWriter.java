/*
 * Cuts a media file at the given points and writes one output per enabled point. Instances come
 * from CutWriterFactory, which calls initialize before returning, and cutAndSave depends on it.
 * Subtitles are cut first on a best-effort basis, with failures printed and ignored. The movie cut
 * is then handed to CutSession, which gets every mark with its enabled flag and pulls output files
 * in order from a provider.
 */
package com.cm55.ve.cut.model;

import com.cm55.ve.cut.model.CutSetting.SubtitleFormat;
import com.cm55.ve.mp4.cut.CutContinue;
import com.cm55.ve.mp4.cut.CutMark;
import com.cm55.ve.mp4.cut.CutSession;
import com.cm55.ve.mp4.cut.OutputFileProvider;
import com.cm55.ve.slot.Cutter;
import com.cm55.ve.slot.Cutter.CutterFactory;
import com.cm55.ve.timeline3.TimeRangeImpl;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * カット位置からのファイルの出力を行う。
 */
public class CutWriter {
	
	@Singleton
	public static class CutWriterFactory {
		
		@Inject private Provider<CutWriter> writerProvider;
		
		public CutWriter create(List<CutPoint>points, File mediaFile, CutSetting setting) {
			CutWriter writer = writerProvider.get();
			writer.initialize( points, mediaFile, setting);
			return writer;
		}
		
	}
	
	private List<CutPoint> points;
	private File mediaFile;
	private CutSetting setting;
	
	/**
	 * Points are expected in time order, since each subtitle segment ends at the next point's
	 * time.
	 */
	private void initialize(List<CutPoint>points, File mediaFile, CutSetting setting) {
		this.points = points;
		this.mediaFile = mediaFile;
		this.setting = setting;
	}
		
	@Inject private CutterFactory cutterFactory;
			
	/**
	 * カットを行い、ファイルに出力する。
	 */
	public List<String> cutAndSave(CutSession cutter, CutContinue progress) {
		cutSubtitleFiles();
		return cutMovies(cutter, progress);
	}
		
	private void cutSubtitleFiles() {
		if (setting.subFileCut == SubtitleFormat.NONE) return;
			
		File mediaFolder = mediaFile.getParentFile();
		String mediaName = mediaFile.getName();
		// The subtitle source is the media name with its extension replaced, in the same folder
		// ("a.mp4" with SRT gives "a.srt"); a media name without a dot skips subtitles.
		int index = mediaName.lastIndexOf('.');
		if (index < 0) return;
		File srcFile = new File(
				mediaFolder,
				mediaName.substring(0, index)+setting.subFileCut.extension);
			
		try {
			Cutter cutter = cutterFactory.create(srcFile);
		
			for (int i = 0; i < points.size(); i++) {
				CutPoint curr = points.get(i);
				// A disabled point writes nothing but still ends the previous segment; points at 0
				// (enabled) and 5000 (disabled) give one segment from 0 to 5000.
				if (!curr.enabled.get()) continue;
				long start = curr.getNodeTime().millis;
				long end;
				if (i < points.size() - 1) {
					CutPoint next = points.get(i+1);
					end = next.getNodeTime().millis;
				} else {
					// The last segment is open-ended, running up to Integer.MAX_VALUE ms.
					end = Integer.MAX_VALUE;
				}
				File destFile = setting.getSubtitleFile(curr.number.get());
				cutter.cutAndWrite(TimeRangeImpl.between( start,  end), destFile);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// ここでエラーが発生しても無視
		}				
	}
		
	private List<String> cutMovies(CutSession cutter, CutContinue progress) {
		List<File> mp4Output = new ArrayList<>();
		List<CutMark> cutMarks = new ArrayList<>();
		for (CutPoint cutPoint: points) {
			// Every point becomes a mark, disabled ones too, so the session sees all boundaries;
			// only enabled points add an output file.
			cutMarks.add(new CutMark(cutPoint.getNodeSeconds().seconds, cutPoint.enabled.get()));
			if (!cutPoint.enabled.get()) continue;
			mp4Output.add(setting.getOutputFile(cutPoint.number.get()));
		}
			
		// Each call hands out the next file in enabled-point order, and a call beyond the list
		// throws IndexOutOfBoundsException.
		OutputFileProvider output = new OutputFileProvider() {
			int index = 0;
			@Override
			public File getOutputFile() {
				return mp4Output.get(index++);
			}
		};
		return cutter.cut(cutMarks.toArray(new CutMark[0]), output, progress);
	}
}
