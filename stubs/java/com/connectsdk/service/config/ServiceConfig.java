/*
 * Stand-in for Connect SDK's ServiceConfig: a service's saved settings. The services here keep
 * none. Not the library's code.
 */
package com.connectsdk.service.config;

public class ServiceConfig {
}
