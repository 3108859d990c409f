/*
 * Works out where the running jar lives and derives the install directory, the plugin directory
 * and the ffmpeg and chromedriver executable paths from it. The constructor detects Windows once,
 * decodes the code-source location, and takes the jar's parent as the install directory. It then
 * calls setPluginDir with the default plugins subfolder. setPluginDir can be called again later to
 * move the plugin directory, and it recomputes both executable paths from the stored Windows flag.
 */
package com.cm55.ve.timeline3;

import com.cm55.ve.settings.GeneralSettingsDialog;
import com.google.inject.Singleton;

import java.io.File;
import java.net.URLDecoder;

@Singleton
public class AppPaths {
  
  public static final String PLUGINS_DIR_NAME = "plugins";
  
  private File jarFile;
  private File installDir;
  private File pluginDir;

  private String value;

  private boolean windows;
  
  private File ffmpegFile;
  private File chromedriverFile;
  
  public AppPaths() {

    String osName = System.getProperty("os.name");
    // Any os.name containing "windows" in any letter case counts, and that makes the executables
    // get an ".exe" suffix.
    windows = osName.toLowerCase().indexOf("windows") >= 0;
    
    //パスを取得
      String path = GeneralSettingsDialog.class.getProtectionDomain().getCodeSource().getLocation().getPath();
      try {
        // The code-source path is URL-encoded (a space appears as %20), so it is decoded before
        // becoming a File. If decoding throws, the constructor returns early and every path getter
        // returns null.
        jarFile = new File(URLDecoder.decode(path, "UTF-8"));
      } catch (Exception ex) { 
        return;
      }
      
      // jarファイルと同じディレクトリがインストールディレクトリ
      installDir = jarFile.getParentFile();
      
      // デフォルトではインストールディレクトリ以下のプラグインディレクトリ
      setPluginDir(new File(getInstallDir(),PLUGINS_DIR_NAME).getAbsolutePath());
      
  }
  
  /**
   * プラグインディレクトリを設定。
   */
  public void setPluginDir(String value) {
    
    // Both executable paths are rebuilt from this directory, so their getters always follow the
    // latest call; on Windows "plugins" gives plugins/ffmpeg.exe and plugins/chromedriver.exe.
    pluginDir = new File(value);
    
    String ext = "";
    if (this.windows) ext = ".exe";
    this.ffmpegFile = new File(pluginDir, "ffmpeg"+ext);
    this.chromedriverFile = new File(pluginDir, "chromedriver"+ext);
    
  }
  
  public File getJarFile() { return jarFile; }
  public File getInstallDir() { return installDir; }
  public File getPluginDir() { return pluginDir; }
  
  public File getFfmpegFile() { return ffmpegFile; }
  
  public File getChromedriverFile() { return chromedriverFile; }
  
  public String getValue() { return value; }
  
}
