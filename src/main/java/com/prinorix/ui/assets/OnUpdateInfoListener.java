package com.prinorix.ui.assets;

import com.prinorix.entity.CODESContentObject;

/**
 * An assets screen whose header shows the parent object; its lists hand it a fresher copy once
 * they have loaded it.
 */
public interface OnUpdateInfoListener {
    void updateHeaderData(CODESContentObject content);
}
