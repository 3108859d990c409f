package com.cm55.fx;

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
public class FxProcessTracker {
  
  /**
   * 外部プロセスのコールバック。FX Application threadから呼び出される。
   */
  public interface Callback {  
    void exception(Exception ex);
    void stdout(String line);
    void stderr(String line);
    void exited(int retCode);
  } 
    
    /**
     * Set under the lock by the worker and read under it by destroy, so both see the same process.
     */
    private Process process;

    /** Set by destroy(), so that a process started after it is destroyed at once. */
    private boolean destroyed;

    private Thread worker;
    
    private Callback callback;
    /**
     * Stays -1 until the exit is reported on the FX thread.
     */
    private int exitCode = -1;
    private Exception error = null;
    
    /**
     * Prepares the worker only; nothing runs until start(), so the callback can be set first.
     */
    public FxProcessTracker(ProcessBuilder builder) {
      createWorker(builder);
    }
    
    private void createWorker(ProcessBuilder builder) {
      
      // The worker can run only once: a second start() throws, because a Thread cannot be
      // restarted.
      worker = new Thread() {
        public void run() {
        
          try {
            // The process starts on the worker thread; a destroy() before this point is carried out
            // here.
            synchronized (FxProcessTracker.this) {
              process = builder.start();
              if (destroyed) process.destroy();
            }
          }
          catch (IOException ex) {
            // Start failures go to exception only. exited is never called in that case.
            reportError(ex);
            return;
          }
          
          // 入出力のコールバック収集を行う。必ず終了するものとして、joinを使っている。
          Thread stdout = new LineReader(process.getInputStream(), line -> reportLine(line));
          Thread stderr = new LineReader(process.getErrorStream(), line -> reportErrorLine(line));
          
          // 出力収集の併行作業中に終了を待ち、終了コードを取得。
          try {
            int exitCode = process.waitFor();
            // Delivered through runLater, so exited can come before output lines still being read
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
    
    
    /**
     * Must be set before start, because every report calls it without a null check.
     */
    public FxProcessTracker setCallback(Callback callback) {
      this.callback = callback;
      return this;
    }

    public FxProcessTracker start() {
      worker.start();
      return this;
    }

    /**
     * プロセスを中断。これは、readLine()を中断する可能性もある。ダイアログの閉じる「✕」などを
     * 考慮しておく必要がある。
     */
    public synchronized void destroy() {
      destroyed = true;
      if (process != null) process.destroy();
    }
    
    /** 終了コードを取得する。 */
    public int getRetCode() { return exitCode; }
    
    /** エラー */
    public Exception getException() { return error; }
    
    /**
     * エラーの報告。FX Application Threadで動作する。
     * @param ex 例外
     */
    private void reportError(Exception ex) {      
      Platform.runLater(()->{
        // Written on the FX thread, so getException reads it safely only from that thread.
        this.error = ex;
        callback.exception(ex);
      });
    }
    
    /**
     * 終了の報告。FX Application Threadで動作する。
     * @param exitCode 終了コード
     */
    private void reportExit(int exitCode) {
      Platform.runLater(()->{
        this.exitCode = exitCode;
        callback.exited(exitCode); 
      });
    }

    /**
     * 出力の報告。FX Application Threadで動作する。
     */
    private void reportLine(String line) {
      // Lines keep their read order within each stream. Lines from stdout and stderr are not
      // ordered against each other.
      Platform.runLater(()->{callback.stdout(line);});
    }
    
    /**
     * エラーの報告。FX Application Threadで動作する。
     */
    private void reportErrorLine(String line) {
      Platform.runLater(()->{callback.stderr(line);});
    }
    
  
  interface LineListener {
    void lineGot(String line); 
  }
  
  static class LineReader extends Thread {
    
    private BufferedReader reader;
    private LineListener listener;
    
    public LineReader(InputStream in, LineListener listener) {
      // Decodes the output with the platform default charset.
      this.reader = new BufferedReader(new InputStreamReader(in));
      this.listener = listener;    
      // The thread starts itself in the constructor, so reading begins as soon as the reader is
      // made.
      start();
    }
    
    public void run() {      
      try {
        while (true) {
          String line = reader.readLine();
          // readLine returns null at end of stream, once the process has closed that output.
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
