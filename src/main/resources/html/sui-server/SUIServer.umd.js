/* Placeholder for the screen runtime server (SUIServer.umd.js) that the box loads; the real one is not part of this service. */
