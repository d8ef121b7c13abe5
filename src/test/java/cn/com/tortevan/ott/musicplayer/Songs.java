package cn.com.tortevan.ott.musicplayer;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Real, tagged WAV files for the tests. */
public final class Songs {
    /**
     * Held in a static field because java.util.logging keeps loggers only weakly; a level set on
     * an unreferenced logger can be lost.
     */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.OFF);
    }

    private Songs() {
    }

    /** A mono WAV of silence; tags are written where a title is given. */
    public static File wav(File dir, String name, String title, String artist, String album,
                           int seconds, float rate, int bits) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // Samples are signed above 8 bits and unsigned at 8 bits, little-endian, mono.
        AudioFormat format = new AudioFormat(rate, bits, 1, bits > 8, false);
        // For example, 44100 Hz × 10 s gives 441000 frames, or 882000 bytes at 16 bits; 8000 Hz ×
        // 61 s gives 488000 bytes at 8 bits.
        int frames = (int) (rate * seconds);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * bits / 8]), format, frames),
                AudioFileFormat.Type.WAVE, file);
        // A null title leaves the file untagged.
        if (title != null) {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ARTIST, artist);
            tag.setField(FieldKey.ALBUM, album);
            // Writes the tag into the file itself.
            audio.commit();
        }
        return file;
    }

    /**
     * music/rock: Alpha and Beta (Ann, album First), music/pop: Gamma (Bob, Second), three songs
     * of 10 s and 882 KB; and Talk (Bob, Second), 61 s but 488 KB, under the 800 KiB of a song.
     */
    public static File library(File root) throws Exception {
        File music = new File(root, "music");
        File rock = new File(music, "rock");
        File pop = new File(music, "pop");
        wav(rock, "alpha.wav", "Alpha", "Ann", "First", 10, 44100, 16);
        wav(rock, "beta.wav", "Beta", "Ann", "First", 10, 44100, 16);
        wav(pop, "gamma.wav", "Gamma", "Bob", "Second", 10, 44100, 16);
        // Longer than a minute but smaller than the other songs: the duration and size filters
        // split on it differently.
        wav(pop, "talk.wav", "Talk", "Bob", "Second", 61, 8000, 8);
        return music;
    }
}
