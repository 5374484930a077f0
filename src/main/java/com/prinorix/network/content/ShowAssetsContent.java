/*
 * Show asset results that also carry a suggested list. Preprocessing numbers the main objects and
 * then numbers the suggested ones separately, starting again from zero.
 */
package com.prinorix.network.content;

import com.prinorix.entity.CODESContentObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShowAssetsContent extends DataContent<CODESContentObject> {
    private ObjectContainer<CODESContentObject> suggested;

    public List<CODESContentObject> getSuggested() {
        return suggested != null ? Arrays.asList(suggested.getObjects()) : Collections.emptyList();
    }

    @Override
    public void preprocess() {
        super.preprocess();

        // The list is a view over the stored array, so the indices land on the held objects.
        List<CODESContentObject> list = getSuggested();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setContentIndex(i);
        }
    }
}
