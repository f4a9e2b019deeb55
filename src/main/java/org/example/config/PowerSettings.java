/*
 * Pairs a power's enabled flag with its integer weight setting.
 */
package org.example.config;

public record PowerSettings(boolean enabled, int weight) {
}
