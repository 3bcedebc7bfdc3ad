// Stand-in for Matisse (com.zhihu.matisse), which the registry doesn't serve: the Glide image engine
// (see ImageEngine: nothing is loaded through it).
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Loads nothing, unlike Matisse's Glide-backed engine.
 */
public class GlideEngine implements ImageEngine {
}
