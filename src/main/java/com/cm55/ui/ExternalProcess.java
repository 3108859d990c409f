package com.cm55.ui;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javafx.application.Platform;

/**
 * 外部プログラムを起動して、コールバックを受け取る。
 * コールバックの提供を以って、外部プログラムの出力を受け取る。
 * 
 * 本処理は常にUIスレッドでアクセスされるものとする。
 * 
 */
public interface ExternalProcess {
  
  /**
   * コールバックを設定。これは無条件に呼び出されるため、メッセージを限定したい場合はコールバック側で行う必要がある。
   */
  ExternalProcess withCallback(ProcessCallback callback);
  
  ExternalProcess start2();
  
  void stop();
  
  int getExitCode();
  
  Exception getError();
  
  /**
   * 外部プロセスのコールバック。FX Application threadから呼び出される。
   */
  interface ProcessCallback {  
    void onError(Exception ex);
    void onOutput(String line);
    void onErrorOutput(String line);
    void onExit(int code);
  } 
    
  @Singleton
  static public class ProcessRunnerFactory {
    
    /**
     * A new instance per create is assumed, since each one holds its own process state.
     */
    @Inject private Provider<ExternalProcessImpl> runnerProvider;
    
    /**
     * 外部プロセスの入出力をコールバックで取得するためのユーティリティ
     *  @param builder java.lang.ProcessBuilderに準ずる。
     */
    public ExternalProcess create(ProcessBuilder builder) {
      ExternalProcessImpl proc = runnerProvider.get();
      // Prepares the worker only; nothing runs until start2(), so the callback can be set first.
      proc.launch(builder);
      return proc;
    }
  }  
  
  static class ExternalProcessImpl implements ExternalProcess {

    private Process process;

    private Thread worker;
    
    private ProcessCallback callback;
    /**
     * Stays -1 until the exit is reported on the FX thread.
     */
    private int exitCode = -1;
    private Exception error = null;
    
    private void launch(ProcessBuilder builder) {
      
      worker = new Thread() {
        public void run() {
        
          try {
            // The process starts on the worker thread, and stop() before this point sees process
            // as null.
            process = builder.start();
          }
          catch (IOException ex) {
            reportError(ex);
            return;
          }
          
          // 入出力のコールバック収集を行う。必ず終了するものとして、joinを使っている。
          Thread stdout = new LineReader(process.getInputStream(), line -> reportLine(line));
          Thread stderr = new LineReader(process.getErrorStream(), line -> reportErrorLine(line));
          
          // 出力収集の併行作業中に終了を待ち、終了コードを取得。
          try {
            int exitCode = process.waitFor();
            // Delivered through runLater, so onExit can come before output lines still being read
            // or queued.
            reportExit(exitCode);
          }
          catch (InterruptedException ex) { }
          finally {
            
            // 出力収集スレッドの終了を待つ。
            try { stdout.join(); } catch (InterruptedException ex) { }
            try { stderr.join(); } catch (InterruptedException ex) { }
          }          
        }
      };
      
    }
    
    
    public ExternalProcess withCallback(ProcessCallback callback) {
      this.callback = callback;
      return this;
    }

    public ExternalProcess start2() {
      worker.start();
      return this;
    }

    /**
     * プロセスを中断。これは、readLine()を中断する可能性もある。ダイアログの閉じる「✕」などを
     * 考慮しておく必要がある。
     */
    public void stop() { process.destroy(); }
    
    /** 終了コードを取得する。 */
    public int getExitCode() { return exitCode; }
    
    /** エラー */
    public Exception getError() { return error; }
    
    /**
     * エラーの報告。FX Application Threadで動作する。
     * @param ex 例外
     */
    private void reportError(Exception ex) {      
      Platform.runLater(()->{
        // Written on the FX thread, so getError reads it safely only from that thread.
        this.error = ex;
        callback.onError(ex);
      });
    }
    
    /**
     * 終了の報告。FX Application Threadで動作する。
     * @param exitCode 終了コード
     */
    private void reportExit(int exitCode) {
      Platform.runLater(()->{
        this.exitCode = exitCode;
        callback.onExit(exitCode); 
      });
    }

    /**
     * 出力の報告。FX Application Threadで動作する。
     */
    private void reportLine(String line) {
      Platform.runLater(()->{callback.onOutput(line);});
    }
    
    /**
     * エラーの報告。FX Application Threadで動作する。
     */
    private void reportErrorLine(String line) {
      Platform.runLater(()->{callback.onErrorOutput(line);});
    }
    
  }
  
  interface LineListener {
    void lineGot(String line); 
  }
  
  static class LineReader extends Thread {
    
    private BufferedReader reader;
    private LineListener listener;
    
    public LineReader(InputStream in, LineListener listener) {
      this.reader = new BufferedReader(new InputStreamReader(in));
      this.listener = listener;    
      start();
    }
    
    public void run() {      
      try {
        while (true) {
          String line = reader.readLine();
          if (line == null) break;
          listener.lineGot(line);
        }
      }
      catch (IOException ex) {
        // The exception ends only this reader thread; the worker's join still returns.
        throw new RuntimeException(ex);
      }
      finally {
        try {
          reader.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }      
      }
    }
  }
}
