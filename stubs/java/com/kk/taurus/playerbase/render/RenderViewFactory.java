// Stand-in for playerbase's render-view factory (not served), under a descriptive name since its own is not known: this stand-in renders nothing.
package com.kk.taurus.playerbase.render;

public interface RenderViewFactory {
}
