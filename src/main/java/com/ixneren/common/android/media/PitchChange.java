package com.ixneren.common.android.media;

public enum PitchChange {        
        NO_CHANGE(Integer.MAX_VALUE, true),
        DOG(4, true),
        CAT(3, true),
        MOUSE(2, true),
        COW(3, false);
        
        int blockSize;
        boolean isHigher;
        
        PitchChange(int blockSize, boolean isHigher) {
            this.blockSize = blockSize;
            this.isHigher = isHigher;
        }
        
        public float getStretchFactor() {
            if (this == NO_CHANGE) {
                return 1.0f;
            }
            
            // Higher pitches shrink the sound by blockSize/(blockSize+1) and lower ones stretch it
            // by the inverse. For example, DOG gives 4/5 = 0.8 and COW gives 4/3.
            float x = isHigher ? blockSize : blockSize +1;
            float y = isHigher ? blockSize +1 : blockSize;
            
            return x / y;
            
        }
        
        
    }
