/*
 * Stand-in for ExoPlayer's MappingTrackSelector: maps the track groups of the prepared media to
 * the player's renderers. The stand-in player's media has no tracks (it decodes nothing), so every
 * renderer is mapped to an empty group array and nothing is selected; disabling a renderer or
 * overriding its selection has nothing to act on. Not the library's code.
 */
package com.google.android.exoplayer2.trackselection;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {

    /**
     * The track groups mapped to each renderer, and the renderers' track types.
     */
    public static final class MappedTrackInfo {

        /** No renderer of the type has tracks. */
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        /** Renderers of the type have tracks, none of which they can play. */
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        /** Renderers of the type have tracks they can play. */
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] trackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.trackGroups = trackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /**
         * The stand-in counts every track as playable, so this is NO_TRACKS or PLAYABLE_TRACKS.
         */
        public int getTrackTypeRendererSupport(int trackType) {
            for (int i = 0; i < rendererTrackTypes.length; i++) {
                if (rendererTrackTypes[i] == trackType && trackGroups[i].length > 0) {
                    return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                }
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }

    /**
     * A choice of tracks within one group, made instead of the selector's own.
     */
    public static final class SelectionOverride {

        /**
         * Keeps none of its arguments, unlike ExoPlayer's, which holds the group index and tracks.
         */
        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
        }
    }

    @Nullable
    private MappedTrackInfo currentMappedTrackInfo;

    /**
     * Called by the stand-in player when its media is prepared. Maps the groups to the renderers
     * and returns one selection for each renderer: none, since the stand-in makes no selections.
     */
    public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes, rendererTrackGroups);
        return new TrackSelectionArray(new TrackSelection[rendererTrackTypes.length]);
    }

    /**
     * The mapping of the prepared media, or null before any media is prepared.
     */
    @Nullable
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /**
     * Ignored here; ExoPlayer's records the flag and selects tracks again.
     */
    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
    }

    /**
     * Ignored here; ExoPlayer's stores the override and selects tracks again.
     */
    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
    }

    /**
     * Ignored here; ExoPlayer's removes the stored overrides.
     */
    public final void clearSelectionOverrides(int rendererIndex) {
    }
}
