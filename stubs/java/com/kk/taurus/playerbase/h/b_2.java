// Stand-in for playerbase's render-view factory under its shipped short name h.b (this stand-in renders nothing).
package com.kk.taurus.playerbase.h;

public interface b_2 {
}
