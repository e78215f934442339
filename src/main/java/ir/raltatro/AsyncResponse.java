/*
 * Callback interface that delivers an output string together with a search text.
 */
package ir.raltatro;

public interface AsyncResponse {
    void processFinish(String output,String TxtSearch);
}
