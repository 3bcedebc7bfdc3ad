// Part of the stand-in for RongCloud CallLib (io.rong.calllib), which the registry doesn't serve.
// The stand-in has no audio or video calls; these are the kinds that the app's call summaries name.
package io.rong.calllib;

public final class RongCallCommon {
    private RongCallCommon() {
    }

    public enum CallMediaType {
        AUDIO, VIDEO
    }

    public enum CallDisconnectedReason {
        /**
         * Two of CallLib's many disconnect reasons.
         */
        HANGUP, NO_RESPONSE
    }
}
