/*
 * Covers the sound helpers: volume steps clamped to 0–15, the balance value range and reset,
 * WavPlayer's header parsing and refusals, the content of each test tone, single playback, and
 * reading a stream that delivers bytes in small pieces. wav builds minimal headers in memory so
 * each refused file differs from an accepted layout in one header field. expectRefused fails
 * unless the constructor throws WavFormatException.
 */
package com.htc.htcadaptivesound.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.Settings;

import com.htc.htcadaptivesound.R;
import com.htc.htcadaptivesound.SimulatedPhone;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SoundTest extends SimulatedPhone {

    @Test
    public void volumeStepsStayBetweenZeroAndFifteen() {
        SoundEffects effects = SoundEffects.getInstance();
        effects.initSounds();
        // Steps move by one and clamp at the ends: 7 → 8, 15 stays 15, 7 → 6, and 0 stays 0.
        assertEquals(8, effects.increaseVolume(app, 7));
        assertEquals(15, effects.increaseVolume(app, 15));
        assertEquals(6, effects.decreaseVolume(app, 7));
        assertEquals(0, effects.decreaseVolume(app, 0));
    }

    @Test
    public void balanceOutsideZeroToHundredIsRefusedAndResetCentresIt() {
        SoundBalanceManager balance = new SoundBalanceManager(app);
        // 101 is out of range and is refused without marking the balance changed. 0 is the
        // inclusive low bound, so it is accepted and sent as audio_balance.
        assertFalse(balance.setSoundBalanceValue(101));
        assertFalse(balance.isSoundBalanceChanged());
        assertTrue(balance.setSoundBalanceValue(0));
        assertTrue(balance.isSoundBalanceChanged());
        assertEquals("0", hal("audio_balance"));
        // Reset writes the centre value 50 to the system setting.
        assertTrue(balance.resetSoundBalanceValue());
        assertEquals(50, Settings.System.getInt(app.getContentResolver(), "htc_audio_balance", -1));
    }

    @Test
    public void wavHeaderChecks() throws Exception {
        try (InputStream tone = app.getResources().openRawResource(R.raw.front)) {
            WavPlayer player = new WavPlayer(tone);
            assertEquals(48000, player.mWavInfo.rate);
            assertEquals(2, player.mWavInfo.channels);
        }
        // The LIST chunk in front of the data is skipped, so the data size read is the 8 bytes
        // that follow it.
        WavPlayer skipped = new WavPlayer(new ByteArrayInputStream(wav(1, 2, 44100, 16, true)));
        assertEquals(8, skipped.mWavInfo.dataSize);

        expectRefused(wav(3, 2, 44100, 16, false));   // not PCM
        expectRefused(wav(1, 3, 44100, 16, false));   // three channels
        expectRefused(wav(1, 1, 8000, 16, false));    // rate too low
        expectRefused(wav(1, 1, 44100, 8, false));    // 8-bit
    }

    /** Played at WavPlayer's fixed 48 kHz stereo, each page's tone sounds at its frequency in its ear only. */
    @Test
    public void tonesSoundAtTheirPageFrequencyInTheirEar() throws Exception {
        int[] hertz = { 250, 500, 2000, 4000, 8000 };
        for (int type = 0; type < SoundEffects.mSoundTypeResId.length; type++) {
            try (InputStream tone = app.getResources().openRawResource(SoundEffects.mSoundTypeResId[type])) {
                WavPlayer player = new WavPlayer(tone);
                // dataSize counts bytes, so half as many 16-bit samples are read, with the two
                // channels interleaved.
                short[] samples = player.readShorts(player.mWavInfo.dataSize / 2);
                // Types 0–4 use channel 0 and types 5–9 use channel 1, and the five bands repeat
                // in each half.
                int ear = type / 5, crossings = 0, other = 0, last = 0;
                for (int i = 0; i < samples.length; i += 2) {
                    int s = samples[i + ear];
                    // Counts sign changes while ignoring zero samples, so a zero between two
                    // values of the same sign is not a crossing.
                    if (s != 0 && last != 0 && (s > 0) != (last > 0)) crossings++;
                    if (s != 0) last = s;
                    other = Math.max(other, Math.abs(samples[i + 1 - ear]));
                }
                // There are two crossings per cycle over samples.length / 2 frames at 48000 frames
                // per second; for example, 500 crossings in 48000 frames give 250 Hz.
                double heard = crossings / 2.0 / (samples.length / 2 / 48000.0);
                // Allows a 5% error, which is 12.5 Hz at 250 Hz, and then requires the other
                // channel to stay below 100 in magnitude.
                assertEquals("tone " + type, hertz[type % 5], heard, hertz[type % 5] * 0.05);
                assertTrue("tone " + type + " leaks into the other ear", other < 100);
            }
        }
    }

    @Test
    public void aPlayerPlaysOnceAtATimeAndReadsAStreamThatArrivesInPieces() throws Exception {
        WavPlayer tone = new WavPlayer(app.getResources().openRawResource(R.raw.left));
        // A second play while the first is running returns false, and stop ends the playback
        // started here.
        assertTrue(tone.play(1));
        assertFalse(tone.play(1));
        tone.stop();

        // Caps each read at 1000 bytes, so readShorts must keep reading until it has every
        // requested sample.
        InputStream pieces = new FilterInputStream(app.getResources().openRawResource(R.raw.front)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1000));
            }
        };
        WavPlayer player = new WavPlayer(pieces);
        assertEquals(player.mWavInfo.dataSize / 2, player.readShorts(player.mWavInfo.dataSize / 2).length);
    }

    private static void expectRefused(byte[] wav) throws Exception {
        try {
            new WavPlayer(new ByteArrayInputStream(wav));
            fail("accepted a wav it cannot play");
        } catch (WavPlayer.WavFormatException expected) {
        }
    }

    /** A wav file with 8 data bytes, optionally behind a 4-byte LIST chunk. */
    private static byte[] wav(int format, int channels, int rate, int bits, boolean listChunk) {
        // Fills a 64-byte little-endian buffer. RIFF size 56 is 64 − 8, the fmt chunk is 16 bytes
        // with byte rate and block align derived from the arguments, and the data chunk holds 8
        // zero bytes. Without the LIST chunk, the last 12 bytes of the buffer stay zero after the
        // data.
        ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(56).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16);
        b.putShort((short) format).putShort((short) channels).putInt(rate)
                .putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
        if (listChunk) {
            b.put("LIST".getBytes()).putInt(4).putInt(0);
        }
        b.put("data".getBytes()).putInt(8).putLong(0);
        return b.array();
    }
}
