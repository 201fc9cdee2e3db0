/*
 * Writes timestamped log lines to standard output, filtered by a minimal level that can be changed
 * at runtime. It keeps the last 200 stored lines, including any stack traces, in a ring buffer,
 * and formatRecentMessages renders them as colour-coded, HTML-escaped text. The level checks d(),
 * i(), w() and e() gate the matching two-argument logging methods. All of these are synchronized
 * on the logger, so the private log() and the ring-buffer update it performs run under that lock.
 */
package com.ixneren.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger that writes to System.out using System.out.println().
 * debugAssert() throws when the asserted condition is false.
 * 
 * Any device should be able to log using this class
 */
public class SystemOutLogger extends Logger {

  /**
   * Slots are filled lazily, and once the buffer wraps their Message objects are reused rather
   * than reallocated.
   */
  private Message[] recentMessages = new Message[200];
  /**
   * Index of the next slot to write; once the buffer has wrapped, it also points at the oldest
   * entry.
   */
  private int recentMessagesPos = 0;
  
  
  public enum Level {
    DEBUG, INFO, WARNING, ERROR
  }
  
  private SimpleDateFormat dateFormat;
  
  private Level minimalLevel;
  
  public SystemOutLogger(Level level) {
    dateFormat = new SimpleDateFormat("dd-MM-yy HH:mm:ss.SSS", Locale.US);
    minimalLevel = level;
  }
  
  public void setLevel(Level level) {
    this.minimalLevel = level;
  }
  
  public Level getLevel() {
    return minimalLevel;
  }

  /**
   * Levels rank DEBUG below INFO below WARNING below ERROR, and each check passes when the minimal
   * level is at or below it. For example, with WARNING only w() and e() are true. e() is always
   * true, so errors are never filtered.
   */
  public synchronized boolean d() {
    return minimalLevel == Level.DEBUG;
  }

  public synchronized boolean i() {
    return minimalLevel == Level.DEBUG || minimalLevel == Level.INFO;
  }
  
  public synchronized boolean w() {
    return minimalLevel != Level.ERROR;
  }
  
  public synchronized boolean e() {
    return true;
  }

  public synchronized void d(String message, @Nullable Throwable ex) {
    if (d()) {
      log('D', message, ex);
    }
  }

  public synchronized void i(String message, @Nullable Throwable ex) {
    if (i()) {
      log('I', message, ex);
    }
  }

  public synchronized void w(String message, @Nullable Throwable ex) {
    if (w()) {
      log('W', message, ex);
    }
  }
  
  public synchronized void e(String message, @Nullable Throwable ex) {
    if (e()) {
      log('E', message, ex);
    }
  }
  
  /**
   * Formats the log line inculding the timestamps, thread name, level and message 
   * and writes it to the log output (System.out). If an exception is supplied,
   * the stack trace is printed after the line.
   * 
   * @param type Type of the message 'D', 'I', 'W', 'E' 
   * @param message Message to log
   * @param ex Optional exception
   */
  private void log(char type, String message, @Nullable Throwable ex) {
    
    String threadName = formatThreadName();
    
    // The line has the form "dd-MM-yy HH:mm:ss.SSS", then the type letter, the thread name and the
    // message.
    String line = dateFormat.format(new Date()) + " " + type + " " + 
        threadName + " " + message;
    System.out.println(line);
    if (ex != null) {
      // The trace is printed to standard output and also captured as text, so that the stored copy
      // of the line includes it.
      ex.printStackTrace(System.out);
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      ex.printStackTrace(printWriter);
      printWriter.flush();
      line += "\n" + stringWriter.toString();
    }

    Message rm = recentMessages[recentMessagesPos];
    if (rm == null) {
      rm = new Message();
      recentMessages[recentMessagesPos] = rm;
    }
    rm.type = type;
    rm.text = line;
    // After slot 199 the index wraps back to 0.
    recentMessagesPos = (recentMessagesPos + 1) % recentMessages.length;
  }

  public void debugAssert(boolean b) {
    if (!b) {
      throw new RuntimeException();
    }
  }

  public void debugAssert(boolean b, String message) {
    if (!b) {
      e(message);
      throw new RuntimeException(message);
    }
  }

  public synchronized String formatRecentMessages() {
    StringBuilder res = new StringBuilder();
    res.append("<pre>");
    // A non-null last slot means the buffer has wrapped at least once. The older entries then run
    // from recentMessagesPos to the end and are emitted first, followed by slots 0 to
    // recentMessagesPos-1.
    if (recentMessages[recentMessages.length - 1] != null) {
      for (int i = recentMessagesPos; i < recentMessages.length; i++) {
        Message m = recentMessages[i];
        formatMessage(res, m);
      }
    }
    for (int i = 0; i < recentMessagesPos; i++) {
      Message m = recentMessages[i];
      formatMessage(res, m);
    }

    return res.append("</pre>").toString();
  }

  private void formatMessage(StringBuilder res, Message m) {
    switch (m.type) {
      case 'D':
        res.append("<font color='#080'>");
        break;
      case 'I':
        res.append("<font color='#000'>");
        break;
      case 'W':
        res.append("<font color='#b60'>");
        break;
      case 'E':
        res.append("<font color='#c00'>");
        break;
    }
    String message = m.text;
    // Ampersands are escaped first so that the entities produced by the later replacements are not
    // escaped a second time.
    message = message.replaceAll("\\&", "&amp;");
    message = message.replaceAll("\\<", "&lt;");
    message = message.replaceAll("\\>", "&gt;");
    res.append(message);
    res.append("</font>\n");
  }

  @Override
  public void remoteLog(String message) {
    // Remote messages are forwarded as debug messages with a "RemoteLog: " prefix.
    d("RemoteLog: " + message);
  }

  static class Message {
    char type;
    String text;
  }

}
