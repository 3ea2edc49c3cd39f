/*
 * Base for share callbacks that keep the outcome of the last share in a field visible across
 * threads.
 */
package app.result;

import app.share.ShareCallback;

/**
 * A stage result's share: shareState tells how the last share went (0 none yet, 1 started, -1
 * failed).
 */
public abstract class ResultData implements ShareCallback {
    public volatile int shareState;
}
