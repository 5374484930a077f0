/*
 * Models a notification social object whose "subject" JSON array becomes a list of content
 * objects.
 */
package com.prinorix.entity.social;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.utils.CodesObjectVisitor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Notification extends CODESSocialObject {

    @SerializedName("subject")
    private List<CODESContentObject> subjects;

    @Override
    public CODESObject.ObjectType getType() {
        return CODESObject.ObjectType.NOTIFICATION;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    public List<CODESContentObject> getSubjects() {
        // When no subjects are set, it returns a new empty list each time, so items added to that
        // list are not kept on the notification.
        return subjects != null ? subjects : new ArrayList<>();
    }

    public void setSubjects(List<CODESContentObject> subjects) {
        this.subjects = subjects;
    }
}
