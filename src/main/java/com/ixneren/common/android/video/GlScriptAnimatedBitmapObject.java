package com.ixneren.common.android.video;

import com.ixneren.common.android.Log;

public class GlScriptAnimatedBitmapObject extends GlScriptBitmapObject {

    /**
     * Default reader: spreads all tiles evenly over the object's duration. Example: duration 1000
     * ms, 10 tiles, 950 ms in gives 9. At exactly the end t is 1.0, giving 10, which is clamped to
     * 9.
     */
    private final TileReader LINEAR_TILE_READER = new TileReader() {
        public int getTileIndexAt(int timecode) {
            float t = (timecode - getShowTime()) / (float) getDuration();
            // All readers cast the provider, so it must be a TilesBitmapProvider. create() only
            // accepts one.
            int n = ((TilesBitmapProvider) getBitmapProvider()).getNumberOfTiles();
            return Math.min((int) (t * n), n - 1);
        }
    };
    private TileReader tileReader = LINEAR_TILE_READER;

    private GlScriptAnimatedBitmapObject(TilesBitmapProvider bitmapProvider, int startTime, int endTime) {
        super(bitmapProvider, startTime, endTime);
    }

    public static GlScriptAnimatedBitmapObject create(TilesBitmapProvider bitmapProvider, int startTime, int duration) {
        // The third argument is a duration, turned into an absolute end time.
        GlScriptAnimatedBitmapObject obj = new GlScriptAnimatedBitmapObject(bitmapProvider, startTime, duration + startTime);
        obj.setHasTransparentArea(); // can potentially have transparent parts
        return obj;
    }

    /**
     * Tile selector will be an endless loop, looping every loopTimeMs and manually set playback
     * speed.
     *
     * @param loopTimeMs Duration of a single loop.
     */
    public void setLoopMode(int loopTimeMs) {
        tileReader = new LoopTileReader(loopTimeMs);
    }

    /**
     * Tile selector will be an endless loop with specified duration per frame, looping every
     * loopTimeMs.
     *
     * @param loopTimeMs     Duration of a single loop.
     * @param frameDurations An array with duration in milliseconds, one per frame.
     */
    public void setVaryingDurationLoopMode(int loopTimeMs, int[] frameDurations) {
        tileReader = new VaryingDurationLoopTileReader(loopTimeMs, frameDurations);
    }

    /**
     * Tile selector will go through each tile in order.
     *
     * @param durationMs Duration of the whole playback.
     */
    public void setPlayOnceMode(int durationMs) {
        tileReader = new PlayOnceTileReader(durationMs);
    }

    /**
     * Tile selector will go through each tile returning back
     *
     * @param durationMs Duration of a single round trip.
     */
    public void setRoundTripLoopMode(int durationMs) {
        tileReader = new RoundTripLoopTileReader(durationMs);
    }

    /**
     * Tile selector will go through each tile returning back, but the loop won't repeat itself
     *
     * @param durationMs Duration of the round trip.
     */
    public void setRoundTripOnceMode(int durationMs) {
        tileReader = new RoundTripOnceTileReader(durationMs);
    }

    /**
     * Tile selector will look up the next tile directly according to an array of tiles. The length
     * of the array determine the granularity of the selector
     *
     * @param randomTiles   An array of tiles for accessing each animation frame directly
     * @param durationMs    Duration in milliseconds of displaying the random tiles sequence
     */
    public void setRandomAccessMode(int[] randomTiles, int durationMs) {
        tileReader = new RandomAccessTileReader(randomTiles, durationMs);
    }

    /**
     * Tile selector will look up the next tile directly according to an array of tiles. The length
     * of the array determines the granularity of the selector. The playback will loop according to
     * the loop time configured.
     *
     * @param randomTiles   An array of tiles for accessing each animation frame directly
     * @param loopTimeMs    Duration in milliseconds of loop time
     */
    public void setRandomAccessLoopMode(int[] randomTiles, int loopTimeMs) {
        tileReader = new RandomAccessLoopTileReader(randomTiles, loopTimeMs);
    }

    int getTileIndexAt(int timeCode) {
        return tileReader.getTileIndexAt(timeCode);
    }

    interface TileReader {
        int getTileIndexAt(int time);
    }

    private class LoopTileReader implements TileReader {
        private int loopTimeMs;

        private LoopTileReader(int loopTimeMs) {
            this.loopTimeMs = loopTimeMs;
        }

        /**
         * Expects timeCode at or after the show time. Example: loop 400 ms, 8 tiles, 450 ms in
         * gives phase 0.125 and tile 1.
         */
        @Override
        public int getTileIndexAt(int timeCode) {
            int t = timeCode - getShowTime();
            float phase = (t % loopTimeMs) / (float) loopTimeMs;
            int n = ((TilesBitmapProvider) getBitmapProvider()).getNumberOfTiles();
            return (int) (n * phase);
        }
    }

    private class VaryingDurationLoopTileReader implements TileReader {
        private int loopTimeMs;
        private int[] frameDurations;

        private VaryingDurationLoopTileReader(int loopTimeMs, int[] frameDurations) {
            this.loopTimeMs = loopTimeMs;
            this.frameDurations = frameDurations;
        }

        @Override
        public int getTileIndexAt(int timeCode) {
            int n = ((TilesBitmapProvider) getBitmapProvider()).getNumberOfTiles();

            Log.debugAssert(n == frameDurations.length, "Timing mismatch for object: " + getBitmapProvider().getCacheId() +
                            ". Number of tiles = " + n + ", but number of frameDurations is: " + frameDurations.length);

            // Position inside the current loop, compared below against running sums of frame
            // durations.
            int currTime = (timeCode - getShowTime()) % loopTimeMs;

            int prevDuration = 0;
            // Example: durations [100, 200, 100] and 250 ms into the loop. The sums are 100 and
            // then 300, so tile 1 is returned.
            for (int i = 0; i < frameDurations.length; ++i) {
                prevDuration += frameDurations[i];
                if (currTime < prevDuration) {
                    return i;
                }
            }

            // Reached when the durations add up to less than the loop time. The remaining time
            // shows the last tile.
            return n - 1;
        }
    }

    private class PlayOnceTileReader implements TileReader {
        private int loopTimeMs;

        private PlayOnceTileReader(int loopTimeMs) {
            this.loopTimeMs = loopTimeMs;
        }

        @Override
        public int getTileIndexAt(int timeCode) {
            int n = ((TilesBitmapProvider) getBitmapProvider()).getNumberOfTiles();
            int t = timeCode - getShowTime();
            // Once the duration has passed, the last tile stays on screen.
            if (t >= loopTimeMs) {
                return n - 1;
            }

            float phase = (t % loopTimeMs) / (float) loopTimeMs;
            return (int) (n * phase);
        }
    }

    private class RoundTripLoopTileReader implements TileReader {
        private int loopTimeMs;

        private RoundTripLoopTileReader(int loopTimeMs) {
            this.loopTimeMs = loopTimeMs;
        }

        @Override
        public int getTileIndexAt(int timeCode) {
            int t = timeCode - getShowTime();
            float phase = (t % loopTimeMs) / (float) loopTimeMs;
            int n = ((TilesBitmapProvider) getBitmapProvider()).getNumberOfTiles();
            // A round trip has 2n-2 steps so the end tiles are not shown twice. Example: n = 4
            // gives steps 0..5, mapped to tiles 0,1,2,3,2,1.
            int i = (int) (phase * (2 * n - 2));
            int lastIndex = n - 1;
            if (i >= lastIndex) {
                i = lastIndex - (i - lastIndex);
            }
            return i;
        }
    }

    private class RoundTripOnceTileReader implements TileReader {
        private int loopTimeMs;

        private RoundTripOnceTileReader(int loopTimeMs) {
            this.loopTimeMs = loopTimeMs;
        }

        @Override
        public int getTileIndexAt(int timeCode) {
            int t = timeCode - getShowTime();
            // After the round trip ends, this returns to the first tile, not the last.
            if (t >= loopTimeMs) {
                return 0;
            }
            float phase = (t % loopTimeMs) / (float) loopTimeMs;
            int n = ((TilesBitmapProvider) getBitmapProvider()).getNumberOfTiles();
            int i = (int) (phase * (2 * n - 2));
            int lastIndex = n - 1;
            if (i >= lastIndex) {
                i = lastIndex - (i - lastIndex);
            }
            return i;
        }
    }

    private class RandomAccessTileReader implements TileReader {
        private int[] tileSequence;
        private int framePlayTimeMs;

        public RandomAccessTileReader(int[] tileSequence, int durationMs) {
            this.tileSequence = tileSequence;
            // Integer division. Example: 1000 ms over 3 entries gives 333 ms per entry, and the
            // leftover 1 ms stays on the last entry.
            this.framePlayTimeMs = durationMs / tileSequence.length;
        }

        @Override
        public int getTileIndexAt(int timeCode) {
            int t = timeCode - getShowTime();
            int sequenceIndex = t / framePlayTimeMs;
            // Times past the sequence hold the last entry.
            if (sequenceIndex > tileSequence.length - 1) {
                sequenceIndex = tileSequence.length - 1;
            }
            // The sequence values are tile indices, so the same tile can appear at several
            // positions.
            return tileSequence[sequenceIndex];
        }
    }

    private class RandomAccessLoopTileReader implements TileReader {
        private int[] tileSequence;
        private int loopTimeMs;

        public RandomAccessLoopTileReader(int[] tileSequence, int loopTimeMs) {
            this.tileSequence = tileSequence;
            this.loopTimeMs = loopTimeMs;
        }

        @Override
        public int getTileIndexAt(int timeCode) {
            int t = timeCode - getShowTime();
            float phase = (t % loopTimeMs) / (float) loopTimeMs;
            // Guards the float product against landing on the array length.
            int i = (int) (phase * tileSequence.length);
            if (i > tileSequence.length - 1) {
                i = tileSequence.length - 1;
            }
            return tileSequence[i];
        }
    }

}
