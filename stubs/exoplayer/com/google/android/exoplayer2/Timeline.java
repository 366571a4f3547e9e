/* Stand-in for the ExoPlayer 2.4 API that PlayerService calls (no registry here serves that version). */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
