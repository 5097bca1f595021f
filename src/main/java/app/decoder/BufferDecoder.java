package app.decoder;

// A decoder fed input buffers that gives back output buffers.
public interface BufferDecoder {
}
