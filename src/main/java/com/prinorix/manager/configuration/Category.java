package com.prinorix.manager.configuration;

/**
 * One entry of the configuration's "categories" map. Nothing reads its values.
 */
public final class Category extends BaseConfigEntity {
}
