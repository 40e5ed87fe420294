package unnamed;

import android.os.AsyncTask;

/**
 * Work on a background thread, with progress and result delivered on the main thread.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
