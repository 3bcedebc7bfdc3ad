// Stand-in for Matisse (com.zhihu.matisse), which the registry doesn't serve: the image loader of
// Matisse's own grid. The stand-in uses the system's picker, which draws its own thumbnails, so an
// engine is only taken, never asked to load anything.
package com.zhihu.matisse.engine;

/**
 * Empty, unlike Matisse's ImageEngine, which declares the image-loading methods.
 */
public interface ImageEngine {
}
