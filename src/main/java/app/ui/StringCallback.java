/*
 * Callback that receives a single string value.
 */
package app.ui;

public interface StringCallback {
    void accept(String url);
}
