/* Stand-in for the ExoPlayer 2.4 API that PlayerService calls (no registry here serves that version). */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    /** The stand-in player plays this address. */
    Uri getUri();
}
