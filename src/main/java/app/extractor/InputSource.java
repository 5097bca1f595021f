package app.extractor;

// What an extractor reads from; StreamInput is the one kind.
public interface InputSource {
}
