/*
 * Marker interface with no members, so implementing it adds no behaviour.
 */
package com.lt.plugin;

public interface IPluginModel {
}
