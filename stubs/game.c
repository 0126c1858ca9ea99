/* Stand-in for the native game library libgame.so (not the game): empty, so that
 * System.loadLibrary("game") finds a library to load. */
