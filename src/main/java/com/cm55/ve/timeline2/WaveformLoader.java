package com.cm55.ve.timeline2;

import com.cm55.fx.FxAlerts;
import com.cm55.fx.FxNode;
import com.cm55.ve.settings.AppServices;
import com.cm55.ve.timeline3.FileIdent;
import com.cm55.ve.waveform.WaveformCache;
import com.google.inject.ImplementedBy;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.function.Consumer;

@ImplementedBy(WaveformLoader.WaveformLoaderImpl.class)
public interface WaveformLoader {
  
  /**
   * mp4Fileに対応するキャッシュ済みの波形を返す。なければnull。
   */
  WaveformCache loadWaveform(File mp4File, AppServices services);
  
  void generateWaveform(File mp4File, AppServices services, FxNode node, Consumer<WaveformCache> handler);

  @Singleton
  public static class WaveformLoaderImpl implements WaveformLoader {

    /**
     * These header bytes are passed when both saving and loading a cache, so they must stay the
     * same in both places.
     */
    private static final byte[] MAGIC_HEADER = {
      (byte) 0x92, (byte) 0xD5, (byte) 0xB3, (byte) 0x19 // Values 0x92, 0xD5, 0xB3, 0x19
    };
    
    private static final String FILE_PREFIX = "waveform-";
    private static final String FILE_SUFFIX = ".tmp";
    /**
     * 50 samples per second equals PIXELS_PER_SECOND, so there is one sample per pixel column in
     * WaveformView.
     */
    private static final int SAMPLES_PER_SECOND = 50;
    
    @Inject
    private FileIdent.FileIdentFactory fileCache;
    
    @Inject
    private AudioExtractor audioExtractor;

    /**
     * 波形キャッシュの生成・保存・読込を行う。
     */
    @Inject
    private WaveformCache.CacheStore waveformStore;
    
    /**
     * mp4Fileからキャッシュファイルを取得して返す。
     * 存在しない場合はnullを返す。
     * @param mp4File
     * @param services
     * @return 波形、またはnull
     */
    @Override
    public WaveformCache loadWaveform(File mp4File, AppServices services) {
      // --- No waveform available for null input -----------------------
      File waveformFile = services.getWaveformFile(mp4File);
      if (waveformFile == null) return null;      
      return readCache(waveformFile);
    }

    /**
     * 
     * @param mp4File ソースmp4
     * @param services サービス
     * @param node FXノード
     * @param handler 終了後ハンドラ。nullはエラー
     */
    @Override
    public void generateWaveform(File mp4File, AppServices services, FxNode node, Consumer<WaveformCache>handler) {
      
      // --- No waveform available for null input -----------------------
      File waveformFile = services.getWaveformFile(mp4File);
      if (waveformFile == null) {
        handler.accept(null);
        return;
      }

      // --- Try  cached version  -----------------------
      WaveformCache cached = readCache(waveformFile);
      // An existing valid cache is returned without running ffmpeg.
      if (cached != null) {
        handler.accept(cached);
        return;
      }
      
      // --- Re-generate ---------------------------------
      
      // Trim the temporary folder to its size limit
      services.trim();
      File tempWaveFile = services.createFile();
      
      audioExtractor.convertToWav(node, mp4File, tempWaveFile, (value) -> {

        if (!value) {
          handler.accept(null);
          return;
        }
        
        try {
          WaveformCache waveform = waveformStore.createFromWav(tempWaveFile, SAMPLES_PER_SECOND);

          if (waveform == null) {
            handler.accept(null);
            return;
          }
          // Cache file named after the waveform file
          File cacheFile = services.getFile(waveformFile.getName());
          waveformStore.saveCache(waveform, cacheFile, MAGIC_HEADER);          
          handler.accept(waveform);
        } catch ( Exception ex) {
          // Any failure while reading or saving is shown and reported as null.
          FxAlerts.error(null, ex.getMessage());
          handler.accept(null);
        } finally {
          // The temporary WAV is deleted in every case once the callback has run.
          tempWaveFile.delete();
        }
      });
    }

    /**
     * Returns the cached waveform, or null if it cannot be read
     * or has another sample rate.
     * 
     * @param waveformFile The existing cache file
     */
    private WaveformCache readCache(File waveformFile) {
      // キャッシュが存在すれば読み込む
      WaveformCache waveform = waveformStore.loadCache(waveformFile, MAGIC_HEADER); 
      if (waveform == null) return null;
      // A cache with a different sample rate counts as missing, so it is generated again.
      if (waveform.getSampleRate() != SAMPLES_PER_SECOND) return null;
      
      // Update the file's timestamp (as a "last used" proxy)
      waveformFile.setLastModified(System.currentTimeMillis());
      return waveform;
    }
    
  }
  
}
