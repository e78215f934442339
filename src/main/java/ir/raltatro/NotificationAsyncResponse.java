/*
 * Declares one no-argument void callback, processFinish, which implementing classes supply and
 * callers invoke.
 */
package ir.raltatro;

public interface NotificationAsyncResponse {
    void processFinish();
}
