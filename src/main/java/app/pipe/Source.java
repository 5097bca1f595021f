package app.pipe;

// What a SourceProvider produces.
public interface Source {
}
