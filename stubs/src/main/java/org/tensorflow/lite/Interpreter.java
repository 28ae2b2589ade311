// Stand-in for the TensorFlow Lite runtime (org.tensorflow.lite), whose native engine is built
// for Android devices only and does not load on this host. Plain stand-in: a model can be
// handed in, but running it reports that there is no engine.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public class Interpreter implements AutoCloseable {
    private final ByteBuffer model;

    public Interpreter(ByteBuffer model) {
        this.model = model;
    }

    public void run(Object input, Object output) {
        throw new IllegalStateException("TensorFlow Lite runtime is not available on this host");
    }

    @Override
    public void close() {
    }
}
