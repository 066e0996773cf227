/*
 * Holds one audio effect setting as an int range plus a current value that starts at its default.
 * set() refuses values outside the range, and isReadOnly() reports a range that holds only one
 * value. The nested classes turn ids, EQ modes and listening positions into readable names, and
 * fall back to the plain number for anything unknown.
 */
package com.eltenix.audio;

/**
 * One audio effect setting: its id, range, default and current value.
 */
public class AudioEffectParam {
    public int mId;
    public int mMin;
    public int mMax;
    public int mDefault;
    public int mValue;

    public AudioEffectParam(int id, int min, int max, int def) {
        mId = id;
        mMin = min;
        mMax = max;
        mDefault = def;
        mValue = def;
    }

    /**
     * An on/off param: range 0..1.
     */
    public AudioEffectParam(int id, boolean def) {
        // true becomes 1 and false 0, and that default is also the starting value.
        this(id, 0, 1, def ? 1 : 0);
    }

    /**
     * Stores the value and answers true only when it lies within [min, max].
     */
    public boolean set(int value) {
        if (value < mMin || value > mMax) {
            return false;
        }
        // Both bounds are inclusive: with min 0 and max 1, set(1) stores 1, while set(2) returns
        // false and keeps the old value.
        mValue = value;
        return true;
    }

    /**
     * A param whose range holds a single value can never change.
     */
    public boolean isReadOnly() {
        return mMin == mMax;
    }

    public String getName() {
        // Delegates to Id.getName, so an id without a constant comes back as its number.
        return Id.getName(mId);
    }

    /**
     * Balance and fade in one value, balance in the upper part: (0, 0) gives 0.
     */
    public static int getBalanceFadeCombine(int balance, int fade) {
        // The two parts only come apart cleanly when fade lies in 0..15. For example, balance 3
        // and fade 5 give 53, and 53 / 16 and 53 % 16 give back 3 and 5.
        return balance * 16 + fade;
    }

    public static class Id {
        public static final int MUTE = 1;
        public static final int MIXER = 2;
        public static final int MEDIA_VOLUME = 11;
        public static final int ANALOG_MEDIA_PERCENT = 14;
        public static final int NAVI_VOLUME = 16;
        public static final int TTS_VOLUME = 17;
        public static final int BASS = 21;
        public static final int MIDDLE = 22;
        public static final int TREBLE = 23;
        public static final int BALANCE = 24;
        public static final int POSITION = 25;
        public static final int LOUDNESS = 27;
        public static final int EQ_BAND_COUNT = 31;
        public static final int EQ_MODE = 32;
        public static final int SUBWOOFER = 42;
        /**
         * EQ band gains take consecutive ids starting here, with band 0 at 50.
         */
        public static final int EQ_GAIN_BASE = 50;

        public static int getEqGainId(int band) {
            // Band 3 gives id 53.
            return EQ_GAIN_BASE + band;
        }

        public static String getName(int id) {
            switch (id) {
                case MUTE: return "MUTE";
                case MIXER: return "MIXER";
                case MEDIA_VOLUME: return "MEDIA_VOLUME";
                case ANALOG_MEDIA_PERCENT: return "ANALOG_MEDIA_PERCENT";
                case NAVI_VOLUME: return "NAVI_VOLUME";
                case TTS_VOLUME: return "TTS_VOLUME";
                case BASS: return "BASS";
                case MIDDLE: return "MIDDLE";
                case TREBLE: return "TREBLE";
                case BALANCE: return "BALANCE";
                case POSITION: return "POSITION";
                case LOUDNESS: return "LOUDNESS";
                case EQ_BAND_COUNT: return "EQ_BAND_COUNT";
                case EQ_MODE: return "EQ_MODE";
                case SUBWOOFER: return "SUBWOOFER";
                default:
                    // Ids at or above EQ_GAIN_BASE that have no case are read as band gains, so 53
                    // gives EQ_GAIN_3; any other unknown id, such as 12, gives "12".
                    return id >= EQ_GAIN_BASE ? "EQ_GAIN_" + (id - EQ_GAIN_BASE) : String.valueOf(id);
            }
        }
    }

    public static class EqMode {
        /**
         * Indexed by mode number, from 0 (STANDARD) to 5 (CLASSIC).
         */
        private static final String[] NAMES = {"STANDARD", "USER", "POP", "ROCK", "JAZZ", "CLASSIC"};

        public static String getName(int mode) {
            // A negative or too-large mode, such as 6, comes back as its number in text.
            return mode >= 0 && mode < NAMES.length ? NAMES[mode] : String.valueOf(mode);
        }
    }

    /**
     * Listening positions of AudioInfo.setPosition().
     */
    public static class Position {
        /**
         * Indexed by position number, from 0 (FRONT_RIGHT) to 4 (CENTER).
         */
        private static final String[] NAMES = {"FRONT_RIGHT", "FRONT_LEFT", "REAR_RIGHT", "REAR_LEFT", "CENTER"};

        public static String getName(int position) {
            return position >= 0 && position < NAMES.length ? NAMES[position] : String.valueOf(position);
        }
    }
}
