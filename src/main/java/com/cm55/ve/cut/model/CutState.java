/*
 * Serializable state of the cut screen: split sizes, a recover state pairing a movie and a cut
 * file, and the column layout of the cut points table, converted to and from ColumnState arrays.
 * CutStateStore is its singleton serializer.
 */
package com.cm55.ve.cut.model;

import com.cm55.fx.FxTable.ColumnState;
import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.ColumnSetting;
import com.cm55.ve.settings.FilePath;
import com.cm55.ve.settings.MovieState;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Singleton;

@Serialized(key=-2270336609433960716L)
public class CutState {
	
	public double []mainPartSizes;
			
	@Serialized
	public static class RecoverState {
		
		// カット動画ファイル
		public MovieState movieState = new MovieState();
		
		// カットファイル
		public FilePath cutFile = new FilePath();
		
		/**
		 * Both the movie file and the cut file must be set for recovery.
		 */
		public boolean isRecoverable() {
			return movieState.getFile() != null && cutFile.getFile() != null;
		}
		
	}
	
	public RecoverState recoverState = new RecoverState();
	
	private ColumnSetting cutPointsListTableColumnSetting;
	
	public void setColumnStates(ColumnState[]columnStates) {
		this.cutPointsListTableColumnSetting = ColumnSetting.fromColumnStates(columnStates);
	}
	
	public ColumnState[] getColumnStates() {
		// Null until column states have been set or restored.
		if (cutPointsListTableColumnSetting == null) return null;
		return cutPointsListTableColumnSetting.getColumnStates();
	}

	@Singleton
	public static class CutStateStore extends SettingSerializer<CutState> {
		public CutStateStore() {super(CutState.class);}		
	}
}
