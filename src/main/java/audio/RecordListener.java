package audio;

/** Told of each chunk of recorded sound, and when the recording reached its length limit. */
public interface RecordListener {
    void recordOfByte(byte[] data, int begin, int end);

    void recordTimeOut();
}
