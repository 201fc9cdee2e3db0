/*
 * Runs an external command through Apache Commons Exec and returns its captured output. If the
 * process cannot be run or ends in failure, it throws ProcessSpawnException carrying that output
 * instead. The captured text always begins with a CMDLINE line that names the command.
 */
package com.ixneren.common;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;

public class SystemCommandExecutor {
  private final static java.util.logging.Logger log = java.util.logging.Logger.getLogger(SystemCommandExecutor.class.getName());
  
  public static String runCommand(List<String> cmdLine, boolean alwaysLog, long maxExecutionTimeInMillis) throws ProcessSpawnException {

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DefaultExecutor executor = new DefaultExecutor();
    // A zero or negative limit installs no watchdog, so the process may run without any time
    // limit.
    if (maxExecutionTimeInMillis > 0L) {
      executor.setWatchdog(new ExecuteWatchdog(maxExecutionTimeInMillis));
    }
    // The single-stream constructor sends both standard output and standard error into the same
    // buffer.
    PumpStreamHandler streamHandler = new PumpStreamHandler(out);
    executor.setStreamHandler(streamHandler);

    // The first element is the executable and the remaining elements are its arguments. Passing
    // false for quoting hands each argument over exactly as given. An empty list fails at get(0).
    CommandLine line = new CommandLine(cmdLine.get(0));
    int numCmdsAndArgs = cmdLine.size();
    for (int i = 1; i < numCmdsAndArgs; i++) {
      line.addArgument(cmdLine.get(i), false);
    }
    
    try {
      int exitValue;
      try {
        String logPrefix = "CMDLINE: " + cmdLine + "\n";
        // The prefix is written before execution so that it also appears in exception messages and
        // in the log.
        out.write(new String(logPrefix).getBytes());

        exitValue = executor.execute(line);
      }
      catch (Exception e) {
        throw new ProcessSpawnException(out.toString(), e);
      }
      if (exitValue != 0) {
        // A non-zero exit value is treated as a failure
        throw new ProcessSpawnException(out.toString());
      }
    }
    finally {
      // This runs in the finally block, so with alwaysLog the output is logged on success and on
      // failure alike.
      if (alwaysLog) {
        log.info(out.toString() + "\n");
      }
    }
    return out.toString();
  }

  /**
   * The whole string becomes the executable with no arguments; it is not split at spaces.
   */
  public static String runCommand(String cmdLine, boolean alwaysLog, long maxExecutionTimeInMillis) throws ProcessSpawnException {
    return runCommand(
        Arrays.asList(cmdLine),
        alwaysLog,
        maxExecutionTimeInMillis);
  }

  public static class ProcessSpawnException extends Exception {
    
    public ProcessSpawnException(String output) {
      super(output);
    }

    public ProcessSpawnException(String output, Throwable e) {
      super(output, e);
    }
    
    public ProcessSpawnException(Exception e) {
      super(e);
    }
  }
}
