/*
 * Holds the settings for cutting a media file into numbered outputs. The output folder, number
 * offset and digit count are serialized; the input name parts and subtitle format are transient.
 * setInputFile must run before any name is built, because formatNumber reads baseFileName and
 * dotExt. CutSettingStore is the singleton serializer for this class.
 */
package com.cm55.ve.cut.model;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.ParentCheckedPath;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

import java.io.File;

/**
 * MP4カットに使用した設定を表す
 */
@Serialized(key=8472885739372586855L)
public class CutSetting {
	
	// 出力先
	public ParentCheckedPath outputDir = new ParentCheckedPath();
	
	// 番号のオフセット
	public int numOffset = 0;
	
	// 番号の桁数
	public int numDigits = 3;
	
	// 入力ファイル名
	public transient String inputFileName;
	/**
	 * baseFileName is the input name without its last extension plus a trailing hyphen, and dotExt
	 * keeps the leading dot.
	 */
	public transient String baseFileName;
	public transient String dotExt;
	
	// 字幕ファイルのカット出力形式
	public transient SubtitleFormat subFileCut = SubtitleFormat.NONE;
	
	/**
	 * The extension is appended to subtitle output names; NONE has an empty extension and turns
	 * subtitle output off.
	 */
	public enum SubtitleFormat {
		NONE("NONE", ""), SRT("SRT", ".srt"), SBV("SBV",".sbv");
		public final String description;
		public final String extension;
		/**
		 * Built in the static block in declaration order, so descriptions[i] matches
		 * copyValues()[i].
		 */
		public static final String []descriptions;
		static {			
			SubtitleFormat values[] = SubtitleFormat.copyValues();
			descriptions = new String [values.length];
			for (int i = 0; i < values.length; i++) {
				descriptions[i] = values[i].description;
			}
		}
		public static SubtitleFormat[]copyValues() {return values().clone();}
		public static SubtitleFormat fromName(String name) {return Enum.valueOf(SubtitleFormat.class, name);}
		private SubtitleFormat(String description, String extension) {
			this.description = description;
			this.extension = extension;
		}
	}
	
	@Override
	public String toString(){
		return outputDir+","+numOffset+","+numDigits+","+inputFileName+","+baseFileName+","+dotExt;		
	}
	
	/**
	 * outputDir is copied through its own copy method; the other fields are plain assignments.
	 */
	public CutSetting copy() {
		CutSetting that = new CutSetting();
		that.outputDir = this.outputDir.copy();
		that.numOffset = this.numOffset;
		that.numDigits = this.numDigits;
		that.inputFileName = this.inputFileName;
		that.baseFileName = this.baseFileName;
		that.dotExt = this.dotExt;
		that.subFileCut = this.subFileCut;
		return that;
	}
		
	public void setInputFile(String inputFileName) {
		// Passing the current name again keeps the offset, while a new name resets numOffset to 0.
		// A null name throws NullPointerException.
		if (inputFileName.equals(this.inputFileName)) return;
		
		this.numOffset = 0;
		this.inputFileName = inputFileName;
		// Splits at the last dot: "clip.v1.mp4" gives base "clip.v1-" and ext ".mp4", and "clip"
		// gives "clip-" and "".
		int dot = inputFileName.lastIndexOf('.');
		if (dot < 0) {
			baseFileName = inputFileName+"-";
			this.dotExt = "";
		} else {
			baseFileName = inputFileName.substring(0, dot)+"-";
			this.dotExt = inputFileName.substring(dot);
		}
	}

	public String getBaseFileName() {
		return baseFileName;
	}
	
	public String getDotExt() {
		return dotExt;
	}
		
	private String formatNumber(int number) {
		// numOffset is added before zero padding to numDigits; with base "clip-", 3 digits, offset
		// 10 and number 2 the result is "clip-012". Longer numbers are printed in full, not cut.
		return String.format("%s%0"+numDigits+"d", baseFileName, numOffset + number);		
	}
	
	/**
	 * カット番号を指定して出力ファイル名を返す
	 */
	public String getFileName(int number) {
		return formatNumber(number) + dotExt;
	}
	
	public String getSubtitleFileName(int number) {
		// Returns null when subtitle output is NONE.
		if (subFileCut == SubtitleFormat.NONE)  return null;
		return formatNumber(number) + subFileCut.extension;
	}
	
	public File getOutputFile(int number) {
		return new File(outputDir.getFile(), getFileName(number));
	}
		
	public File getSubtitleFile(int number) {
		return new File(outputDir.getFile(), getSubtitleFileName(number));
	}

	@Singleton
	public static class CutSettingStore extends SettingSerializer<CutSetting> {	
		public CutSettingStore() {super(CutSetting.class);}
	}

}
