/*
 * Wraps an array of cue roll groups, of which callers use only the first via getRolls. Each group
 * holds pre-, mid- and post-roll cues. The mid-rolls can be grouped into a map keyed by seek time,
 * skipping product offering cues that fail validation.
 */
package com.prinorix.network.content;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.cues.Cue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CueSetContent extends BaseContent {
	private CueRolls[] objects;

    public boolean isEmpty() {
        return objects == null || objects.length == 0;
    }

    /**
     * Null when the array is null or empty, so call isEmpty first or handle null.
     */
    public CueRolls getRolls() {
        return isEmpty() ? null : objects[0];
    }

    public static class CueRolls implements Serializable {
		private Cue[] preRoll;
		private Cue[] midRoll;
		private Cue[] postRoll;

		public boolean hasPreRoll() {
			return preRoll.length > 0;
		}

		public boolean hasMidRoll() {
			return midRoll.length > 0;
		}

		public boolean hasPostRoll() {
			return postRoll.length > 0;
		}

		/**
		 * Each roll getter returns a new mutable list, so callers can change it without touching
		 * the stored array.
		 */
		public List<Cue> getPreRoll() {
			return new ArrayList<>(Arrays.asList(preRoll));
		}

		public List<Cue> getMidRoll() {
			return new ArrayList<>(Arrays.asList(midRoll));
		}

		public List<Cue> getPostRoll() {
			return new ArrayList<>(Arrays.asList(postRoll));
		}

        public Map<Long, List<Cue>> getMidRollMap() {
            Map<Long, List<Cue>> map = new HashMap<>();

            for (Cue cue : midRoll) {
                if (checkIsValidCue(cue)) {
                    // The key is seek time in tens of milliseconds by integer division: cues at
                    // 1230 and 1239 ms both map to key 123 and share one list.
                    long key = cue.getSeekMillis() / 10L;

                    List<Cue> list = map.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    list.add(cue);

                    map.put(key, list);
                }
            }

            return map;
        }

        private boolean checkIsValidCue(Cue cue) {
            // Cues of any other type pass without checks.
            boolean validPackage = true;
            // A product offering cue is only valid when its first package itself has packages
            if ("product_offering".equals(cue.getCueType())) {
                validPackage = !cue.getPackages().isEmpty() && cue.getPackages().get(0) != null &&
                        !((CODESContentObject) cue.getPackages().get(0)).getPackages().isEmpty();
            }
            return validPackage;
        }
    }
}
