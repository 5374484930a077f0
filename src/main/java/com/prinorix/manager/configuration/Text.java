package com.prinorix.manager.configuration;

/**
 * Text shown on a toolbar button.
 */
public final class Text extends AbstractText {
}
