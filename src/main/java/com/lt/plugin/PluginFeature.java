/*
 * Empty marker interface that declares nothing for implementers to provide.
 */
package com.lt.plugin;

public interface PluginFeature {
}
