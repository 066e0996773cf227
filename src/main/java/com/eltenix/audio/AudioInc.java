/*
 * Groups audio constants: chip ids, a float channel volume with its range, Android stream numbers
 * mapped to names, and two value classes that carry a volume change or a mute change.
 */
package com.eltenix.audio;

/**
 * Audio constants and the events that AudioEffectManager posts.
 */
public class AudioInc {

    public static class ChipId {
        public static final int DSP = 1;

        public static String getName(int id) {
            // Any other id reads as "chip" plus its number, so 2 gives "chip 2".
            return id == DSP ? "DSP" : "chip " + id;
        }
    }

    /**
     * A channel's volume and its range. Channel numbers are stream numbers.
     */
    public static class Channel {
        public int mId;
        public float mMin;
        public float mMax;
        public float mDefault;
        public float mValue;

        public Channel(int id, float min, float max, float def) {
            mId = id;
            mMin = min;
            mMax = max;
            mDefault = def;
            mValue = def;
        }

        /**
         * Stores the value and answers true only when it lies within the range.
         */
        public boolean set(float value) {
            // Both float bounds are inclusive, and a rejected value leaves mValue unchanged.
            if (value < mMin || value > mMax) {
                return false;
            }
            mValue = value;
            return true;
        }

        public static String getName(int id) {
            // Stream 3 gives JAC_STREAM_MUSIC. Stream 2 matches no constant, maps to
            // JAC_STREAM_NONE, and so prints as "channel 2".
            JacAudioStream stream = JacAudioStream.nativeToType(id);
            return stream != JacAudioStream.JAC_STREAM_NONE ? stream.name() : "channel " + id;
        }
    }

    /**
     * Android's stream numbers.
     */
    public enum JacAudioStream {
        /**
         * This is the fallback of nativeToType. Because -1 maps to it, Channel.getName(-1) also
         * prints "channel -1".
         */
        JAC_STREAM_NONE(-1),
        JAC_STREAM_SYSTEM(1),
        JAC_STREAM_MUSIC(3),
        JAC_STREAM_ALARM(4),
        JAC_STREAM_NOTIFICATION(5),
        JAC_STREAM_BLUETOOTH_SCO(6);

        public int nativeInt;

        JacAudioStream(int ni) {
            nativeInt = ni;
        }

        public static JacAudioStream nativeToType(int ni) {
            // A linear search over the six constants, in which the first equal nativeInt wins.
            for (JacAudioStream stream : values()) {
                if (stream.nativeInt == ni) {
                    return stream;
                }
            }
            return JAC_STREAM_NONE;
        }
    }

    public static class EventVolumeChanged {
        public int mId;
        public int mValue;

        public EventVolumeChanged(int id, int value) {
            mId = id;
            mValue = value;
        }
    }

    public static class EventMuteChanged {
        public boolean mMute;
        public int mSource;

        public EventMuteChanged(boolean mute, int source) {
            mMute = mute;
            mSource = source;
        }
    }
}
