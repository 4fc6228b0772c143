/* Placeholder for the screen runtime (sui-global) that the box loads; the real one is not part of this service. */
