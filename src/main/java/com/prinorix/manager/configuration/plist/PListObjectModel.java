package com.prinorix.manager.configuration.plist;

/**
 * Marks a class whose PListField fields PListLoader fills from a nested dictionary (a submodel).
 */
public interface PListObjectModel {
}
