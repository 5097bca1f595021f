/*
 * Single-method contract for returning a Source on request.
 */
package app.pipe;

public interface SourceProvider {
  Source produce();
}
