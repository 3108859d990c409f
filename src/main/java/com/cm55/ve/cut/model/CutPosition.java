/*
 * Holds an immutable cut position (time, output flag, memo) and converts cut lists to and from
 * UTF-8 CSV. Writing takes CutPoint objects and emits one row per point with number, start millis,
 * enabled flag and label. Reading parses the same layout back into CutPosition values, ignoring
 * the number column, rejecting duplicate times, sorting by time and making sure a position at time
 * zero exists.
 */
package com.cm55.ve.cut.model;

import com.cm55.ve.timeline3.CsvConverter;
import com.cm55.ve.timeline3.CsvWriter;
import com.cm55.ve.timeline3.TimePoint;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 1つのカット位置情報を表す
 */
public class CutPosition {
	
	public final TimePoint time;
	public final boolean output;
	public final String memo;
	
	@Override
	public String toString(){
		return time +","+output+","+memo;
	}
	
	public CutPosition(TimePoint time, boolean output, String memo) {
		// A null memo becomes the empty string, so the memo field and toString never hold null.
		if (memo == null) memo = "";
		this.time = time;
		this.output = output;
		this.memo = memo;
	}
	
	public static class CutPositionCsv {
			
		@Inject
		private Provider<CsvWriter> writerProvider;
		
		@Inject
		private CsvConverter reader;
		
		/**
		 * カット情報をCSVファイルに書き込む。
		 * @param outputFile 出力ファイル
		 * @param pointsList カット情報リスト
		 * @throws IOException
		 */
		public void writeCutPoints(File outputFile, List<CutPoint> pointsList) throws IOException {
			// A writer is taken from the provider on each call and is closed in the finally block
			// even when writing a row throws.
			CsvWriter writer = writerProvider.get();
			writer.open(outputFile, "UTF-8");
			try {
				for (CutPoint cutPoint: pointsList) {
					writer.writeCell(cutPoint.number.get());
					writer.writeCell(cutPoint.getNode().getStartTime().millis);
					writer.writeCell(cutPoint.enabled.get());
					writer.writeCell(cutPoint.label.get());
					writer.endRow();
				}
			} finally {
				writer.close();
			}
		}
		
		/**
		 * カットポイントリストを読み込む。
		 * @param inputFile 入力ファイル
		 * @return カット位置リスト
		 * @throws Exception
		 */
		public List<CutPosition> readCutPositions(File inputFile) throws Exception {
			String[][] cells = reader.parseFile(inputFile, "UTF-8");
			List<CutPosition> positions = new ArrayList<>();
			Set<TimePoint> times = new HashSet<>();
			// Each row needs at least four cells; a shorter row throws
			// ArrayIndexOutOfBoundsException and a non-numeric time throws NumberFormatException.
			// Cell 0, the cut number, is not read.
			for (String[] row: cells) {
				CutPosition position  = new CutPosition(
					new TimePoint(Long.parseLong(row[1])),
					Boolean.parseBoolean(row[2]), 
					row[3]
				);
				// Duplicates are found through TimePoint equality in the set; for example, two
				// rows at 1500 ms make the second row throw.
				if (times.contains(position.time)) {
					throw new RuntimeException("Duplicated time "+position.time);
				}
				positions.add(position);
				times.add(position.time);
			}
			Collections.sort(positions, new Comparator<CutPosition>() {
				@Override
				public int compare(CutPosition o1, CutPosition o2) {
					return o1.time.compareWith(o2.time);
				}
			});
			// For an empty file or a list whose earliest time is not 0 ms, an enabled position at
			// 0 with an empty memo goes in front; times 3000 and 1000 become 1000, 3000 after
			// sorting and then 0, 1000, 3000.
			if (positions.size() == 0 || positions.get(0).time.millis != 0) {
				positions.add(0, new CutPosition(new TimePoint(0), true, ""));
			}
			return positions;
		}
	}
	
	
}
