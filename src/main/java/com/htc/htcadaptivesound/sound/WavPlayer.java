package com.htc.htcadaptivesound.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Plays a 16-bit PCM WAV stream through AudioTrack on STREAM_MUSIC in streaming mode.
 */
public class WavPlayer {
    private final String TAG = "AS_WavPlayer";
    /**
     * The track runs at the rate and channel count the header reports.
     */
    private final int SAMPLE_RATE_HZ;
    private final int CHANNEL_CONFIG;
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private final int AUDIO_TRACK_MODE = AudioTrack.MODE_STREAM;

    public static class WavFormatException extends Exception {
    };

    private final int WAV_HEADER_SIZE = 44;
    private InputStream mInputStream; // Wav file input stream, constructed from constructor.
    private int mDataRemaining; // Data remaining in the wave file (= mWavInfo.dataSize when

    // constructed), decreased by every read.

    WavInfo mWavInfo; // wav file info (sample rate/ channels, etc).

    boolean mbPlaying = false;
    private short[] mSamples; // The whole data chunk, read on the first play and kept for replays.

    /**
     * Constructs a wav player that will play the given input stream, use member functions 'play' or
     * 'stop' for controlling to play or stop play.
     *
     * @param inputStream Input stream containing wav file to be played.
     */
    public WavPlayer(InputStream inputStream) throws WavFormatException, IOException {
        // Parsing the header consumes it, so the stream is left positioned at the first sample
        // byte.
        mWavInfo = readWavHeader(inputStream);
        mInputStream = inputStream;
        mDataRemaining = mWavInfo.dataSize;
        SAMPLE_RATE_HZ = mWavInfo.rate;
        CHANNEL_CONFIG = mWavInfo.channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
    }

    private void checkFormat(boolean isOK, String errMsg) throws WavFormatException {
        if (!isOK) {
            Log.e(TAG, errMsg);
            throw new WavFormatException();
        }
    }

    private WavInfo readWavHeader(InputStream is) throws WavFormatException, IOException {
        short s;
        ByteBuffer buffer = ByteBuffer.allocate(WAV_HEADER_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN); // wav is little-endian

        new DataInputStream(is).readFully(buffer.array(), buffer.arrayOffset(), buffer.capacity());
        buffer.rewind();
        // Skips the 12-byte RIFF header plus the fmt chunk id and size to reach the audio format
        // at offset 20, where 1 means PCM.
        buffer.position(buffer.position() + 20);
        s = buffer.getShort();
        checkFormat(s == 1, "Unsupported encoding: " + s);

        short channels = buffer.getShort();
        checkFormat(channels == 1 || channels == 2, "Unsupported channels: " + channels);

        int rate = buffer.getInt();
        checkFormat(rate <= 48000 && rate >= 11025, "Unsupported rate: " + rate); // up to 48000

        // Skips byte rate (4) and block align (2) to reach bits per sample at offset 34.
        buffer.position(buffer.position() + 6);
        s = buffer.getShort();
        checkFormat(s == 16, "Unsupported bits: " + s);

        // At offset 36 a chunk id is expected. Any other chunk has its body skipped, and the next
        // 8-byte chunk header is read to the buffer start.
        while (buffer.getInt() != 0x61746164) { // "data" marker
            Log.d(TAG, "Skipping non-data chunk");
            int size = buffer.getInt();
            is.skip(size);

            buffer.rewind();
            new DataInputStream(is).readFully(buffer.array(), buffer.arrayOffset(), 8);
            buffer.rewind();
        }
        // The int after "data" is the sample data size in bytes.
        int dataSize = buffer.getInt();
        checkFormat(dataSize > 0, "wrong datasize: " + dataSize);

        return new WavInfo(rate, channels, s, dataSize);
    }

    /**
     * Reads up to nMaxBytes bytes of audio data from the wave file.
     *
     * @return An array of bytes of audio data.
     */
    private byte[] read(int nMaxBytes) throws IOException {
        // Reads until nMaxBytes or the end of the stream, so fewer bytes come back only at its
        // end, and throws EOFException when the stream is already at its end.
        byte[] buffer = new byte[nMaxBytes];

        // Read data from Wave.
        int nRead = mInputStream.read(buffer, 0, nMaxBytes);
        if (nRead == -1) {
            throw new EOFException();
        }
        int n;
        while (nRead < nMaxBytes && (n = mInputStream.read(buffer, nRead, nMaxBytes - nRead)) != -1) {
            nRead += n;
        }
        mDataRemaining -= nRead;

        byte[] data;
        if (nRead != nMaxBytes) {
            data = new byte[nRead];
            System.arraycopy(buffer, 0, data, 0, nRead);
        } else {
            data = buffer;
        }

        return data;

    }

    final short[] readShorts(int count) throws IOException {
        // An odd trailing byte is dropped. For example, 7 bytes read give 3 shorts.
        byte[] buffer = read(2 * count);
        ShortBuffer sb = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] audioData = new short[buffer.length / 2];
        sb.get(audioData, 0, buffer.length / 2);
        return audioData;
    }

    /**
     * Returns false while playing. Otherwise it returns true at once and the sound plays on a
     * worker thread.
     */
    public synchronized boolean play(double volume_amplitude) {
        if (mbPlaying) {
            Log.e(TAG, "play: Already playing");
            return false;
        }

        mbPlaying = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioTrack player = null;
                try {
                    // The track buffer is the minimum size for the file's rate and channels at
                    // 16 bits, and minBufferSizeShort is the same size counted in shorts.
                    int minBufferSizeByte = AudioTrack.getMinBufferSize(SAMPLE_RATE_HZ,
                            CHANNEL_CONFIG, AUDIO_FORMAT);
                    final int minBufferSizeShort = minBufferSizeByte / 2;
                    player = new AudioTrack(STREAM_TYPE, SAMPLE_RATE_HZ, CHANNEL_CONFIG,
                            AUDIO_FORMAT, minBufferSizeByte, AUDIO_TRACK_MODE);
                    player.play();

                    // The whole data chunk is read into memory at once, on the first play only.
                    if (mSamples == null) {
                        mSamples = readShorts(mWavInfo.dataSize / 2);
                    }
                    short[] samples = mSamples;
                    // For example, 10000 shorts with a 3840-short block give 2 blocks and 2320
                    // left over.
                    int nBlocks = samples.length / minBufferSizeShort;
                    int nLeftOver = samples.length % minBufferSizeShort;

                    // Main loop, feed the data to the player block by block.
                    for (int i = 0; i < nBlocks; i++) {
                        // stop() clears the flag, which is checked between blocks, so stopping
                        // takes effect after the current write returns.
                        if (!mbPlaying) {

                            // enter stop
                            Log.e(TAG, "play: is stopped");
                            break;
                        }
                        if (mbPlaying) {
                            player.write(samples, i * minBufferSizeShort, minBufferSizeShort);
                        }
                    }

                    if (nLeftOver > 0 && mbPlaying) {
                        player.write(samples, nBlocks * minBufferSizeShort, nLeftOver);
                    }

                    // Tell the player to wait until all data is played out then stop.
                    player.stop();

                    // Release resources.
                    player.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (player != null) {
                        player.release();
                    }
                }
                // Cleared after release or any exception so play can start again.
                mbPlaying = false;
            }
        }).start();
        return true;
    }

    /**
     * Only clears the flag. The worker thread sees it between blocks and releases the track
     * itself.
     */
    public synchronized boolean stop() {
        // synchronized function by mbPlaying, 1. no block calls; 2. thread should be safe
        if (mbPlaying) {
            mbPlaying = false;
            return true;
        }
        return false;
    }

    /**
     * Closes the input stream, after which the data cannot be read again. Once closed, further
     * calls do nothing.
     */
    public boolean deinit() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
                mInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public synchronized void setVolumeAmplitude(double volume) {
        Log.d(TAG, "setVolumeAmplitude: volume amplitude = " + volume);
    }

    /**
     * Values parsed from the header. bits is always 16 once validation passes.
     */
    static class WavInfo {
        public int rate;
        public int channels;
        public int bits;
        public int dataSize;

        public WavInfo(int rate, int channels, int bits, int dataSize) {
            this.rate = rate;
            this.channels = channels;
            this.bits = bits;
            this.dataSize = dataSize;
        }
    }
}
