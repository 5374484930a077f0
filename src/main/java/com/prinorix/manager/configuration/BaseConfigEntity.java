package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListObjectModel;

/**
 * Base of the configuration models. PListLoader fills them from the plists by their PListField
 * fields, and Gson fills the same fields from the server's configuration.
 */
public abstract class BaseConfigEntity implements PListObjectModel {
}
