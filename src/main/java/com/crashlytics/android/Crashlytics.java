/*
 * A Kit that groups three sub-kits (answers, beta and core) and exposes them through c() as a
 * read-only collection. It reports a fixed version string and identifier, and its background step,
 * e(), returns null.
 */
package com.crashlytics.android;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import unnamed.AnswersKit;
import unnamed.BetaKit;
import unnamed.CoreKit;
import unnamed.Kit;
import unnamed.KitGroup;

public class Crashlytics extends Kit implements KitGroup {
    public final AnswersKit answers;
    public final Collection<? extends Kit> kits;
    public final BetaKit b;
    public final CoreKit c;

    public Crashlytics() {
        // The default constructor builds a fresh instance of each sub-kit.
        this(new AnswersKit(), new BetaKit(), new CoreKit());
    }

    Crashlytics(AnswersKit answers, BetaKit beta, CoreKit core) {
        this.answers = answers;
        this.b = beta;
        this.c = core;
        // Wraps a fixed-size list in an unmodifiable view, so callers of c() cannot add or remove
        // kits.
        this.kits = Collections.unmodifiableCollection(Arrays.asList(new Kit[]{answers, beta, core}));
    }

    @Override
    public String getVersion() {
        return "2.10.0.33";
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public Collection<? extends Kit> c() {
        return this.kits;
    }

    @Override
    protected Object e() {
        // Delegates to doInBackground, which does no work and returns null.
        return doInBackground();
    }

    protected Void doInBackground() {
        return null;
    }
}
