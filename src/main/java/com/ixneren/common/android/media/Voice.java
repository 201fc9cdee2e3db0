/*
 * Maps each voice preset to a chain of wrapping AudioSources, in which the innermost wrapper
 * processes the source first. Most presets that pair a time stretch with a rate change use
 * reciprocal values, so the pitch moves while the length stays about the same.
 */
package com.ixneren.common.android.media;

public enum Voice {
        UNCHANGED, SLOWER, FASTER, CHIPMUNK, CAT, CHILD, ROBOT, JOHN, NANCY, MEGAPHONE, ROGER, TINA;
        
        public static AudioSource createAudioSource(Voice voice, AudioSource source) {
            switch (voice) {
            case UNCHANGED:
                return source;
            case SLOWER:
                return new SoundTouchTimeStretchAudioSource(source, 0.75f);
            case FASTER:
                return new SoundTouchTimeStretchAudioSource(source, 1.5f);
            case CHIPMUNK:
                return new SoundTouchRateChangeAudioSource(source, 2f);
            case CAT:
                return new SoundTouchRateChangeAudioSource(source, 1.7f);
            case ROBOT:
                return new FlangeAudioSource(source, 4f, 8f, 0.9f, 0.8f);
            case CHILD:
                // CHILD: 10000 ms becomes 12500 ms after tempo 0.8 and returns to 10000 ms after
                // rate 1.25. TINA's 0.6 and 1.5 multiply to 0.9, so its length grows by about a
                // ninth.
                return new SoundTouchRateChangeAudioSource(new SoundTouchTimeStretchAudioSource(source, 0.8f), 1.25f);
            case NANCY:
                return new SoundTouchRateChangeAudioSource(new SoundTouchTimeStretchAudioSource(source, 0.9f), 1.1111112f);
            case JOHN:
                return new SoundTouchRateChangeAudioSource(new SoundTouchTimeStretchAudioSource(source, 1.3f), 0.7692308f);
            case ROGER:
                return new SoundTouchRateChangeAudioSource(new FlangeAudioSource(source, 4f, 8f, 0.6f, 0.6f), 0.7f);
            case TINA:
                return new SoundTouchRateChangeAudioSource(new SoundTouchTimeStretchAudioSource(source, 0.6f), 1.5f);
            case MEGAPHONE:
                return new AmplifyAudioSource(new FlangeAudioSource(source, 20f, 14f, 0.6f, 0.6f), 2f);
            }
            
            // Every constant has a case above, so this line is reached only if a constant is added
            // without a case.
            return source;
        }
        
        public AudioSource createAudioSource(AudioSource source) {
            return createAudioSource(this, source);
        }
    }
