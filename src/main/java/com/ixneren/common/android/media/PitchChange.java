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
            
            // Higher pitches drop one sample in blockSize+1, giving blockSize/(blockSize+1); lower
            // ones double it, giving (blockSize+2)/(blockSize+1). For example, DOG gives 4/5 = 0.8
            // and COW gives 5/4.
            float x = isHigher ? blockSize : blockSize +2;
            float y = blockSize +1;
            
            return x / y;
            
        }
        
        
    }
