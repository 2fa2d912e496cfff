/*
 * Three steps of one job, each answering with a boolean to its runner.
 */
package unnamed;

/**
 * Work that BaseEmailActivity runs: execute() off the UI thread, then onSucceeded() or onFailed()
 * on the UI thread.
 */
public interface BackgroundTask {
    boolean execute();

    boolean onFailed();

    boolean onSucceeded();
}
