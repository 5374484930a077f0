package com.prinorix.settings;

/* default */ final class DebugSettingsImpl extends AbstractDebugSettingsImpl {
}
