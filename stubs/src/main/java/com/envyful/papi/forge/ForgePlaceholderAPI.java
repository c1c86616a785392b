// Stand-in for the host (placeholder API), not the real API.
package com.envyful.papi.forge;

/**
 * Its presence on the classpath tells that the placeholder API is installed.
 */
public class ForgePlaceholderAPI {
}
