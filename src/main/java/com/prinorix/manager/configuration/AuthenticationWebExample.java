package com.prinorix.manager.configuration;

/**
 * The "authentication_web_example" block of the configuration. Nothing reads its values.
 */
public final class AuthenticationWebExample extends BaseConfigEntity {
}
