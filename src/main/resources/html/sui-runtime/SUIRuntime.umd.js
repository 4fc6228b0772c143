/* Placeholder for the screen runtime (sui-runtime) that the box loads; the real one is not part of this service. */
