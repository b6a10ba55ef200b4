// Stand-in for the IDE's progress indicator (com.intellij.openapi.progress): its texts and fraction, kept for whoever
// shows them, whether the fraction is known, and whether the running task is cancelled (checkCanceled throws then).
package com.intellij.openapi.progress;

public class ProgressIndicator {
  private volatile String text;
  private volatile String text2;
  private volatile double fraction;
  private volatile boolean canceled;
  private volatile boolean indeterminate = true;

  public String getText() { return text; }

  public void setText(String text) { this.text = text; }

  public String getText2() { return text2; }

  public void setText2(String text) { this.text2 = text; }

  public double getFraction() { return fraction; }

  public void setFraction(double fraction) { this.fraction = fraction; }

  public boolean isCanceled() { return canceled; }

  public void cancel() { canceled = true; }

  public boolean isIndeterminate() { return indeterminate; }

  public void setIndeterminate(boolean indeterminate) { this.indeterminate = indeterminate; }

  public void checkCanceled() {
    if (canceled) throw new ProcessCanceledException();
  }
}
