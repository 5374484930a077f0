package com.prinorix.manager.configuration;

import java.io.Serializable;

/**
 * The "scheme" block of the configuration or of a section. Nothing reads its values.
 */
public final class Scheme extends BaseConfigEntity implements Serializable {
}
